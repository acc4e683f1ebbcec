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
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.resources.ResourceLoader;

/**
 * FontStyleButtons contains buttons (Italic,Bold,Underline) with icons
 * in the same order as listed above. One of the following Strings 
 * represents a button function also: "Italic", "Bold", "Underline".
 * The background of a selected button is marked.
 */
public class FontStyleButtons implements ActionListener {

	private Vector buttons;
	/**
	 * Pairs of icon file and tooltip name; entry 2k is an icon and 2k+1 its name, so button k maps
	 * to names[2k+1].
	 */
	private final String names[] = {"italic.gif","Italic","bold.gif","Bold","underline.gif","Underline"};
	private final Insets margin = new Insets(0,0,0,0);
	Color selectedColor = new Color(255,220,220);
	boolean enabled = true;
	
	public FontStyleButtons() {
		buttons = new Vector();
	}
	
	public void addButtons(Container panel) {
		JButton button;
		// The loop advances i twice per pass through names[++i], so six entries yield three
		// buttons.
		for(int i=0;i<names.length;i++) {
			button = new JButton(ResourceLoader.loadIcon(names[i]));
			button.addActionListener(this);
			button.setToolTipText(names[++i]);
			button.setMargin(margin);
			panel.add(button);
			buttons.add(button);
		}
	}
	
	public void actionPerformed (ActionEvent e) {
		TalnoVex.editorTabs.focusTextPane();
		String buttonName="";
		Object o = e.getSource();
		if (o instanceof JButton) {
			JButton button = (JButton) o;
			int index=buttons.indexOf(button);
			// The dialog does not stop execution; an index of -1 becomes -2 and names[-1] then
			// throws.
			if (index == -1)
				JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (-1)");
			// Converts the button index into its pair offset, e.g. button 1 (Bold) maps to
			// names[2], the name then being names[3].
			index*=2;
			AttributeSet as = TalnoVex.editorTabs.getCaretAttributes();
			SimpleAttributeSet newSet = new SimpleAttributeSet();
			buttonName=names[index+1];
			// Each style is toggled relative to the caret attributes, so only the changed
			// attribute is put in newSet.
			if (buttonName.equals("Italic"))
				StyleConstants.setItalic(newSet,!StyleConstants.isItalic(as));
			else if (buttonName.equals("Bold"))
				StyleConstants.setBold(newSet,!StyleConstants.isBold(as));
			else if (buttonName.equals("Underline"))
				StyleConstants.setUnderline(newSet,!StyleConstants.isUnderline(as));
			TalnoVex.editorTabs.applyStyle(newSet,false);
		}
		else JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (no JButton)");
		refresh();
	}
	
	/**
	 * Paints backgrounds of JButtons, refer to Caret-AttributeSet.
	 *
	 */
	public void refresh() {
		AttributeSet as = TalnoVex.editorTabs.getCaretAttributes();
		// The button order is fixed as Italic, Bold, Underline, matching the order of names.
		if (!StyleConstants.isItalic(as))
			((JButton)buttons.elementAt(0)).setBackground(null);
		else
			((JButton)buttons.elementAt(0)).setBackground(selectedColor);
		if (!StyleConstants.isBold(as))
			((JButton)buttons.elementAt(1)).setBackground(null);
		else
			((JButton)buttons.elementAt(1)).setBackground(selectedColor);
		if (!StyleConstants.isUnderline(as))
			((JButton)buttons.elementAt(2)).setBackground(null);
		else
			((JButton)buttons.elementAt(2)).setBackground(selectedColor);
		// Outside RTF or Twin mode the enabled state is left untouched here and is set only by
		// updateEnabled.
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
	 * Sets enabled-status of all Buttons in <code>FontStyleButtons</code>.
	 * Is called in <code>refresh()</code> or <code>updateEnabled()</code>. 
	 * @param enabled true if buttons enabled.
	 */
	public void setButtonsEnabled(boolean enabled) {
		// The stored flag skips repeat updates, so it must stay in step with the real button
		// states.
		if (enabled==this.enabled) return;
		this.enabled=enabled;
		Enumeration e = buttons.elements();
		while (e.hasMoreElements())
			((JButton)e.nextElement()).setEnabled(enabled);
	}
	
}
