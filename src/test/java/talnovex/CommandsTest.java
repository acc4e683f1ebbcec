/*
 * Checks the editor's text commands end to end: each test opens files through the Editor helper,
 * runs a command string through a new CommandInterpreter on the event thread, through the Execute
 * Text menu item or through a toolbar button, then reads the state back on the event thread and
 * compares it. Commands expected to open a dialog are started with Editor.later, so the test
 * thread stays free to answer that dialog with Editor.ok and check its texts. Files come from the
 * inherited write helper into the folder dir, and the tab indices in the asserts follow the order
 * in which each test opens them.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import talnovex.command.CommandInterpreter;

/** The commands, run through CommandInterpreter, Execute and the buttons sending them. */
class CommandsTest extends EditorTest {

	/**
	 * Runs synchronously through invokeAndWait, so the command's effects are visible on return; a
	 * command that opened a modal dialog would block here, which is why such commands go through
	 * Editor.later instead.
	 */
	static void execute(String cmd) throws Exception {
		Editor.run(() -> new CommandInterpreter(TalnoVex.editorTabs).execute(cmd));
	}

	/** opens an RTF command text, selects it all and runs it with Execute */
	static void executeStyled(String rtfBody) throws Exception {
		// The colour table gives entry 1 as black and entry 2 as red, so \cf2 and \cf1 in rtfBody
		// switch the text colour; nanoTime keeps each command file name distinct.
		Editor.open(write("cmd" + System.nanoTime() + ".rtf",
				"{\\rtf1\\ansi{\\fonttbl{\\f0 Monospaced;}}{\\colortbl;\\red0\\green0\\blue0;\\red200\\green0\\blue0;}\\f0\\cf1 " + rtfBody + "}"));
		// Selects from offset 0 to the document length, so Execute Text runs the whole command
		// text.
		Editor.run(() -> {
			JTextPane pane = TalnoVex.editorTabs.getTextPane();
			pane.setCaretPosition(0);
			pane.moveCaretPosition(TalnoVex.editorTabs.getDocument().getLength());
		});
		Editor.menu("File", "Execute Text...");
		// The empty task returns only after the queued menu click has been handled.
		Editor.run(() -> { });
	}

