/*
 * Restyles the active tab's document starting from the line of an edit, and can be queued to run
 * later: the tab's mode, highlighter, document and undo manager are captured when the task is
 * built.
 */
package talnovex.highlight;

import javax.swing.text.StyledDocument;

import talnovex.TalnoVex;
import talnovex.undoredo.EditHistory;

public class HighlightTask implements Runnable {
	private String syntaxName;
	private SyntaxHighlighter highlighter;
	private StyledDocument document;
	private EditHistory editHistory;
	int startOffset;
	int length;
	
	/**
	 * Captures the active tab's state here, so run() works on that tab even if another tab is
	 * active by then.
	 */
	public HighlightTask(int startOffset, int length) {
		super();
		this.syntaxName = TalnoVex.editorTabs.getModeName();
		this.highlighter = TalnoVex.editorTabs.getSyntaxHighlighter();
		document = TalnoVex.editorTabs.getDocument();
		editHistory = TalnoVex.editorTabs.getUndoManager();
		this.startOffset = startOffset;
		this.length = length;
	}
	

	public void run() {
		highlighter.highlightLine(syntaxName, document, startOffset, length);
		// Runs only after the restyling call returns.
		editHistory.endGroup();
	}
	
}
