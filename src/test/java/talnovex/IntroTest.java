/*
 * Starts the editor through main with no arguments on its own thread and follows start-up from the
 * splash screen through the intro animation to the start text. Main stays blocked while the
 * animation runs, so the test first polls until the frame is showing, then sends mouse moves until
 * main returns. Afterwards the start text must carry a splash icon at its first character that
 * undo cannot remove.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import talnovex.splashscreen.SplashScreen;
import talnovex.splashscreen.SplashScreenIcon;

/** The start without arguments, with the splash screen and the intro animation. */
class IntroTest {

	@Test
	void splashThenIntroThatEndsOnMouseMotionThenTheStartText() throws Exception {
		// Set before main starts so that start-up sees the bin folder as the class path.
		System.setProperty("java.class.path", new File("bin").getAbsolutePath());
		Thread main = new Thread(() -> TalnoVex.main(new String[0]));
		main.start();
		// the splash shows while the editor is built and is closed once the window is up
		boolean sawSplash = false;
		while (TalnoVex.getFrame() == null || !TalnoVex.getFrame().isShowing()) {
			// The splash may appear and close between two polls 10 ms apart, so any sighting is
			// kept by OR-ing into the flag.
			sawSplash |= Editor.showing(SplashScreen.class) != null;
			Thread.sleep(10);
		}
		assertTrue(sawSplash);
		Editor.waitFor(() -> Editor.showing(SplashScreen.class) == null);

		CanciJFrame frame = (CanciJFrame) TalnoVex.getFrame();
		Thread.sleep(500);
		assertTrue(main.isAlive(), "the animation runs until the mouse moves");
		// Up to 250 moves are sent, stopping early once main has returned after the animation
		// ended.
		for (int i = 0; i < 250 && main.isAlive(); i++) {
			Editor.run(() -> frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_MOVED,
					System.currentTimeMillis(), 0, 50, 50, 0, false)));
		}
		main.join(5000);
		assertFalse(main.isAlive());
		assertTrue(frame.stop);

		assertEquals("starttext.rtf", Editor.title());
		assertNotNull(Editor.get(() -> StyleConstants.getIcon(TalnoVex.editorTabs.getDocument().getCharacterElement(0).getAttributes())));
		assertTrue(Editor.get(() -> StyleConstants.getIcon(TalnoVex.editorTabs.getDocument().getCharacterElement(0).getAttributes())) instanceof SplashScreenIcon);
		// the inserted icon cannot be undone
		Editor.menu("Edit", "Undo");
		Editor.run(() -> { });
		assertTrue(Editor.get(() -> StyleConstants.getIcon(TalnoVex.editorTabs.getDocument().getCharacterElement(0).getAttributes())) instanceof SplashScreenIcon);
	}
}
