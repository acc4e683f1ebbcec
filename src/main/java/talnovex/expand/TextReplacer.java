/*
 * Runnable that replaces a range of a JTextPane: the setters store the pane, start, length, text
 * and an optional caret offset. run selects start to start+length, replaces that selection with
 * the text, then moves the caret if its offset is non-negative. The pane must be set before run.
 */
package talnovex.expand;

import javax.swing.JTextPane;

/**
	Replace TextPanes selection with a given text.
*/
public class TextReplacer implements Runnable {

	JTextPane textPane = null;
	int selectionStart = -1;
	int selectionLength = -1;
	String replacementText = "";
	int caretPosition = -1;


	public TextReplacer() {
	}

	
	public void setTextPane(JTextPane textPane) {
		this.textPane = textPane;
	}



	public void setSelectionStart(int selectionStart) {
		this.selectionStart = selectionStart;
	}

	

	public void setSelectionLength(int selectionLength) {
		this.selectionLength = selectionLength;
	}



	public void setReplacementText(String newText) {
		replacementText = newText;
	}



	public void setCaretPosition(int caretPosition) {
		this.caretPosition = caretPosition;
	}



	public void run() {
		textPane.select(selectionStart, selectionStart + selectionLength);
		textPane.replaceSelection(replacementText);
		// With the default -1 the caret stays where replaceSelection leaves it.
		if (caretPosition >= 0) {	// set caret if wanted
			textPane.setCaretPosition(caretPosition);
		}
	}


	
}
