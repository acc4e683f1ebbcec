/*
 * Chooser filter that passes directories and files whose lower-cased extension is js, htm, html or
 * css, so "x.HTML" passes and "x" does not.
 */
package talnovex.filefilter;

import java.io.File;

public class InternetSourceFileFilter extends BaseFileFilter {
	
	public boolean accept(File f){
		boolean result = super.accept(f);

		if (!result){	
			String ext = getExtension(f);
			if (ext != null) {
				result = super.accept(f) ||
					ext.equals("js") ||
					ext.equals("htm") ||
					ext.equals("html") ||
					ext.equals("css");			
			}
		}
		return result;
	}

	public String getDescription(){
		return "Internet Source-Files (*.js;*.htm;*.html;*.css)";
	}
}
