package talnovex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** window closing-listener that closes all FileSessions
 */
public class WindowCloseListener extends WindowAdapter {
	private EditorTabs editorTabs;

	/** default-ctor.
	 * @param editorTabs EditorTabs */
	public WindowCloseListener( EditorTabs editorTabs ) {
		this.editorTabs = editorTabs;
	}

	/** window closing event
	 * @param we WindowEvent*/
	public void windowClosing( WindowEvent we ) {
		// Sessions are closed before the single-instance server is told to stop and the process
		// exits.
		this.editorTabs.closeAllSessions();
		TalnoVex.getInstanceChecker().requestClose();
		System.exit(0);
	}
}
