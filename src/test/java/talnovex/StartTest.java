/*
 * Covers starting with a file argument and handing files from a second start to a running instance
 * over a local port. The -oneinstance argument followed by a port number makes the editor keep a
 * lock file named after that port. sendToRunningInstance then passes paths to the running editor,
 * and requestClose ends the server so that later sends fail. The second test stands up a peer that
 * reads and closes without answering, and checks that such a peer counts as no running instance
 * and that its lock is removed.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The start with file arguments and the single-instance hand-over. */
class StartTest {

	@Test
	void fileArgumentOpensInATabAndASecondStartHandsItsFileOver() throws Exception {
		File first = File.createTempFile("first", ".txt");
		Files.writeString(first.toPath(), "Hello TalnoVex\n");
		File second = File.createTempFile("second", ".txt");
		Files.writeString(second.toPath(), "handed over\n");
		File third = File.createTempFile("third", ".txt");
		Files.writeString(third.toPath(), "handed over too\n");

		Editor.start("-oneinstance31999", first.getPath());
		assertEquals(1, Editor.tabs());
		assertEquals(first.getName(), Editor.title());
		assertEquals("Hello TalnoVex\n", Editor.text());
		assertTrue(new File("lock31999").exists());

		// a second start with the same port gives its files to the running editor and builds nothing
		assertTrue(SingleInstanceServer.sendToRunningInstance(new Vector<>(java.util.List.of(second.getPath(), third.getPath()))));
		Editor.waitFor(() -> Editor.tabs() == 3);
		assertEquals(second.getName(), Editor.get(() -> TalnoVex.editorTabs.getTabbedPane().getTitleAt(1)));
		assertEquals("handed over too\n", Editor.text());

		// After the server closes, a handover finds nobody listening and returns false.
		assertTrue(TalnoVex.getInstanceChecker().requestClose());
		assertFalse(SingleInstanceServer.sendToRunningInstance(new Vector<>(java.util.List.of(second.getPath()))));
	}

	@Test
	void aPeerThatClosesWithoutAnsweringIsNoRunningInstance() throws Exception {
		int port = SingleInstanceServer.port;
		boolean enabled = SingleInstanceServer.enabled;
		// The static port and enabled flags are pointed at this peer and restored in the finally
		// block.
		try (ServerSocket peer = new ServerSocket(31998, 2, InetAddress.getByName("localhost"))) {
			SingleInstanceServer.port = 31998;
			SingleInstanceServer.enabled = true;
			// The lock file makes the sender believe that an instance is running on that port.
			new File(TalnoVex.installPath + "lock31998").createNewFile();
			new Thread(() -> {
				// Accepts two connections, the handover and the close request, and reads each to
				// its end without writing a reply.
				for (int i = 0; i < 2; i++) {
					try (Socket client = peer.accept()) {
						client.getInputStream().readAllBytes();
					} catch (Exception e) {
					}
				}
			}).start();
			assertFalse(SingleInstanceServer.sendToRunningInstance(new Vector<>(java.util.List.of("x.txt"))));
			// A peer that gives no answer makes the handover fail, and the stale lock file is
			// deleted.
			assertFalse(new File(TalnoVex.installPath + "lock31998").exists());
			assertFalse(new SingleInstanceServer(null).requestClose());
		} finally {
			SingleInstanceServer.port = port;
			SingleInstanceServer.enabled = enabled;
		}
	}
}
