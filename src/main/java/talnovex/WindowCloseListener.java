package talnovex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** window closing-listener that closes all FileSessions
 */
public class WindowCloseListener extends WindowAdapter {
	private EditorTabs window;

	/** default-ctor.
	 * @param window EditorTabs */
	public WindowCloseListener( EditorTabs window ) {
		this.window = window;
	}

	/** window closing event
	 * @param we WindowEvent*/
	public void windowClosing( WindowEvent we ) {
		// Sessions are closed before the single-instance server is told to stop and the process
		// exits.
		this.window.closeAllSessions();
		TalnoVex.getInstanceChecker().requestClose();
		System.exit(0);
	}
}
