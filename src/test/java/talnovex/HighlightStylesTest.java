/*
 * Drives the running editor through the Editor helper to check syntax highlighting as text is
 * typed and on demand, bracket marks, abbreviation expansion, images, the font, colour and pattern
 * buttons, and the caret status label. Each test opens a file written under the shared temporary
 * folder, acts on the Swing thread through Editor.run or Editor.later, and then reads character
 * attributes back with at(). The small helpers wrap the caret, the selection and mouse clicks so
 * that every touch of the document happens on the event thread. Tests that change global state,
 * such as jitLoad, installPath or an expand table file, put it back in a finally block so that
 * later tests see the default tables.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import talnovex.expand.ExpandTableLoader;

/** Highlighting, expansion, images, styles, extras and the status. */
class HighlightStylesTest extends EditorTest {

	/** types one character at a time, as the keyboard does, letting queued tasks run between */
	static void typeKeys(String text) throws Exception {
		for (char c : text.toCharArray()) {
			Editor.type(String.valueOf(c));
			Editor.run(() -> { });
		}
		// One more empty run after the loop gives tasks queued during the last round a turn before
		// the caller asserts.
		Editor.run(() -> { });
	}

	/**
	 * Returns the attributes of the character run that contains offset, read on the event thread,
	 * so at(1) shows the style of the whole first word.
	 */
	static AttributeSet at(int offset) throws Exception {
		return Editor.get(() -> TalnoVex.editorTabs.getDocument().getCharacterElement(offset).getAttributes());
	}

