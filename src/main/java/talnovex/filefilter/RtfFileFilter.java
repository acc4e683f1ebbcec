/*
 * Chooser filter that passes directories and files whose extension, in any letter case, is rtf;
 * paths without an extension are rejected.
 */
package talnovex.filefilter;

import java.io.File;

public class RtfFileFilter extends BaseFileFilter {
	
	public boolean accept(File f){
		boolean result = super.accept(f);

		if (!result){	
			String ext = getExtension(f);
			if (ext != null) {
				result =  super.accept(f) ||
					ext.equals("rtf");			
			}
		}
		return result;
	}

	public String getDescription(){
		return "Rich Text Format (*.rtf)";
	}
}
