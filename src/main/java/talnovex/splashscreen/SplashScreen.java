package talnovex.splashscreen;

import java.awt.Dimension;
import java.awt.Toolkit;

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
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