	static void caret(int offset) throws Exception {
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(offset));
	}

	static void select(int start, int end) throws Exception {
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().select(start, end));
	}

	/**
	 * Sends a single MOUSE_CLICKED at (2, 2) with the given button and modifier mask. It goes
	 * through later rather than run because some clicks open a modal dialog that the test answers
	 * afterwards.
	 */
	static void mouse(JButton button, int which, int modifiers) throws Exception {
		Editor.later(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifiers, 2, 2, 1, false, which)));
	}

	@Test
	void typingInAJavaFileHighlightsAsTyped() throws Exception {
		Editor.open(write("T.java", ""));
		// Offsets used below: 1 is inside int, 4 is the x, 9 is the second digit of 42, 15 starts
		// note in the comment, and 33 is inside the quoted int.
		typeKeys("int x = 42; // note\nString s = \"int\";");
		assertTrue(StyleConstants.isBold(at(1)), "keyword");
		assertFalse(StyleConstants.isBold(at(4)));
		assertEquals(new Color(129, 0, 129), StyleConstants.getForeground(at(9)), "number");
		assertTrue(StyleConstants.isItalic(at(15)), "comment");
		// Offset 33 lies in the string literal, so the word int there takes the string colour and
		// is not bold like the keyword.
		assertEquals(new Color(181, 0, 0), StyleConstants.getForeground(at(33)), "string");
		assertFalse(StyleConstants.isBold(at(33)));

		// editing the keyword away takes its style off
		caret(3);
		typeKeys("o");
		assertFalse(StyleConstants.isBold(at(1)));
	}

	@Test
	void highlightAllReloadAndStyledToSyntax() throws Exception {
		Editor.open(write("R.java", "class R {}\n"));
		// Replaces the attributes of class with the highlighter's defaults, so the bold seen
		// afterwards can only come from the re-highlight.
		Editor.run(() -> TalnoVex.editorTabs.getDocument().setCharacterAttributes(0, 5,
				TalnoVex.editorTabs.getSyntaxHighlighter().getDefaultAttributes(), true));
		Editor.menu("Syntax-Highlighting", "Re-Highlight all");
		Editor.run(() -> { });
		assertTrue(StyleConstants.isBold(at(1)));

		Editor.menu("Syntax-Highlighting", "Reload Syntax-Highlight files");
		// Two message dialogs follow in turn: first the notice that all open files are refreshed,
		// then one that names the open R.java.
		assertTrue(Editor.ok().contains("refreshes all opened"));
		assertTrue(Editor.ok().contains("R.java"));

		// in twin mode styled text is turned back into syntax highlighting
		Editor.run(() -> TalnoVex.fileToolBar.toggleTwinMode());
		select(0, 10);
		Editor.menu("Syntax-Highlighting", "Styled-Programming -> Syntax-Highlighting");
		Editor.run(() -> { });
		assertTrue(StyleConstants.isBold(at(1)));
		assertEquals(new Color(1, 0, 0), StyleConstants.getForeground(at(7)));
	}

	@Test
	void aClosingBracketMarksTheSpanFromItsMatchUntilTheCaretMovesOn() throws Exception {
		Editor.open(write("b.txt", "f(a[1]"));
		caret(6);
		// Typing the closing bracket turns f(a[1] into f(a[1]). Its partner is the bracket at
		// offset 1, so the mark covers offsets 1 to 7, which skips the inner [1] pair.
		typeKeys(")");
		javax.swing.text.Highlighter.Highlight[] marks = Editor.get(() -> TalnoVex.editorTabs.getTextPane().getHighlighter().getHighlights());
		assertEquals(1, marks.length);
		assertEquals(1, marks[0].getStartOffset());
		assertEquals(7, marks[0].getEndOffset());
		// Moving the caret away clears the mark, so no highlights remain afterwards.
		caret(0);
		caret(2);
		assertEquals(0, (int) Editor.get(() -> TalnoVex.editorTabs.getTextPane().getHighlighter().getHighlights().length));
	}

	@Test
	void abbreviationsExpandIndentStaysAndUmlautsAreTyped() throws Exception {
		Editor.open(write("E.java", ""));
		// The trailing blank triggers the expansion. The two leading blanks stay, so the caret
		// lands at 2 + 19 = 21, just inside the parentheses.
		typeKeys("  prin ");
		assertEquals("  System.out.println();", Editor.text());
		assertEquals(21, (int) Editor.get(() -> TalnoVex.editorTabs.getTextPane().getCaretPosition()));
		caret(Editor.text().length());
		// A new line takes over the two-blank indent of the line above.
		typeKeys("\nx");
		assertEquals("  System.out.println();\n  x", Editor.text());
		typeKeys(" sch_oe_n");
		assertTrue(Editor.text().endsWith("x schön"));

		// a changed table is read again on reload
		File table = new File("expand/zz.txt");
		try {
			Files.writeString(table.toPath(), "3 tvx TalnoVex\n");
			Editor.menu("Extras", "Reload Expand files");
			Editor.run(() -> { });
			Editor.open(write("n.zz", ""));
			typeKeys("tvx ");
			assertEquals("TalnoVex", Editor.text());

			// tables read on first use serve a twin mode tab of their type too
			TalnoVex.jitLoad = true;
			Editor.run(() -> {
				TalnoVex.editorTabs.getContentExpander().loadTables();
				TalnoVex.editorTabs.getSyntaxHighlighter().loadTables();
			});
			Editor.open(write("T.java", ""));
			Editor.run(() -> TalnoVex.fileToolBar.toggleTwinMode());
			typeKeys("prin ");
			assertEquals("System.out.println();", Editor.text());
		} finally {
			// Restores eager loading and reloads the tables without zz.txt so that the remaining
			// tests see the default set.
			TalnoVex.jitLoad = false;
			table.delete();
			Editor.run(() -> {
				TalnoVex.editorTabs.getContentExpander().loadTables();
				TalnoVex.editorTabs.getSyntaxHighlighter().loadTables();
			});
		}
	}

	@Test
	void expandTablesLeaveOutFilesThatAreNoTablesAndNoFolderExpandsNothing() throws Exception {
		String install = TalnoVex.installPath;
		javax.swing.text.Document doc = new javax.swing.text.PlainDocument();
		doc.insertString(0, "tvx ", null);
		try {
			// Points installPath at a folder with no expand tables, where findExpansion gives
			// null. Offset 3 is just after tvx in the document.
			TalnoVex.installPath = dir.getPath() + "/none/";
			assertNull(Editor.get(() -> new ExpandTableLoader().findExpansion("X", doc, 3)));
			// README is written alongside a real table to show that files which are not tables are
			// left out while x.txt still yields the expansion, found at index 2 of the result.
			write("expand/README", "notes\n");
			write("expand/x.txt", "3 tvx TalnoVex\n");
			TalnoVex.installPath = dir.getPath() + "/";
			assertEquals("TalnoVex", Editor.get(() -> new ExpandTableLoader().findExpansion("X", doc, 3)).get(2));
		} finally {
			TalnoVex.installPath = install;
		}
	}

	@Test
	void imagesAreInsertedAndTurnIntoImgTagsAndBack() throws Exception {
		File image = new File(dir, "pic.gif");
		Files.copy(new File("src/main/resources/talnovex/resources/new.gif").toPath(), image.toPath());
		Editor.open(write("img.txt", "ab"));
		caret(1);
		Editor.menu("Extras", "Insert Image...");
		// a preview squeezed to no height still loads
		javax.swing.JFileChooser chooser = Editor.dialogPart(javax.swing.JFileChooser.class);
		Editor.run(() -> {
			java.awt.Window chooserDialog = javax.swing.SwingUtilities.getWindowAncestor(chooser);
			Component preview = ((java.awt.Container) chooser.getAccessory()).getComponent(1);
			// Shrinks the chooser dialog by the preview's own height, leaving the image preview no
			// height while a file is still picked.
			chooserDialog.setSize(chooserDialog.getWidth(), chooserDialog.getHeight() - preview.getHeight());
			chooserDialog.validate();
			chooser.setSelectedFile(image);
		});
		Editor.answer(image.getPath(), "Open");
		Editor.run(() -> { });
		assertNotNull(StyleConstants.getIcon(at(1)));

		Editor.menu("Extras", "IMG -> TXT");
		Editor.run(() -> { });
		// IMG -> TXT writes the image as a tag with the file name only. TXT -> IMG turns it back
		// into one icon character, so the length is 3 again.
		assertEquals("a<img src=\"pic.gif\">b", Editor.text());
		Editor.menu("Extras", "TXT -> IMG");
		Editor.run(() -> { });
		assertEquals(3, Editor.text().length());
		assertTrue(StyleConstants.getIcon(at(1)) instanceof DocumentImage);
	}

	@Test
	void fontButtonsStyleTheSelectionInRtfAndAreOffOnPlainText() throws Exception {
		Editor.open(write("p.java", "x\n"));
		// On a plain .java file the first button of both the bottom and the right toolbar is
		// disabled. They become enabled once an RTF file is open.
		assertFalse(Editor.get(() -> ((JButton) TalnoVex.bottomToolBar.getComponent(0)).isEnabled()));
		assertFalse(Editor.get(() -> TalnoVex.rightToolBar.getComponent(0).isEnabled()));

		Editor.open(write("f.rtf", "{\\rtf1\\ansi abcdef\\par}"));
		assertTrue(Editor.get(() -> ((JButton) TalnoVex.bottomToolBar.getComponent(0)).isEnabled()));
		select(0, 3);
		Editor.button("Italic");
		// The same range is selected again before the font family and size buttons are clicked, so
		// all three styles land on abc.
		select(0, 3);
		Editor.run(() -> { });
		for (Component c : TalnoVex.bottomToolBar.getComponents()) {
			if (c instanceof JButton && ((JButton) c).getText() != null) {
				String text = ((JButton) c).getText();
				// Clicked through later, one event task per button. The empty run after the loop
				// lets both finish before the checks.
				if (text.equals("Serif") || text.equals("24")) Editor.later(((JButton) c)::doClick);
			}
		}
		Editor.run(() -> { });
		assertTrue(StyleConstants.isItalic(at(1)));
		assertEquals("Serif", StyleConstants.getFontFamily(at(1)));
		assertEquals(24, StyleConstants.getFontSize(at(1)));
		// Offset 4 is outside the selection and stays upright.
		assertFalse(StyleConstants.isItalic(at(4)));
	}

	@Test
	void colourButtonsApplyChooseAndTakeTheTextColour() throws Exception {
		Editor.open(write("c.rtf", "{\\rtf1\\ansi{\\colortbl;\\red10\\green20\\blue30;}\\cf1 abcdef\\par}"));
		// The colour button is found by its tooltip, which holds the button's RGB values.
		JButton red = (JButton) Editor.get(() -> Editor.withToolTip(TalnoVex.bottomToolBar, "180 0 0"));
		select(0, 2);
		mouse(red, MouseEvent.BUTTON1, 0);
		Editor.run(() -> { });
		assertEquals(new Color(180, 0, 0), StyleConstants.getForeground(at(0)));

		caret(4);
		// A right click with the caret inside the text copies the text's colour into that button's
		// slot instead of applying the button's colour.
		mouse(red, MouseEvent.BUTTON3, 0);
		Editor.run(() -> { });
		assertEquals(new Color(10, 20, 30), Editor.get(() -> TalnoVex.colorToolBar.getColor(1)));

		// Ctrl with a left click opens a colour chooser. The colour kept in the slot is read back
		// after OK.
		mouse(red, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		javax.swing.JColorChooser chooser = Editor.dialogPart(javax.swing.JColorChooser.class);
		Editor.run(() -> chooser.setColor(new Color(51, 60, 70)));
		Editor.ok();
		Editor.run(() -> { });
		assertEquals(new Color(50, 60, 70), Editor.get(() -> TalnoVex.colorToolBar.getColor(1)));
	}

	@Test
	void patternButtonsStoreTheCaretStyleAndApplyIt() throws Exception {
		Editor.open(write("pt.rtf", "{\\rtf1\\ansi{\\colortbl;\\red0\\green100\\blue0;}{\\b\\cf1 bold} plain\\par}"));
		JButton slot = Editor.get(() -> (JButton) TalnoVex.rightToolBar.getComponent(5));
		caret(2);
		// A right click on the pattern slot stores the style at the caret, bold and green from the
		// first word, under the name typed into the prompt, which then becomes the button's label.
		mouse(slot, MouseEvent.BUTTON3, 0);
		Editor.answer("Green", "OK");
		Editor.run(() -> { });
		assertEquals("Green", slot.getText());
		// Offsets 5 to 10 select plain, and offset 7 inside it checks the applied pattern.
		select(5, 10);
		mouse(slot, MouseEvent.BUTTON1, 0);
		Editor.run(() -> { });
		assertTrue(StyleConstants.isBold(at(7)));
		assertEquals(new Color(0, 100, 0), StyleConstants.getForeground(at(7)));
	}

	@Test
	void extrasGcRunsAndTheStatusFollowsTheCaretCountingTabs() throws Exception {
		// Only checks that the garbage-collector button runs without error.
		Editor.button("Run Java Garbage-Collector");
		Editor.run(() -> { });
		Editor.open(write("tab.txt", "a\tbc\nxyz\n"));
		// Offset 3 is just before c. The tab before b counts as several columns, so the label
		// reports column 6. Offset 7 is just before z on the second line, which is column 3.
		caret(3);
		JLabelText label = new JLabelText();
		assertTrue(label.get().startsWith("Zeile: 1 / Spalte: 6"), label.get());
		caret(7);
		assertTrue(label.get().startsWith("Zeile: 2 / Spalte: 3"), label.get());
		assertTrue(Editor.get(() -> TalnoVex.editorTabs.getStatusText()).contains("tab.txt [loaded: "));
	}

	/** the line/column label under the tabs */
	static class JLabelText {
		/**
		 * Reads the caret listener's label on the event thread.
		 */
		String get() throws Exception {
			return Editor.get(() -> TalnoVex.editorTabs.getCaretListener().label.getText());
		}
	}
}
