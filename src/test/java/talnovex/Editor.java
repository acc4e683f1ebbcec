package talnovex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the editor as main does and drives it from the test thread; answers the
 * dialogs that its actions open.
 */
public class Editor {

	/** starts the editor with main's arguments, the repository root as install folder */
	public static void start(String... args) throws Exception {
		System.setProperty("java.class.path", new File("bin").getAbsolutePath());
		String[] all = new String[args.length + 2];
		all[0] = "-nocanci";
		all[1] = "-nss";
		System.arraycopy(args, 0, all, 2, args.length);
		TalnoVex.main(all);
		// Waits until the frame shows, at most as long as waitFor allows.
		waitFor(() -> TalnoVex.getFrame() != null && TalnoVex.getFrame().isShowing());
	}

	/** runs on the event thread and returns its result */
	public static <T> T get(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// The exception is caught here and rethrown on the test thread, so it fails the test with
		// its own type and not wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	public static void run(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/** starts a task that opens a dialog, without waiting for it */
	public static void later(Runnable task) {
		// Returns at once; invokeAndWait would block until a modal dialog closes.
		SwingUtilities.invokeLater(task);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms for up to 15 seconds; the condition runs on the test thread.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	public static String text() throws Exception {
		return get(() -> TalnoVex.editorTabs.getDocument().getText(0, TalnoVex.editorTabs.getDocument().getLength()));
	}

	public static JTextPane pane() throws Exception {
		return get(() -> TalnoVex.editorTabs.getTextPane());
	}

	/** the first showing window of the given type, or null */
	public static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) return type.cast(w);
		}
		return null;
	}

	private static JDialog showingDialog() {
		return showing(JDialog.class);
	}

	/**
	 * Waits for the next dialog, types input into its text field (if input is not null) and
	 * presses the button with the given label. Returns the dialog's message and field texts.
	 */
	public static String answer(String input, String button) throws Exception {
		waitFor(() -> showingDialog() != null);
		JDialog dialog = showingDialog();
		return get(() -> {
			StringBuilder texts = new StringBuilder();
			// The texts are read before a button press closes the dialog.
			collect(dialog.getContentPane(), texts);
			JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
			if (chooser != null) {
				if (input != null) chooser.setSelectedFile(new File(input));
				// A multi-selection chooser reads getSelectedFiles, so that is set as well.
				if (input != null && chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(new File[] {new File(input)});
				// Every label except Cancel approves the chooser.
				if (button.equals("Cancel")) chooser.cancelSelection(); else chooser.approveSelection();
				return texts.toString();
			}
			if (input != null) setFields(dialog.getContentPane(), input);
			if (dialog.isShowing()) press(dialog.getContentPane(), button);
			return texts.toString();
		});
	}

	/** waits for the next dialog and returns its part of the given type */
	public static <T> T dialogPart(Class<T> type) throws Exception {
		// Also waits for the part, since the dialog may show before it holds that part.
		waitFor(() -> showingDialog() != null && find(showingDialog().getContentPane(), type) != null);
		return find(showingDialog().getContentPane(), type);
	}

	/** presses OK on the next dialog and returns its texts */
	public static String ok() throws Exception {
		return answer(null, "OK");
	}

	/** the container and all components below it, each before its children */
	private static java.util.List<Component> components(Container c) {
		java.util.List<Component> all = new java.util.ArrayList<>();
		all.add(c);
		for (Component child : c.getComponents()) {
			// Every Swing component is a Container, so nearly all of them are searched
			// recursively; the parent comes before its children.
			if (child instanceof Container) all.addAll(components((Container) child));
			else all.add(child);
		}
		return all;
	}

	private static void collect(Container c, StringBuilder texts) {
		for (Component child : components(c)) {
			if (child instanceof JOptionPane) texts.append(((JOptionPane) child).getMessage()).append('\n');
			if (child instanceof JTextComponent) texts.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof javax.swing.JLabel) texts.append(((javax.swing.JLabel) child).getText()).append('\n');
		}
	}

	private static void setFields(Container c, String input) {
		for (Component child : components(c)) {
			if (child instanceof javax.swing.JTextField) ((javax.swing.JTextField) child).setText(input);
		}
	}

	/** clicks a menu item of the menu bar, without waiting for the dialogs it opens */
	public static void menu(String menu, String item) throws Exception {
		javax.swing.JMenuBar bar = get(() -> TalnoVex.getFrame().getJMenuBar());
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (!bar.getMenu(i).getText().equals(menu)) continue;
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				// Only direct items of the menu are searched; separators are no buttons and are
				// skipped.
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(item)) {
					later(((AbstractButton) c)::doClick);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** clicks the toolbar button with the given tool tip, without waiting for its dialogs */
	public static void button(String toolTip) throws Exception {
		AbstractButton found = get(() -> withToolTip(TalnoVex.getFrame().getContentPane(), toolTip));
		if (found == null) throw new AssertionError("no button " + toolTip);
		later(found::doClick);
	}

	public static AbstractButton withToolTip(Container c, String toolTip) {
		for (Component child : components(c)) {
			// The first match in that order wins.
			if (child instanceof AbstractButton && toolTip.equals(((AbstractButton) child).getToolTipText())) return (AbstractButton) child;
		}
		return null;
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component child : components(c)) {
			if (type.isInstance(child)) return type.cast(child);
		}
		return null;
	}

	private static void press(Container c, String label) {
		for (Component child : components(c)) {
			// Only the first button with the label is pressed.
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
				return;
			}
		}
	}

	public static int tabs() throws Exception {
		return get(() -> TalnoVex.editorTabs.getSessions().size());
	}

	public static String title() throws Exception {
		return get(() -> TalnoVex.editorTabs.getTabbedPane().getTitleAt(EditorTabs.currentIndex));
	}

	public static void open(File f) throws Exception {
		run(() -> TalnoVex.fileToolBar.openFile(f));
	}

	public static void type(String text) throws Exception {
		run(() -> TalnoVex.editorTabs.getTextPane().replaceSelection(text));
	}

	public static void closeAll() throws Exception {
		while (tabs() > 0) {
			// Read before Close, because a modified tab asks whether to save, which is answered
			// with No.
			boolean modified = get(() -> TalnoVex.editorTabs.isModified());
			menu("File", "Close");
			if (modified) answer(null, "No");
			// Waits until the close has been handled before the tabs are counted again.
			run(() -> { });
		}
	}
}
