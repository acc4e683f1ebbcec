/*
 * Base for Swing file-chooser filters: directories always pass, and subclasses match the
 * lower-cased text after the path's last dot.
 */
package talnovex.filefilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class BaseFileFilter extends FileFilter {

	public String getExtension(File f) {
			
		String ext = null;
		String s = f.getPath();
		int i = s.lastIndexOf('.');

		// Gives null when there is no dot, the dot is at index 0, or the dot is last; "x/Y.TXT"
		// gives "txt".
		if (i>0 &&  i<s.length()-1) {		
			ext = s.substring(i+1).toLowerCase();
		};

		return ext;
	}

  public boolean accept(File f){
	  return f.isDirectory();
  }
}
