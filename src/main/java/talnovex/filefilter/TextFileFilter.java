/*
 * Chooser filter that passes directories and files whose extension, in any case, is txt; paths
 * without an extension are rejected.
 */
package talnovex.filefilter;

import java.io.File;

public class TextFileFilter extends BaseFileFilter {
	
	public boolean accept(File f){
		boolean result = super.accept(f);

		if (!result){	
			String ext = getExtension(f);
			if (ext != null) {
				result =  super.accept(f) ||
					ext.equals("txt");			
			}
		}
		return result;
	}

	public String getDescription(){
		return "Text-Files (*.txt)";
	}
}