	static String titles() throws Exception {
		return Editor.get(() -> {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < TalnoVex.editorTabs.getTabbedPane().getTabCount(); i++) {
				s.append(TalnoVex.editorTabs.getTabbedPane().getTitleAt(i)).append(' ');
				// Besides collecting titles, checks that each tab title, with the " !" marker
				// removed, equals its session's fileName, so tab order and session order agree.
				assertEquals(TalnoVex.editorTabs.getTabbedPane().getTitleAt(i).replace(" !", ""),
						((FileSession) TalnoVex.editorTabs.getSessions().get(i)).fileName);
			}
			return s.toString().trim();
		});
	}

	@Test
	void runStartsAProgramAndShowsItsOutputAndMarksJavacErrors() throws Exception {
		Editor.open(write("A.java", "x"));
		write("B.java", "y");
		// The asserts require !SPACE! to turn into a space in the echoed text and ALLINWD.java to
		// list both .java files of the working folder.
		execute("RUN NOTHREAD 10 " + dir.getPath() + " echo hello!SPACE!world ALLINWD.java");
		assertTrue(Editor.title().startsWith("Process-Input_"));
		String out = Editor.text();
		assertTrue(out.contains("hello world") && out.contains("A.java") && out.contains("B.java"), out);

		File bad = write("Bad.java", "class Bad {\n  int x = ;\n}\n");
		Editor.open(bad);
		execute("RUN " + dir.getPath() + " javac Bad.java");
		// Sessions are now A.java, the process output tab and Bad.java at index 2; the error tab
		// opens after them.
		Editor.waitFor(() -> Editor.title().startsWith("Process-Error_") && Editor.text().contains("Bad.java:2"));
		Editor.waitFor(() -> Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(2)).textPane
				.getHighlighter().getHighlights().length) == 1);
		int start = Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(2)).textPane
				.getHighlighter().getHighlights()[0].getStartOffset());
		assertEquals(12, start);

		// a file given with its folder is marked too
		Editor.open(write("sub/Deep.java", "class Deep {\n\n  int y = ;\n}\n"));
		// Taken before RUN, because the error output tab it opens is added after Deep.java.
		int deep = Editor.tabs() - 1;
		execute("RUN " + dir.getPath() + " javac sub/Deep.java");
		Editor.waitFor(() -> Editor.title().startsWith("Process-Error_") && Editor.text().contains("Deep.java:3"));
		Editor.waitFor(() -> Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(deep)).textPane
				.getHighlighter().getHighlights().length) == 1);
	}

	@Test
	void javascryptRenamesAllNamesButTheKeptOnes() throws Exception {
		File script = write("s.js", "// comment\nfunction keepMe(alpha) {\n  var beta = alpha + 1;\n  return beta;\n}\n"
				+ "function helper(gamma) { return keepMe(gamma) + 'helper'; }\n");
		File out = new File(dir, "out.js");
		Editor.open(script);
		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute(
				"JAVASCRYPT " + script.getPath() + " FUNCTIONS keepMe VARIABLES alpha DESTFILE " + out.getPath() + " WATERMARK (c) me"));
		// The first dialog asks about the opened file's text and the second is the list of names;
		// OK on it keeps the preselected keepMe and alpha.
		assertTrue(Editor.ok().contains("Append text of opened file"));
		assertTrue(Editor.ok().contains("Don`t replace"));
		// The asserts read the result at tab 1 and the replacement list at tab 3.
		Editor.waitFor(() -> Editor.tabs() == 4);
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(1));
		String result = Editor.text();
		assertTrue(result.startsWith("/* (c) me */\n"), result);
		// No space is written between ")" and "{" because buildResult keeps a space only between
		// two words.
		assertTrue(result.contains("function keepMe(alpha){"), result);
		assertFalse(result.contains("beta") || result.contains("gamma") || result.contains("comment"), result);
		// helper is renamed as a function name, but the string 'helper' is a STRING token and
		// stays as it is.
		assertTrue(result.contains("'helper'") && !result.contains("function helper"), result);
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(3));
		assertTrue(Editor.text().contains("beta -> "));
	}

	@Test
	void moveTabMovesWithWrapAroundAndTheSelectionFollows() throws Exception {
		Editor.open(write("m1.txt", "1"));
		Editor.open(write("m2.txt", "2"));
		Editor.open(write("m3.txt", "3"));
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(0));
		Editor.button("Move Tab right");
		Editor.run(() -> { });
		// From index 0, Move Tab right swaps the first two tabs and the selection moves with m1 to
		// index 1.
		assertEquals("m2.txt m1.txt m3.txt", titles());
		assertEquals(1, EditorTabs.currentIndex);
		execute("MOVETAB 1 2");
		// Moves the tab at index 1 (m1) to index 2; the text "1" shows that the selection still
		// follows m1.
		assertEquals("m2.txt m3.txt m1.txt", titles());
		assertEquals("1", Editor.text());
		execute("MOVETAB THIS +1");
		// THIS +1 from the last index wraps m1 around to index 0.
		assertEquals("m1.txt m2.txt m3.txt", titles());
		Editor.menu("Extras", "Move actual Tab left");
		Editor.run(() -> { });
		// Moving left from index 0 wraps m1 to the end again.
		assertEquals("m2.txt m3.txt m1.txt", titles());
		assertEquals("1", Editor.text());
	}

	@Test
	void addshAddsStyledWordsToASyntax() throws Exception {
		executeStyled("ADDSH JAVA \\cf2 talnoword\\cf1");
		Editor.open(write("Add.java", "int talnoword;\n"));
		AttributeSet word = Editor.get(() -> TalnoVex.editorTabs.getDocument().getCharacterElement(6).getAttributes());
		assertEquals(new Color(201, 0, 0), StyleConstants.getForeground(word));
	}

	@Test
	void colourCommandsSetBackgroundsForegroundButtonsAndBracketMark() throws Exception {
		Editor.open(write("c1.txt", "1"));
		Editor.open(write("c2.txt", "2"));
		execute("BGCOLOR THIS 11 22 33");
		// THIS targets the selected tab c2, while index 0 targets c1.
		execute("BGCOLOR 0 41 42 43");
		assertEquals(new Color(10, 22, 33), Editor.get(() -> TalnoVex.editorTabs.getTextPane().getBackground()));
		assertEquals(new Color(40, 42, 43), Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(0)).textPane.getBackground()));
		execute("BGCOLOR ALL 250 250 250");
		assertEquals(new Color(250, 250, 250), Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(0)).textPane.getBackground()));
		execute("BGCOLOR DEFAULT 200 201 202");
		assertEquals(new Color(200, 201, 202), Editor.get(() -> TalnoVex.editorTabs.getTabBackground()));
		execute("BGCOLOR DEFAULT 255 255 255");

		execute("FGCOLOR 10 20 30");
		assertEquals(new Color(11, 20, 30), Editor.get(() -> TalnoVex.editorTabs.getTextForeground()));
		execute("FGCOLOR 0 0 0");

		execute("COLORBUTTON 2 13 14 15");
		assertEquals(new Color(12, 14, 15), Editor.get(() -> TalnoVex.colorToolBar.getColor(2)));
		execute("PARENTHESISMARKCOLOR 101 102 103");
		assertEquals(new Color(100, 102, 103), Editor.get(() -> TalnoVex.editorTabs.getHighlightColor()));

		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("BGCOLOR 7 1 2 3"));
		// Only two tabs are open, so index 7 is rejected with a message dialog.
		assertTrue(Editor.ok().contains("Index out of Range: 7"));
	}

	@Test
	void frameBoundsSetsAndShowsTheWindowBounds() throws Exception {
		execute("FRAMEBOUNDS 20 30 700 500");
		assertEquals(new Rectangle(20, 30, 700, 500), Editor.get(() -> TalnoVex.getFrame().getBounds()));
		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("FRAMEBOUNDS SHOW"));
		// SHOW reports the bounds as x y width height in a dialog.
		assertTrue(Editor.ok().contains("20 30 700 500"));
	}

	@Test
	void toolbarCommandsAndExtrasItemsHideAndShowEachToolbar() throws Exception {
		Editor.menu("Extras", "Hide/Show Top-ToolBar");
		Editor.run(() -> { });
		assertFalse(TalnoVex.topToolBar.isVisible());
		Editor.menu("Extras", "Hide/Show Top-ToolBar");
		Editor.run(() -> { });
		assertTrue(TalnoVex.topToolBar.isVisible());
		execute("TOOLBAR BOTTOM HIDE");
		assertFalse(TalnoVex.bottomToolBar.isVisible());
		execute("TOOLBAR BOTTOM SHOW");
		assertTrue(TalnoVex.bottomToolBar.isVisible());
		Editor.menu("Extras", "Hide/Show Right-ToolBar");
		Editor.run(() -> { });
		assertFalse(TalnoVex.rightToolBar.isVisible());
		// TOGGLE shows the right toolbar again after the menu item hid it.
		execute("TOOLBAR RIGHT TOGGLE");
		assertTrue(TalnoVex.rightToolBar.isVisible());
	}

	@Test
	void lookAndFeelSwitchesAndAnUnknownOneIsReported() throws Exception {
		String metal = "javax.swing.plaf.metal.MetalLookAndFeel";
		execute("LOOKANDFEEL javax.swing.plaf.nimbus.NimbusLookAndFeel");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Switches back to Metal after the Nimbus check.
		execute("LOOKANDFEEL " + metal);
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("LOOKANDFEEL no.Such"));
		assertTrue(Editor.ok().contains("Set Look&Feel Error"));
	}

	@Test
	void patternMakesStyledWordsPatternButtons() throws Exception {
		executeStyled("PATTERN \\cf2\\b Warn3\\b0\\cf1");
		// The asserts expect the new button at component 3 of the right toolbar, labelled with the
		// styled word minus its final digit.
		javax.swing.JButton button = Editor.get(() -> (javax.swing.JButton) TalnoVex.rightToolBar.getComponent(3));
		assertEquals("Warn", button.getText());
	}

	@Test
	void tabStopsAndConvertSpacesToTabsApplyToTheirScope() throws Exception {
		Editor.open(write("t1.txt", "a\n"));
		Editor.open(write("t2.txt", "        x\n    y  z\n"));
		execute("TABSTOPS THIS POSITIONS 3 6");
		// Only the current tab t2 gets the positions; t1 keeps its first stop at 4.
		assertArrayEquals(new int[] {3, 6}, Editor.get(() -> TalnoVex.editorTabs.getCurrentSession().tabStops));
		assertEquals(4, Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(0)).tabStops[0]));
		execute("TABSTOPS ALL CONSTANT 5");
		// CONSTANT 5 places stops every 5 columns, so the second is at 10.
		assertEquals(10, Editor.get(() -> ((FileSession) TalnoVex.editorTabs.getSessions().get(0)).tabStops[1]));
		int stop = Editor.get(() -> {
			JTextPane pane = TalnoVex.editorTabs.getTextPane();
			AttributeSet para = TalnoVex.editorTabs.getDocument().getParagraphElement(0).getAttributes();
			// The tab position is in pixels, so dividing by the width of 'w' turns it back into
			// columns: 5.
			return (int) StyleConstants.getTabSet(para).getTab(0).getPosition() / pane.getFontMetrics(pane.getFont()).charWidth('w');
		});
		assertEquals(5, stop);

		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("CONVERTSPC2TAB THIS 0"));
		// A space count of 0 is rejected and the command's syntax help is shown.
		assertTrue(Editor.ok().contains("CONVERTSPC2TAB (THIS | ALL | index) spacecount"));
		execute("CONVERTSPC2TAB THIS 4");
		// Each leading run of 4 spaces becomes one tab: 8 spaces give two tabs and 4 give one,
		// while the two spaces inside the line stay.
		assertEquals("\t\tx\n\ty  z\n", Editor.text());
		Editor.run(() -> TalnoVex.editorTabs.getUndoManager().undo());
		// One undo restores the whole conversion.
		assertEquals("        x\n    y  z\n", Editor.text());
	}

	@Test
	void shallHighlightsTheCurrentDocument() throws Exception {
		Editor.open(write("H.java", "class H {}\n"));
		// Overwrites "class" with the default attributes, so the bold check below shows that SHALL
		// highlighted it again.
		Editor.run(() -> TalnoVex.editorTabs.getDocument().setCharacterAttributes(0, 5,
				TalnoVex.editorTabs.getSyntaxHighlighter().getDefaultAttributes(), true));
		execute("SHALL");
		assertTrue(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(1).getAttributes())));
		Editor.open(write("plain.txt", "x\n"));
		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("SHALL"));
		// A .txt file has no syntax, so SHALL reports that it cannot be highlighted.
		assertTrue(Editor.ok().contains("cannot be highlighted"));
	}

	@Test
	void aCommandInAWrongFormShowsTheSyntaxHelpAndChangesNothing() throws Exception {
		Rectangle before = Editor.get(() -> TalnoVex.getFrame().getBounds());
		// "three" is no number, so the command only shows its syntax help.
		Editor.later(() -> new CommandInterpreter(TalnoVex.editorTabs).execute("FRAMEBOUNDS 1 2 three 4"));
		String help = Editor.ok();
		assertTrue(help.contains("FRAMEBOUNDS (x y width height | SHOW)"), help);
		// The frame bounds must be unchanged after the rejected command.
		assertEquals(before, Editor.get(() -> TalnoVex.getFrame().getBounds()));
		assertNotEquals(null, help);
	}
}
