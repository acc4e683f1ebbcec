package talnovex.splashscreen;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * SplashScreen shows the SplashScreenIcon centred on the screen until close() is called.
 */
public class SplashScreen extends JWindow {

	/**
	 * @param filename name of the image resource
	 * @param version program-version as String
	 */
	public SplashScreen(String filename, String version) {
		getContentPane().add(new JLabel(new SplashScreenIcon(filename, version)));
		// pack sets the size first, so that setLocationRelativeTo(null) can centre the window.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void close() {
		setVisible(false);
		// dispose releases the window's native resources after hiding it.
		dispose();
	}
}
