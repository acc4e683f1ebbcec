/*
 * Builds cut, copy and paste buttons and menu items and applies them to the active editor. Cut and
 * copy store the selection in a StyleClipboard as text plus attribute runs, and put a plain string
 * with converted line endings on the given clipboard. Paste normalizes the clipboard string and
 * compares it with the stored text: if they differ, the plain string replaces the selection; if
 * they match, the stored runs are reinserted inside one undo group. Both addButtons and
 * addMenuItems must run before updateEnabled, which touches all six controls.
 */
package talnovex.clipboard;

import java.awt.Container;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.undoredo.EditHistory;

public class ClipboardActions implements ActionListener, ClipboardOwner {

	private Hashtable table = new Hashtable();

	private Clipboard clipboard;

	/**
	 * Holds the last cut or copied selection with its attributes; paste uses it only while its
	 * text still equals the normalized clipboard string.
	 */
	private StyleClipboard styleClipboard;

	private JButton cutButton, copyButton, pasteButton;

	private JMenuItem cutItem, copyItem, pasteItem;

	private Insets buttonMargin = new Insets(0, 0, 0, 0);

	public ClipboardActions(Clipboard clipboard) {
		this.clipboard = clipboard;
		styleClipboard = new StyleClipboard();
	}

	public void addButtons(Container cont) {

		// cut
		cutButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("cut.gif"));
		cutButton.setToolTipText("Cut");
		cutButton.addActionListener(this);
		cutButton.setMargin(buttonMargin);
		cutButton.setMnemonic(KeyEvent.VK_X);
		cont.add(cutButton);

		// copy
		copyButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("copy.gif"));
		copyButton.setToolTipText("Copy");
		copyButton.addActionListener(this);
		copyButton.setMargin(buttonMargin);
		copyButton.setMnemonic(KeyEvent.VK_C);
		cont.add(copyButton);

		// paste
		pasteButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("paste.gif"));
		pasteButton.setToolTipText("Paste");
		pasteButton.addActionListener(this);
		pasteButton.setMargin(buttonMargin);
		pasteButton.setMnemonic(KeyEvent.VK_V);
		cont.add(pasteButton);
	}

	public void addMenuItems(JMenu menu) {
		// cut
		cutItem = new JMenuItem("Cut");
		menu.add(cutItem);
		cutItem.addActionListener(this);

		// copy
		copyItem = new JMenuItem("Copy");
		menu.add(copyItem);
		copyItem.addActionListener(this);

		// paste
		pasteItem = new JMenuItem("Paste");
		menu.add(pasteItem);
		pasteItem.addActionListener(this);
	}

	/**
	 * cut, copy or paste from clipboard
	 * 
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt) {

		Object src = evt.getSource();

		// Sources are matched by identity, so only the controls created by this object trigger
		// actions.
		if (src instanceof JButton) {
			JButton button = (JButton) src;

			if (button == cutButton) {
				cutOrCopy(true);
			} else if (button == copyButton) {
				cutOrCopy(false);
			} else if (button == pasteButton) {
				paste();
			}
		} else if (src instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) src;

			if (item == cutItem) {
				cutOrCopy(true);
			} else if (item == copyItem) {
				cutOrCopy(false);
			} else if (item == pasteItem) {
				paste();
			}
		} else {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(),
			        "Error: actionPerformed");
		}

		// Clicking a toolbar button takes focus away from the editor, so focus is returned to the
		// text pane after every action.
		TalnoVex.editorTabs.resetCaretAttributes();
		TalnoVex.editorTabs.focusTextPane();
	}

	private void cutOrCopy(boolean cut) {
		JTextPane editor = TalnoVex.editorTabs.getTextPane();
		StyledDocument doc = TalnoVex.editorTabs.getDocument();

		int startOffset = editor.getSelectionStart();
		int endOffset = editor.getSelectionEnd();

		// get text associated with icons too
		styleClipboard.copy(doc, startOffset, endOffset);

		if (cut) {
			editor.replaceSelection("");
		}

		// The system clipboard gets the text converted for the current file type, not the raw
		// document text.
		String stringToCopy = TalnoVex.fileToolBar.applyLineEndings(styleClipboard.getText(),
		        TalnoVex.editorTabs.getFileType());
		StringSelection data = new StringSelection(stringToCopy);
		// A null owner means no lostOwnership callback is registered for this content.
		clipboard.setContents(data, null);
	}

	private void paste() {
		JTextPane editor = TalnoVex.editorTabs.getTextPane();

		// Stays empty when the clipboard holds no string content or reading it fails.
		String stringToPaste = "";
		try {
			Transferable content = clipboard.getContents(null);

			if ((content != null)
			        && content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String data = (String) content
				        .getTransferData(DataFlavor.stringFlavor);
				// The endings are normalized so that a string this editor copied compares equal to
				// the raw document text stored in styleClipboard.
				stringToPaste = TalnoVex.fileToolBar.normalizeLineEndings(data,
				        TalnoVex.editorTabs.getFileType());
			}
		} catch (Exception e) {
			TalnoVex.editorTabs.reportException(e);
		}

		// if no preformatted text is in clipboard
		if (!styleClipboard.getText().equals(stringToPaste)) {
			editor.replaceSelection(stringToPaste);
			return;
		}

		// nothing to paste: just remove the selection
		else if (styleClipboard.getText().equals("")) {
			editor.replaceSelection("");
			return;
		}

		// paste preformatted text
		StyledDocument doc = TalnoVex.editorTabs.getDocument();
		EditHistory undoManager = TalnoVex.editorTabs.getUndoManager();
		// Grouping makes the removal and the styled inserts undo as one step. The earlier returns
		// happen before beginGroup, so every beginGroup is paired with the endGroup below.
		undoManager.beginGroup();

		int p0 = editor.getSelectionStart();
		int p1 = editor.getSelectionEnd();

		// swap if necessary
		if (p0 > p1) {
			int t = p0;
			p0 = p1;
			p1 = t;
		}

		// replace old selection
		if (p0 < p1) {
			try {
				doc.remove(p0, p1 - p0);
			} catch (BadLocationException ex) {
				TalnoVex.editorTabs.reportException(ex);
			}
		}

		// rtf/twin mode: paste with all attributes
		if (TalnoVex.editorTabs.isRtfOrTwinMode()) {
			styleClipboard.paste(doc, p0);
			// Only the attribute paste marks the session's styles as modified; the icons-only
			// paste leaves this flag unchanged.
			TalnoVex.editorTabs.setStylesModified(true);
		}

		// otherwise paste with icons only
		else {
			styleClipboard.pasteWithIcons(doc, p0);
		}

		undoManager.endGroup();
	}

	public void lostOwnership(Clipboard clip, Transferable cont) {
	}

	/**
	 * All six controls are enabled exactly when a tab is open, meaning currentIndex is zero or
	 * greater.
	 */
	public void updateEnabled() {
		if (EditorTabs.currentIndex < 0) {
			cutButton.setEnabled(false);
			cutItem.setEnabled(false);
			copyButton.setEnabled(false);
			copyItem.setEnabled(false);
			pasteButton.setEnabled(false);
			pasteItem.setEnabled(false);
		} else {
			cutButton.setEnabled(true);
			cutItem.setEnabled(true);
			copyButton.setEnabled(true);
			copyItem.setEnabled(true);
			pasteButton.setEnabled(true);
			pasteItem.setEnabled(true);
		}
	}
}
