package talnovex.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import talnovex.TalnoVex;

public class UndoAction extends AbstractAction {



	public UndoAction() {
		super();
		//Er ist immer aktiviert
		setEnabled(true);
	}

	/**
	 * Undoes the last step, resets the caret attributes and gives focus back to the text
	 * pane.
	 */
	public void actionPerformed(ActionEvent e) {
		TalnoVex.editorTabs.getUndoManager().undo();
		TalnoVex.editorTabs.resetCaretAttributes();
		// Focus goes back to the text pane so typing can go on after a click on a button or menu
		// item.
		TalnoVex.editorTabs.focusTextPane();
	}



}
