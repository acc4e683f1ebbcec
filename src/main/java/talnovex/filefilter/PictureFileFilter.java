/*
 * Chooser filter that passes directories and files whose lower-cased extension is exactly gif,
 * jpg, png or bmp; paths without an extension are rejected.
 */
package talnovex.filefilter;

import java.io.File;

public class PictureFileFilter extends BaseFileFilter {
	
	public boolean accept(File f){
		boolean result = super.accept(f);

		if (!result){	
			String ext = getExtension(f);
			if (ext != null) {
				result =  super.accept(f) ||
					ext.equals("gif") ||
					ext.equals("jpg") ||
					ext.equals("png") ||
					ext.equals("bmp");			
			}
		}
		return result;
	}

	public String getDescription(){
		return "Picture-Files (*.gif;*.jpg;*.png;*.bmp)";
	}
}
