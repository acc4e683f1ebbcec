/*
 * Exercises undo and redo, the clipboard, the search buttons and the search-in-files dialog with
 * its result panes. Tests fill the dialog through its fields on the event thread, confirm it with
 * Editor.ok, and read the selected result pane through resultPane. doubleClickResult clicks a
 * result line and returns the colour that the jump leaves, which shows whether the line still
 * matches.
 */
package talnovex.search.searchinfiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import talnovex.Editor;
import talnovex.EditorTabs;
import talnovex.EditorTest;
import talnovex.TalnoVex;
import talnovex.highlight.ColoredHighlightPainter;

/** Undo/redo, the clipboard, search and search in files. */
class EditSearchTest extends EditorTest {

	static void select(int start, int end) throws Exception {
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().select(start, end));
	}

	@Test
	void undoAndRedoTakeTypedStyledAndGroupedChangesAsOneStepEach() throws Exception {
		Editor.open(write("u.rtf", "{\\rtf1\\ansi abc\\par}"));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(3));
		// With the caret after abc the text becomes abcdef. Bold then goes on ab, and pasting a
		// over def gives abca.
		Editor.type("def");
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		select(0, 2);
		Editor.run(() -> TalnoVex.editorTabs.applyStyle(bold, false));
		// a grouped change: pasting replaces the selection in one step
		select(0, 1);
		Editor.menu("Edit", "Copy");
		select(3, 6);
		Editor.menu("Edit", "Paste");
		Editor.run(() -> { });
		assertEquals("abca\n", Editor.text());

		// Each undo takes back one whole step: first the paste, including the removal of def, then
		// the style change, then the three typed letters together.
		Editor.menu("Edit", "Undo");
		Editor.run(() -> { });
		assertEquals("abcdef\n", Editor.text());
		Editor.menu("Edit", "Undo");
		Editor.run(() -> { });
		assertFalse(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(4).getAttributes())));
		Editor.menu("Edit", "Undo");
		Editor.run(() -> { });
		assertEquals("abc\n", Editor.text());
		// Two redos restore the typing and then the bold style.
		Editor.menu("Edit", "Redo");
		Editor.menu("Edit", "Redo");
		Editor.run(() -> { });
		assertEquals("abcdef\n", Editor.text());
		assertTrue(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(0).getAttributes())));
	}

	@Test
	void copyGivesTheFileTypesLineEndingsAndPasteKeepsStylesOnlyForEditorText() throws Exception {
		Editor.open(write("dos.txt", "one\r\ntwo\r\n"));
		select(0, 8);
		Editor.menu("Edit", "Copy");
		Editor.run(() -> { });
		// A copy from a DOS file puts CRLF endings on the clipboard even though the document holds
		// plain newlines.
		assertEquals("one\r\ntwo\r\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		Editor.open(write("styled.rtf", "{\\rtf1\\ansi {\\b bold} plain\\par}"));
		select(0, 4);
		Editor.menu("Edit", "Cut");
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(TalnoVex.editorTabs.getDocument().getLength()));
		Editor.menu("Edit", "Paste");
		Editor.run(() -> { });
		// Cutting bold and pasting it at the end gives " plain\nbold". Offset 8 is the o of the
		// pasted word, which keeps its bold style.
		assertEquals(" plain\nbold", Editor.text());
		assertTrue(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(8).getAttributes())));

		// text from outside is pasted plain, with its line endings normalised
		Editor.run(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\r\ny"), null));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(0));
		Editor.menu("Edit", "Paste");
		Editor.run(() -> { });
		// The outside text x CRLF y arrives as x, newline, y at the start, with no style.
		assertTrue(Editor.text().startsWith("x\ny plain"));
		assertFalse(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(0).getAttributes())));
	}

	@Test
	void searchSelectsTheNextAndPreviousMatchAndSaysWhenThereIsNone() throws Exception {
		Editor.open(write("s.txt", "foo bar foo bar foo\n"));
		// Offsets 4 to 7 select the first bar. The next bar starts at 12, and no bar follows
		// offset 16.
		select(4, 7);
		Editor.button("Set Search-String (from Highlighted Text)");
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(8));
		Editor.button("Forward-Search");
		Editor.run(() -> { });
		assertEquals(12, (int) Editor.get(() -> TalnoVex.editorTabs.getTextPane().getSelectionStart()));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(12));
		Editor.button("Backward-Search");
		Editor.run(() -> { });
		assertEquals(4, (int) Editor.get(() -> TalnoVex.editorTabs.getTextPane().getSelectionStart()));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(16));
		Editor.button("Forward-Search");
		assertTrue(Editor.ok().contains("'bar' not found."));

		// without a selection the search string is asked
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(0));
		Editor.menu("Search", "Set Search-String");
		Editor.answer("foo", "OK");
		Editor.menu("Search", "Forward");
		Editor.run(() -> { });
		assertEquals("foo", Editor.get(() -> TalnoVex.editorTabs.getTextPane().getSelectedText()));
	}

	@Test
	void searchInFilesIsSeededFromTheFileFindsSortsAndJumps() throws Exception {
		File a = write("sif/a.txt", "the needle here\nnothing\n");
		// The file in the subfolder is found as well, and c.java is left out because the seeded
		// suffix is TXT.
		write("sif/sub/b.txt", "another needle\n");
		File c = write("sif/c.java", "needle in java\n");
		// the seed is what the dialog shows, also when it already stands further back in a history
		Editor.open(a);
		Editor.open(c);
		for (int i = 0; i < 3; i++) {
			// Seeds from a.txt, then c.java, then a.txt again. The third round checks that a seed
			// already in the history still shows. The selections cover needle in each file.
			File seed = i == 1 ? c : a;
			Editor.run(() -> {
				TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(seed == a ? 0 : 1);
				TalnoVex.editorTabs.getTextPane().select(seed == a ? 4 : 0, seed == a ? 10 : 6);
			});
			Editor.button("Search-In-Files");
			SearchInFilesInputPanel input = Editor.dialogPart(SearchInFilesInputPanel.class);
			assertEquals(seed.getAbsolutePath(), Editor.get(() -> input.directoryInput.getText()));
			assertEquals(seed == a ? "TXT" : "JAVA", Editor.get(() -> input.suffixInput.getSelectedItem()));
			assertEquals("needle", Editor.get(() -> input.searchStringInput.getSelectedItem()));
			// The third dialog is left open here and confirmed after the loop, which runs the
			// search.
			if (i == 2) break;
			Editor.ok();
			Editor.run(() -> { });
		}
		Editor.ok();
		Editor.run(() -> { });
		SearchInFilesPanel panel = EditorTabs.searchInFiles;
		String results = Editor.get(() -> resultPane(panel).getText());
		assertTrue(results.contains("a.txt") && results.contains("b.txt") && !results.contains("c.java"), results);
		assertTrue(results.contains("#Results: 2"), results);

		// double-click on a result jumps to its line: green while it matches, red when not
		assertEquals(new Color(200, 255, 200), doubleClickResult(panel, "b.txt"));
		assertEquals("b.txt", Editor.title());
		assertEquals("another needle\n", Editor.get(() -> TalnoVex.editorTabs.getTextPane().getSelectedText()));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().replaceSelection("changed\n"));
		assertEquals(new Color(255, 200, 200), doubleClickResult(panel, "b.txt"));
	}

	@Test
	void regularExpressionSearchOverOneFileMarksAndSortsByGroupOne() throws Exception {
		File f = write("re/r.java", "public void zeta() {}\nprivate int alpha(int x) {}\n");
		Editor.button("Search-In-Files");
		SearchInFilesInputPanel input = Editor.dialogPart(SearchInFilesInputPanel.class);
		Editor.run(() -> {
			// The directory field takes a single file, and a regular-expression preset is picked
			// instead of a typed search string.
			input.directoryInput.setText(f.getPath());
			input.pathInput.setSelected(false);
			input.regexInput.doClick();
			input.regexSpecialsInput.setSelectedItem("METHOD java-method-names");
		});
		Editor.ok();
		Editor.run(() -> { });
		SearchInFilesPanel panel = EditorTabs.searchInFiles;
		String results = Editor.get(() -> resultPane(panel).getText());
		// The file lists zeta before alpha, so alpha appearing first shows that the results are
		// sorted by the first regex group. The group text is bold.
		assertTrue(results.indexOf("alpha") < results.indexOf("zeta"), results);
		int alpha = results.indexOf("alpha");
		assertTrue(Editor.get(() -> StyleConstants.isBold(resultPane(panel).getStyledDocument().getCharacterElement(alpha).getAttributes())));

		// right-click: NO reloads regex/regex.txt
		Editor.later(() -> click(resultPane(panel), 5, 5, 1, MouseEvent.BUTTON3));
		Editor.answer(null, "No");
		assertTrue(Editor.ok().contains("reloaded"));
	}

	@Test
	void aChosenFileWithoutSuffixKeepsTheSuffixAndClosingTheDialogSearchesNothing() throws Exception {
		// The folder name contains a dot while README has no suffix, so the suffix field must keep
		// its earlier value after the choice.
		File readme = write("v1.0/README", "closedneedle\n");
		Editor.button("Search-In-Files");
		SearchInFilesInputPanel input = Editor.dialogPart(SearchInFilesInputPanel.class);
		Object suffix = Editor.get(() -> input.suffixInput.getSelectedItem());
		Editor.later(input.fileChooserButton::doClick);
		Editor.waitFor(() -> input.fileChooser.isShowing());
		Editor.run(() -> {
			input.fileChooser.setSelectedFile(readme);
			input.fileChooser.approveSelection();
		});
		Editor.run(() -> { });
		assertEquals(readme.getAbsolutePath(), Editor.get(() -> input.directoryInput.getText()));
		assertEquals(suffix, Editor.get(() -> input.suffixInput.getSelectedItem()));

		Editor.run(() -> {
			input.suffixInput.setSelectedItem("");
			input.searchStringInput.setSelectedItem("closedneedle");
			java.awt.Window dialog = javax.swing.SwingUtilities.getWindowAncestor(input);
			// The dialog is closed through its window instead of OK, so no search runs and README
			// never shows up in the results.
			dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		Editor.run(() -> { });
		assertFalse(Editor.get(() -> resultPane(EditorTabs.searchInFiles).getText()).contains("README"));
	}

	/** the text pane of the selected result pane */
	static JTextPane resultPane(SearchInFilesPanel panel) {
		// The panel's first component is the tabbed pane of result panes. The loop descends
		// through each container's first child until it reaches the text pane.
		javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) panel.getPanel().getComponent(0);
		java.awt.Container c = (java.awt.Container) tabs.getSelectedComponent();
		while (!(c instanceof JTextPane)) c = (java.awt.Container) c.getComponent(0);
		return (JTextPane) c;
	}

	static void click(JTextPane pane, int x, int y, int count, int button) {
		pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, count, false, button));
	}

	static Color doubleClickResult(SearchInFilesPanel panel, String name) throws Exception {
		return Editor.get(() -> {
			JTextPane pane = resultPane(panel);
			String text = pane.getDocument().getText(0, pane.getDocument().getLength());
			// Takes the view rectangle of the first occurrence of the name and double-clicks one
			// pixel inside it. The jump runs during this dispatch, so the highlight is read in the
			// same event task. The colour comes from the painter of the first highlight.
			Rectangle r = pane.modelToView(text.indexOf(name));
			click(pane, r.x + 1, r.y + 1, 2, MouseEvent.BUTTON1);
			return ((ColoredHighlightPainter) pane.getHighlighter().getHighlights()[0].getPainter()).getColor();
		});
	}
}
