/*
 * Offers three highlighting commands as toolbar buttons and menu items: re-highlight the current
 * document, reload the highlighting tables and re-highlight every open session that has a syntax,
 * and recolor the selection from styled text to syntax colors. Each command goes through the
 * editor's SyntaxHighlighter and wraps its document changes in beginGroup/endGroup of an
 * EditHistory, so each one undoes as a single step. After any action, actionPerformed resets caret
 * attributes and gives focus back to the text pane. updateEnabled relies on both addButtons and
 * addMenuItems having run.
 */
package talnovex.highlight;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.EditorTabs;
import talnovex.FileSession;
import talnovex.TalnoVex;
import talnovex.undoredo.EditHistory;

/**
 * A SyntaxHighlightActions object manages a set of ActionListeners for
 * syntax-highlight-related buttons.
 */
public class SyntaxHighlightActions implements ActionListener {

	private Hashtable table = new Hashtable();

	private JButton highlightAllButton;

	private JButton reloadButton;

	private JButton styledToSyntaxButton;

	private JMenuItem highlightAllItem, reloadItem, styledToSyntaxItem;

	/**
	 * Filled in insertion order so updateEnabled can loop over the buttons; the styled-to-syntax
	 * button is added last, and the loop there depends on that.
	 */
	private Vector buttons;

	private Insets buttonMargin = new Insets(0, 0, 0, 0);

	public SyntaxHighlightActions() {
		buttons = new Vector();
	}

	public void addButtons(Container c) {
		highlightAllButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("SHall.gif"));
		highlightAllButton.setToolTipText("Syntax-Highlight entire Document");
		highlightAllButton.addActionListener(this);
		highlightAllButton.setMargin(buttonMargin);
		c.add(highlightAllButton);
		buttons.add(highlightAllButton);

		reloadButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("SHreload.gif"));
		reloadButton.setToolTipText("Reload Syntax-Highlight-Tables");
		reloadButton.addActionListener(this);
		reloadButton.setMargin(buttonMargin);
		c.add(reloadButton);
		buttons.add(reloadButton);

		styledToSyntaxButton = new JButton(talnovex.resources.ResourceLoader
		        .loadIcon("sp2sh.gif"));
		styledToSyntaxButton.setToolTipText("Styled-Programming -> "
		        + "Syntax-Highlighting");
		styledToSyntaxButton.addActionListener(this);
		styledToSyntaxButton.setMargin(buttonMargin);
		c.add(styledToSyntaxButton);
		buttons.add(styledToSyntaxButton);
	}

	public void addMenuItems(JMenu menu) {
		highlightAllItem = new JMenuItem("Re-Highlight all");
		menu.add(highlightAllItem);
		highlightAllItem.addActionListener(this);

		reloadItem = new JMenuItem("Reload Syntax-Highlight files");
		menu.add(reloadItem);
		reloadItem.addActionListener(this);

		styledToSyntaxItem = new JMenuItem(
		        "Styled-Programming -> Syntax-Highlighting");
		menu.add(styledToSyntaxItem);
		styledToSyntaxItem.addActionListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		if (src instanceof JButton) {
			JButton button = (JButton) src;

			// Buttons and menu items are matched by identity, so each command can be triggered
			// from either control.
			if (button == highlightAllButton) {
				highlightAll();
			} else if (button == reloadButton) {
				reloadFiles();
			} else if (button == styledToSyntaxButton) {
				convertStyledToSyntax();
			}
		} else if (src instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) src;

			if (item == highlightAllItem) {
				highlightAll();
			} else if (item == reloadItem) {
				reloadFiles();
			} else if (item == styledToSyntaxItem) {
				convertStyledToSyntax();
			}
		} else {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(),
			        "Error: actionPerformed");
		}

		TalnoVex.editorTabs.resetCaretAttributes();
		TalnoVex.editorTabs.focusTextPane();
	}

	/** highlights the whole document syntactically */
	public void highlightAll() {
		SyntaxHighlighter sh = TalnoVex.editorTabs.getSyntaxHighlighter();
		String mode = TalnoVex.editorTabs.getModeName();

		// A mode without a syntax definition shows a message and returns before beginGroup, so no
		// empty undo group is created.
		if (!sh.hasSyntax(mode)) {
			JOptionPane
			        .showMessageDialog(TalnoVex.getFrame(),
			                "The actual File cannot be highlighted.\nNo Syntax-Highlighting available for this File-Type.");
			return;
		}

		EditHistory hist = TalnoVex.editorTabs.getUndoManager();
		hist.beginGroup();
		// The whole current document is highlighted inside one undo group, so a single undo
		// reverts the full restyling.
		sh.highlightPlain(mode, TalnoVex.editorTabs.getDocument());
		hist.endGroup();
	}

	/** reloads the syntax-highlighting tables and re-highlights open files */
	public void reloadFiles() {
		SyntaxHighlighter sh = TalnoVex.editorTabs.getSyntaxHighlighter();

		FileSession session;
		// Counts open sessions whose syntax type has a definition; when there are none, the tables
		// are reloaded without asking, because no document would be changed.
		int count = 0;
		for (Enumeration e = TalnoVex.editorTabs.getSessions().elements(); e.hasMoreElements();) {
			session = (FileSession) e.nextElement();
			if (sh.hasSyntax(session.syntaxType)) {
				count++;
			}
		}

		if (count == 0) {
			sh.loadTables();
			return;
		}

		// Confirmation is needed because the refresh clears the undo history of each affected
		// file.
		int v = JOptionPane
		        .showConfirmDialog(
		                TalnoVex.getFrame(),
		                "WARNING: This Operation refreshes all opened syntax-highlightable files!"
		                        + "\n\n- It CLEARS all UNDO-REDO-Tables of this files!!!"
		                        + "\n- Self-specified Highlights (by ADDSH-Command) will be removed!"
		                        + "\n\nDo you want to proceed ?",
		                "Reload Syntax-Highlight Files",
		                JOptionPane.OK_CANCEL_OPTION,
		                JOptionPane.WARNING_MESSAGE);

		// Cancelling or closing the dialog leaves the old tables and all documents untouched.
		if (v != JOptionPane.OK_OPTION) {
			return;
		}

		// The tables are loaded before the loop so every session is re-highlighted with the new
		// definitions.
		sh.loadTables();

		String files = "";
		// The document listener is switched off while documents are restyled in bulk and switched
		// back on after the loop.
		TalnoVex.editorTabs.getDocumentListener().setEnabled(false);
		for (Enumeration e = TalnoVex.editorTabs.getSessions().elements(); e.hasMoreElements();) {
			session = (FileSession) e.nextElement();

			String mode = session.syntaxType;

			if (sh.hasSyntax(mode)) {
				// Each session's own history is used, not the current tab's, so every document
				// gets its own undo group.
				EditHistory hist = session.undoManager;
				hist.beginGroup();
				sh.highlightPlain(mode,
				        (StyledDocument) session.textPane.getDocument());
				// Clearing right after the group drops even the re-highlight step, so none of
				// these documents can be undone past the reload.
				hist.endGroup();
				// clear undo-redo tables
				hist.clear();

				// Collects the paths of the refreshed sessions for the summary dialog.
				files = new StringBuffer(String.valueOf(files)).append(
				        session.path).append("\n").toString();
			}
		}
		TalnoVex.editorTabs.getDocumentListener().setEnabled(true);

		JOptionPane.showMessageDialog(TalnoVex.getFrame(),
		        new StringBuffer("Refreshed following opened files:\n\n")
		                .append(files).toString());
	}

	/** converts the styled-programming to syntax-highlighted code */
	public void convertStyledToSyntax() {
		// Grey, the same value in each channel, is applied through applyStyle first, and
		// highlightLine then runs over the selected span; both happen inside one undo group.
		EditHistory hist = TalnoVex.editorTabs.getUndoManager();
		hist.beginGroup();

		//set the foreground to gray
		SimpleAttributeSet as = new SimpleAttributeSet();
		StyleConstants.setForeground(as, new Color(127, 127, 127));
		TalnoVex.editorTabs.applyStyle(as, false);

		SyntaxHighlighter sh = TalnoVex.editorTabs.getSyntaxHighlighter();

		JTextPane editor = TalnoVex.editorTabs.getTextPane();

		int p0 = editor.getSelectionStart();
		int p1 = editor.getSelectionEnd();

		//swap if necessary
		if (p0 > p1) {
			int t = p0;
			p0 = p1;
			p1 = t;
		}

		sh.highlightLine(TalnoVex.editorTabs.getModeName(), TalnoVex.editorTabs
		        .getDocument(), p0, p1 - p0);

		hist.endGroup();
	}

	/**
	 * With no tab open, every button and menu item is disabled. Otherwise all are enabled, except
	 * that styled-to-syntax is enabled only in rtf or twin mode and never when the mode name is
	 * "RTF".
	 */
	public void updateEnabled() {
		if (EditorTabs.currentIndex < 0) {
			Enumeration e = buttons.elements();
			while (e.hasMoreElements()) {
				JButton b = (JButton) e.nextElement();
				b.setEnabled(false);
			}

			highlightAllItem.setEnabled(false);
			reloadItem.setEnabled(false);
			styledToSyntaxItem.setEnabled(false);
		} else {
			Enumeration e = buttons.elements();
			while (e.hasMoreElements()) {
				JButton b = (JButton) e.nextElement();

				if (b == styledToSyntaxButton) {
					boolean en = TalnoVex.editorTabs.isRtfOrTwinMode();

					if (TalnoVex.editorTabs.getModeName().equals("RTF")) {
						en = false;
					}

					b.setEnabled(en);
					styledToSyntaxItem.setEnabled(en);
				} else {
					b.setEnabled(true);
					// This sets the styled-to-syntax item to true for the other buttons. Its final
					// state comes from the styled-to-syntax branch only because that button is
					// last in buttons.
					styledToSyntaxItem.setEnabled(true);
				}
			}

			highlightAllItem.setEnabled(true);
			reloadItem.setEnabled(true);
		}
	}
}
