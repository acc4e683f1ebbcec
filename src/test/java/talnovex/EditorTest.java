package talnovex;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the editor tests: one editor per test class, no tab open before each test. */
public abstract class EditorTest {

	@TempDir
	protected static File dir;

	@BeforeAll
	static void startEditor() throws Exception {
		Editor.start(new File(dir, "none").getPath());
	}

	@BeforeEach
	void noTabOpen() throws Exception {
		Editor.closeAll();
	}

	/** writes a file below the temporary folder, one byte a character as the editor reads it */
	protected static File write(String name, String content) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// ISO-8859-1 gives one byte per character below 256.
		Files.write(f.toPath(), content.getBytes("ISO-8859-1"));
		return f;
	}
}
