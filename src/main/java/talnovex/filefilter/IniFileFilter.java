package talnovex.filefilter;

import java.io.File;

public class IniFileFilter extends BaseFileFilter {
	
	/**
	 * Directories always pass so the user can browse; a file needs the extension ini, in any case.
	 */
	public boolean accept(File f){
		boolean result = super.accept(f);

		if (!result){	
			String ext = getExtension(f);
			// A file without an extension gets null here and stays rejected.
			if (ext != null) {
				result = ext.equals("ini");			
			}
		}
		return result;
	}

	public String getDescription(){
		return "Windows-Ini-Files (*.ini)";
	}
}
