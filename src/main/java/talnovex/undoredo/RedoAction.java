/*
 * Swing action that redoes the last undone step through the global editor tabs' undo manager, then
 * resets caret attributes and refocuses the text pane.
 */
package talnovex.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import talnovex.TalnoVex;

public class RedoAction extends AbstractAction {



	public RedoAction() {
		super();
		//Er ist immer aktiviert
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		TalnoVex.editorTabs.getUndoManager().redo();
		TalnoVex.editorTabs.resetCaretAttributes();
		TalnoVex.editorTabs.focusTextPane();
	}



}
