package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import talnovex.EditorTabs;
import talnovex.TalnoVex;

/**
 * FontSizeButtons contains buttons (8-48) with String names filled
 * in the same order as listed above. 
 * <br>The background of a selected button is marked.
 */
public class FontSizeButtons implements ActionListener {

	private Vector buttons;
	/**
	 * Buttons appear in this order; an index into buttons is also an index into sizes.
	 */
	private int sizes[] = {8,9,10,11,12,14,16,18,24,36,48};
	private Insets margin = new Insets(0,0,0,0);
	Color selectedColor = new Color(255,220,220);
	boolean enabled = true;
	
	public FontSizeButtons() {
		buttons = new Vector();
	}
	
	/**
	 * @param panel panel the buttons are added to.
	 */
	public void addButtons(Container panel) {
		JButton button; 
		for(int i=0;i<sizes.length;i++) {
			button = new JButton(sizes[i]+"");
			button.setToolTipText("Font-Size "+sizes[i]);
			button.addActionListener(this);
			button.setMargin(margin);
			panel.add(button);
			buttons.add(button);
		}
	}
	
	public void actionPerformed (ActionEvent e) {
		TalnoVex.editorTabs.focusTextPane();
		Object o = e.getSource();
		if (o instanceof JButton) {
			JButton button = (JButton) o;
			int index=buttons.indexOf(button);
			// The dialog does not return, so sizes[-1] would throw next.
			if (index == -1)			//must NOT happen
				JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (-1)");
			SimpleAttributeSet as = new SimpleAttributeSet();
			StyleConstants.setFontSize(as,sizes[index]);
			TalnoVex.editorTabs.applyStyle(as,false);
		}
		else JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (no JButton)");
		refresh();
	}
	
	/**
	 * Paints backgrounds of JButtons, refer to Caret-AttributeSet.
	 *
	 */
	public void refresh() {
		// Sizes not in the list, such as 13, leave every button unmarked.
		int size = StyleConstants.getFontSize(TalnoVex.editorTabs.getCaretAttributes());
		for (int i=0;i<sizes.length;i++) {
			JButton button=(JButton)buttons.elementAt(i);
			if (sizes[i]!=size) 
				button.setBackground(null);
			else
				button.setBackground(selectedColor);
		}
		// Inside RTF or Twin mode, text with an odd red value disables the buttons.
		if (TalnoVex.editorTabs.isRtfOrTwinMode()) {
			setButtonsEnabled(!TalnoVex.editorTabs.hasOddRedText());
		}
	}
	
	/**
	 * Enables the buttons only if a file is open in RTF- or Twin-mode.
	 */
	public void updateEnabled() {
		boolean fileOpen = (EditorTabs.currentIndex >= 0);
		setButtonsEnabled(fileOpen && TalnoVex.editorTabs.isRtfOrTwinMode());
	}
	
	/**
	 * Sets enabled-status of all Buttons in <code>FontSizeButtons</code>.
	 * Is called in <code>refresh()</code> or <code>updateEnabled()</code>. 
	 * @param enabled true if buttons enabled.
	 */
	public void setButtonsEnabled(boolean enabled) {
		if (enabled==this.enabled) return;
		this.enabled=enabled;
		Enumeration e = buttons.elements();
		while (e.hasMoreElements())
			((JButton)e.nextElement()).setEnabled(enabled);
	}
	
}
