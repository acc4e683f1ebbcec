package talnovex;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * The component of one editor tab: a text pane in a WrapPanel inside a JScrollPane. The pane gets
 * its own copy of the shared kit, so tabs do not share input attributes.
 */
public class StyledJTextPanel extends JPanel {

	private JTextPane textPane = new JTextPane();
	private WrapPanel wrapPanel = new WrapPanel (textPane, false);

	public StyledJTextPanel (RTFEditorKit rtfEditorKit) {
		super (new BorderLayout());
		// setEditorKit also gives the pane a new document from the kit, so text set on the pane
		// before this line would be lost.
		textPane.setEditorKit ((RTFEditorKit) rtfEditorKit.clone());
		// The scroll pane holds the WrapPanel, not the text pane, so the wrap setting governs the
		// width the text is laid out to.
		add (new JScrollPane (wrapPanel), BorderLayout.CENTER);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	/** switches the wrapping of the text at the panel's width */
	public void setLineWrap (boolean value) {
		wrapPanel.setWrap (value);
	}
}
