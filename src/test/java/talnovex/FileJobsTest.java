package talnovex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/** The File menu and toolbar, with the dialogs they open answered. */
class FileJobsTest extends EditorTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	void newAsksASuffixAndCancelCreatesNothing() throws Exception {
		Editor.menu("File", "New");
		Editor.answer("java", "OK");
		Editor.waitFor(() -> Editor.title().startsWith("untitled_"));
		assertTrue(Editor.title().matches("untitled_\\d+\\.java"));
		int before = Editor.tabs();
		Editor.menu("File", "New");
		Editor.answer(null, "Cancel");
		Editor.run(() -> { });
		assertEquals(before, Editor.tabs());
		Editor.closeAll();
	}

	@Test
	void openDetectsTheFileTypeAndRefusesAFileAlreadyOpen() throws Exception {
		File dos = write("dos.txt", "a\r\nb\r\n");
		Editor.menu("File", "Open...");
		Editor.answer(dos.getPath(), "Open");
		Editor.waitFor(() -> Editor.tabs() == 1);
		assertEquals("a\nb\n", Editor.text());
		assertEquals("DOS", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		Editor.open(write("unix.txt", "a\n"));
		assertEquals("Unix", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		Editor.open(write("bin.dat", "a\r\u0001"));
		assertEquals("Binary", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		assertEquals("a\r\u0001", Editor.text());

		Editor.later(() -> TalnoVex.fileToolBar.openFile(dos));
		assertTrue(Editor.ok().contains("already loaded"));
		assertEquals(3, Editor.tabs());

		// a file that cannot be read, or a twin whose text file is gone, gets no tab
		Editor.later(() -> TalnoVex.fileToolBar.openFile(new File(dir, "gone.txt")));
		assertTrue(Editor.ok().contains("cant read TXT file"));
		write("lost.txt.rtf", "{\\rtf1\\ansi lost\\par}");
		Editor.later(() -> TalnoVex.fileToolBar.openFile(new File(dir, "lost.txt")));
		Editor.answer(null, "Yes");
		Editor.run(() -> { });
		String titles = CommandsTest.titles();
		assertFalse(titles.contains("gone.txt") || titles.contains("lost.txt"), titles);
		Editor.closeAll();
	}

	@Test
	void twinPairOpensStyledAndItsRtfIsRefused() throws Exception {
		File txt = write("pair.txt", "plain\n");
		Editor.open(txt);
		Editor.run(() -> TalnoVex.fileToolBar.toggleTwinMode());
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		Editor.run(() -> {
			TalnoVex.editorTabs.getTextPane().select(0, 5);
			TalnoVex.editorTabs.applyStyle(bold, false);
		});
		Editor.menu("File", "Save");
		Editor.waitFor(() -> new File(dir, "pair.txt.rtf").exists());
		Editor.run(() -> { });
		Editor.closeAll();

		Editor.later(() -> TalnoVex.fileToolBar.openFile(new File(dir, "pair.txt.rtf")));
		assertTrue(Editor.ok().contains("TwinMode-File"));
		assertEquals(0, Editor.tabs());
		Editor.open(txt);
		assertTrue(Editor.get(() -> TalnoVex.editorTabs.isTwinMode()));
		assertEquals("plain", Editor.text().trim());
		assertTrue(Editor.get(() -> StyleConstants.isBold(TalnoVex.editorTabs.getDocument().getCharacterElement(1).getAttributes())));
		assertEquals("plain\n", read(txt));

		// twin mode off deletes the rtf twin after the warning
		Editor.menu("File", "TwinMode");
		Editor.ok();
		Editor.run(() -> { });
		assertFalse(new File(dir, "pair.txt.rtf").exists());
		assertFalse(Editor.get(() -> TalnoVex.editorTabs.isTwinMode()));
		Editor.closeAll();
	}

	@Test
	void saveWritesTheFileTypesLineEndingsAndTrimsTrailingBlanks() throws Exception {
		File dos = write("save.txt", "x\r\n");
		Editor.open(dos);
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(1));
		Editor.type("  \ny");
		Editor.menu("File", "Save");
		Editor.run(() -> { });
		assertEquals("x\r\ny\r\n", read(dos));

		// the file type button cycles DOS -> Unix -> Binary, the radio item sets it
		Editor.button("FileType");
		Editor.run(() -> { });
		assertEquals("Unix", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		Editor.button("FileType");
		Editor.run(() -> { });
		assertEquals("Binary", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		Editor.button("FileType");
		Editor.run(() -> { });
		assertEquals("DOS", Editor.get(() -> TalnoVex.editorTabs.getFileType()));
		Editor.run(() -> TalnoVex.fileToolBar.setFileType("Unix"));
		Editor.menu("File", "Save");
		Editor.run(() -> { });
		assertEquals("x\ny\n", read(dos));
		Editor.closeAll();
	}

	@Test
	void saveAsAsksBeforeOverwritingAndKeepsRtfStyles() throws Exception {
		Editor.open(write("styled.txt", "word\n"));
		File rtf = write("styled.rtf", "old");
		Editor.run(() -> {
			SimpleAttributeSet italic = new SimpleAttributeSet();
			StyleConstants.setItalic(italic, true);
			TalnoVex.editorTabs.getTextPane().select(0, 4);
			TalnoVex.editorTabs.applyStyle(italic, false);
		});
		Editor.menu("File", "Save as...");
		Editor.answer(rtf.getPath(), "Save");
		assertTrue(Editor.answer(null, "No").contains("Overwrite"));
		Editor.ok();
		assertEquals("old", read(rtf));
		Editor.menu("File", "Save as...");
		Editor.answer(rtf.getPath(), "Save");
		Editor.answer(null, "Yes");
		Editor.waitFor(() -> read(rtf).startsWith("{\\rtf"));
		Editor.closeAll();
		Editor.open(rtf);
		assertTrue(Editor.get(() -> StyleConstants.isItalic(TalnoVex.editorTabs.getDocument().getCharacterElement(1).getAttributes())));
		Editor.closeAll();
	}

	@Test
	void cryptModeSavesAnEncryptedFileThatOpensWithItsPassword() throws Exception {
		File plain = write("secret.txt", "top secret\n");
		Editor.open(plain);
		Editor.menu("File", "Crypt (ZIP+IDEA)");
		Editor.answer("pw123", "OK");
		assertTrue(Editor.answer(null, "Yes").contains("delete the uncrypted file"));
		Editor.ok();
		Editor.run(() -> { });
		assertFalse(plain.exists());
		Editor.menu("File", "Save");
		Editor.run(() -> { });
		File crypted = new File(dir, "secret.txt.pieditzipidea");
		assertTrue(crypted.exists());
		assertFalse(read(crypted).contains("top secret"));
		Editor.closeAll();

		Editor.later(() -> TalnoVex.fileToolBar.openFile(crypted));
		Editor.answer("wrong", "OK");
		assertTrue(Editor.ok().contains("false password"));
		Editor.answer("pw123", "OK");
		Editor.waitFor(() -> Editor.tabs() == 1);
		assertEquals("top secret\n", Editor.text());
		assertTrue(Editor.get(() -> TalnoVex.editorTabs.isCryptMode()));

		// crypt off offers to delete the encrypted form
		Editor.menu("File", "Crypt (ZIP+IDEA)");
		assertTrue(Editor.answer(null, "Yes").contains("delete the crypted file"));
		Editor.ok();
		Editor.run(() -> { });
		assertFalse(crypted.exists());
		Editor.menu("File", "Save");
		Editor.run(() -> { });
		assertEquals("top secret\n", read(plain));
		Editor.closeAll();
	}

	@Test
	void imagesAreSavedAsImgTagsAndHighlightFilesGetOddReds() throws Exception {
		File image = new File(dir, "pic.gif");
		Files.copy(new File("src/main/resources/talnovex/resources/new.gif").toPath(), image.toPath());
		File txt = write("withimg.txt", "ab\n");
		Editor.open(txt);
		Editor.run(() -> {
			TalnoVex.editorTabs.getTextPane().setCaretPosition(1);
			TalnoVex.editorTabs.getDocumentSpecials().insertImage(image.getPath(), "");
		});
		Editor.menu("File", "Save");
		Editor.run(() -> { });
		assertEquals("a<img src=\"pic.gif\">b\n", read(txt));

		File highlight = new File(dir, "highlight/x.rtf");
		highlight.getParentFile().mkdirs();
		Editor.open(write("colours.rtf", "{\\rtf1\\ansi{\\colortbl;\\red40\\green0\\blue0;}\\cf1 word\\par}"));
		Editor.menu("File", "Save as...");
		Editor.answer(highlight.getPath(), "Save");
		Editor.waitFor(() -> highlight.exists());
		Editor.run(() -> { });
		assertTrue(read(highlight).contains("\\red41\\green0\\blue0"), read(highlight));
	}

	@Test
	void closeAsksToSaveAModifiedFile() throws Exception {
		File f = write("close.txt", "text\n");
		Editor.open(f);
		Editor.type("more ");
		Editor.menu("File", "Close");
		assertTrue(Editor.answer(null, "Cancel").contains("not saved"));
		Editor.run(() -> { });
		assertEquals(1, Editor.tabs());
		// closing the question keeps the file open, as Cancel does
		Editor.menu("File", "Close");
		Editor.waitFor(() -> Editor.showing(javax.swing.JDialog.class) != null);
		Editor.run(() -> {
			javax.swing.JDialog question = Editor.showing(javax.swing.JDialog.class);
			question.dispatchEvent(new java.awt.event.WindowEvent(question, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		Editor.run(() -> { });
		assertEquals(1, Editor.tabs());
		Editor.menu("File", "Close");
		Editor.answer(null, "No");
		Editor.waitFor(() -> Editor.tabs() == 0);
		assertEquals("text\n", read(f));
	}

	@Test
	void closingATabThatIsNotTheLastKeepsTabsAndSessionsInStep() throws Exception {
		Editor.open(write("t1.txt", "one\n"));
		Editor.open(write("t2.txt", "two\n"));
		Editor.open(write("t3.txt", "three\n"));
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(0));
		Editor.menu("File", "Close");
		Editor.waitFor(() -> Editor.tabs() == 2);
		assertEquals(2, (int) Editor.get(() -> TalnoVex.editorTabs.getTabbedPane().getTabCount()));
		assertEquals("t3.txt", Editor.title());
		assertEquals("three\n", Editor.text());
		Editor.closeAll();
	}

	@Test
	void fileInformationLineWrapAndHexDump() throws Exception {
		Editor.open(write("info.txt", "AB\n"));
		Editor.menu("File", "File Information");
		String info = Editor.ok();
		assertTrue(info.contains("info.txt") && info.contains("#Lines:          2"), info);

		Editor.menu("File", "Line-Wrap");
		Editor.run(() -> { });
		assertTrue(Editor.get(() -> TalnoVex.editorTabs.isLineWrap()));

		Editor.menu("File", "Convert to HEX");
		Editor.run(() -> { });
		assertTrue(Editor.title().contains("[HEX]"));
		assertTrue(Editor.text().contains("41 42 0a"), Editor.text());
		Editor.closeAll();
	}

	@Test
	void executeRunsTheSelectedCommandsAndCountsUp() throws Exception {
		Editor.open(write("cmd.txt", "#0000041# TABSTOPS DEFAULT POSITIONS 5 9&BGCOLOR DEFAULT 250 250 250\n"));
		Editor.run(() -> TalnoVex.editorTabs.getTextPane().setCaretPosition(2));
		Editor.menu("File", "Execute Text...");
		Editor.run(() -> { });
		assertTrue(Editor.text().startsWith("#0000042#"));
		assertArrayEquals(new int[] {5, 9}, Editor.get(() -> TalnoVex.editorTabs.getTabStops()));
		assertEquals(250, (int) Editor.get(() -> TalnoVex.editorTabs.getTabBackground().getRed()));
		Editor.run(() -> TalnoVex.editorTabs.getUndoManager().undo());
		assertTrue(Editor.text().startsWith("#0000041#"));

		// EXECUTEONOPEN ... ENDEXECUTE runs when the file opens
		Editor.open(write("onopen.txt", "EXECUTEONOPEN\nTABSTOPS DEFAULT CONSTANT 7\nENDEXECUTE\n"
				+ "EXECUTEONGAINEDFOCUS\nTABSTOPS DEFAULT CONSTANT 6\nENDEXECUTE\nEXECUTEONLOSTFOCUS\nTABSTOPS DEFAULT CONSTANT 5\nENDEXECUTE\n"));
		assertEquals(14, Editor.get(() -> TalnoVex.editorTabs.getTabStops()[1]));
		// leaving the tab runs its LOSTFOCUS block, coming back its GAINEDFOCUS block
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(0));
		assertEquals(10, Editor.get(() -> TalnoVex.editorTabs.getTabStops()[1]));
		Editor.run(() -> TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(1));
		assertEquals(12, Editor.get(() -> TalnoVex.editorTabs.getTabStops()[1]));
		Editor.closeAll();
	}

	@Test
	void printShowsOnePreviewTabPerPage() throws Exception {
		Editor.open(write("empty.txt", ""));
		Editor.menu("File", "Print");
		Editor.answer(null, "Print");
		Editor.waitFor(() -> Editor.showing(PrintManager.class) != null);
		Editor.run(() -> Editor.showing(PrintManager.class).exit());

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 150; i++) text.append("line ").append(i).append('\n');
		Editor.open(write("print.txt", text.toString()));
		Editor.menu("File", "Print");
		Editor.answer(null, "Print");
		Editor.waitFor(() -> Editor.showing(PrintManager.class) != null);
		PrintManager preview = Editor.showing(PrintManager.class);
		int pages = Editor.get(() -> Editor.find(preview, javax.swing.JTabbedPane.class).getTabCount());
		assertTrue(pages >= 2, "pages: " + pages);
		// the printer stand-in, CUPS with the cups-pdf queue, writes each job as a PDF
		File pdfs = new File(System.getProperty("user.home"), "PDF");
		int before = pdfs.exists() ? pdfs.list().length : 0;
		Editor.run(() -> {
			preview.print();
			preview.exit();
		});
		Editor.waitFor(() -> pdfs.exists() && pdfs.list().length > before);
		Editor.closeAll();
	}
}
