/*
 * Holds the state of one editor tab: names and syntax type derived from the path, mode flags, the
 * text pane with its panel, and an undo history of its own. The constructor builds the pane with
 * the owner's RTF kit and tab-stop attributes, then calls setPath. setPath needs textPane and
 * owner in place, because it recolors the pane and checks write access. EditorTabs reads and
 * writes the public fields directly.
 */
package talnovex;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

import talnovex.undoredo.EditHistory;

public class FileSession {

    private EditorTabs owner;

	public String
		path,
		syntaxType,
		fileType,
		fileName,
		statusText,
	    password = null;

	public boolean
	    cryptMode = false,
	    twinMode = false,
	    lineWrap = false,
	    modified = false,
		stylesModified = false,
		readOnly = false;
	
	public int[] tabStops;
	
	public JTextPane textPane;
	public StyledJTextPanel styledPanel;
	public EditHistory undoManager;

    public FileSession (EditorTabs owner, String path) {
	    this.owner = owner;
		
		// Line wrap starts on only for the ".rtf" extension, in any case.
		if (path.toLowerCase().endsWith (".rtf")) {
		    lineWrap = true;		    
        } else {
            lineWrap = false;
		}
        

       	undoManager = new EditHistory(owner);



		styledPanel = new StyledJTextPanel (owner.getRtfEditorKit());
		styledPanel.setLineWrap (lineWrap);
		textPane = styledPanel.getTextPane();
        textPane.setFont (new Font ("Monospaced", Font.PLAIN, 12));
		
	    ((StyledDocument) textPane.getDocument()).setParagraphAttributes(0, 0, owner.buildDefaultTabAttributes(textPane), false);
		tabStops = owner.getTabStops();
		setPath (path);
		setFileType("Unix");
		
		
	} 

    public void setPath (String value) {
        path = value.replace ('\\', '/');
        
		int p = path.lastIndexOf (".");
		// Without a dot in the file name, the whole file name, uppercased, becomes the syntax type.
		syntaxType = path.substring (Math.max (p, path.lastIndexOf ("/")) + 1).toUpperCase();
		if (syntaxType.equals ("CPP") || syntaxType.equals ("CC") || syntaxType.equals ("H")) {
		    syntaxType = "C";
		}
		if (syntaxType.equals ("HTM")) {
		    syntaxType = "HTML";
		}
		
		p = path.lastIndexOf ("/");
        fileName = path.substring (p + 1);		    

        // the parity of the red component marks the text color: even for RTF, odd otherwise
        Color c = owner.getTextForeground();
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        if (syntaxType != null && syntaxType.equals("RTF")) {
            if ((r % 2) == 1) {
                r--;
            }
        } else {
            if ((r % 2) == 0) {
                r++;
            }
        }
        // A foreground red of 0 becomes 1 for a .java file, while 171 becomes 170 for a .rtf file.
        textPane.setForeground (new Color (r, g, b));    
        
        File f = new File (path);
        // A file counts as read-only only if it exists and cannot be written; a path that does not
        // exist yet counts as writable.
        readOnly = !(f.canWrite() || !f.exists());

    }

	
	public void setFileType (String value) {
	    fileType = value;
	}
    
    
	/**
	 * Returns the text before the last slash or backslash, so "a/b/c.txt" gives "a/b"; with
	 * neither, it returns the empty string.
	 */
	public String getDirectory() {
		int p = path.lastIndexOf ("/");
		int q = path.lastIndexOf ("\\");
		if (q > p) {
			p = q;
		}
		if (p == -1) {
			return "";
		}
		return path.substring (0, p); 
	} 	
	
}
