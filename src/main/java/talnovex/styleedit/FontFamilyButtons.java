package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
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
 * FontFamilyButtons contains buttons (SansSerif,Monospaced,Serif).
 * String families[] must be extended, if further families are 
 * provided on some systems...<br>
 * The background of a selected button is marked.
 */
public class FontFamilyButtons implements ActionListener {

	private Vector buttons;
	private String[] families = {"SansSerif","Monospaced","Serif"};
	private Insets margin = new Insets(0,0,0,0);
	Color selectedColor = new Color(255,220,220);
	boolean enabled = true;

	public FontFamilyButtons() {
		buttons = new Vector();
	}
	
	/**
	 * @param panel panel the buttons are added to.
	 */
	public void addButtons(Container panel) {
		JButton button;
		for(int i=0;i<families.length;i++) {
			button = new JButton(families[i]);
			button.setFont(new Font(families[i],Font.BOLD,12));
			button.setToolTipText("Font");
			button.addActionListener(this);
			button.setMargin(margin);
			panel.add(button);
			buttons.add(button);
		}
		((JButton)buttons.elementAt(1)).setBackground(selectedColor);	//Monospaced as default-background
		((JButton)buttons.elementAt(0)).setBackground(null);
	}
	
	public void actionPerformed (ActionEvent e) {
		TalnoVex.editorTabs.focusTextPane();
		Object o = e.getSource();
		if (o instanceof JButton) {
			JButton button = (JButton) o;
			int index=buttons.indexOf(button);
			if (index == -1)			//fatal error: must NOT happen
				JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (-1)");
			SimpleAttributeSet as = new SimpleAttributeSet();
			// As in the other handlers, an index of -1 gets past the dialog and then fails on the
			// array access.
			StyleConstants.setFontFamily(as,families[index]);
			TalnoVex.editorTabs.applyStyle(as,false);
		}
		else JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (no JButton)");
		refresh();
	}
	
	/**
	 * Paints backgrounds of JButtons by Caret fontFamily.
	 */
	public void refresh() {
		// Only an exact name match marks a button; families not in the list leave every button
		// unmarked.
		String font = StyleConstants.getFontFamily(TalnoVex.editorTabs.getCaretAttributes());
		for (int i=0;i<families.length;i++) {
			JButton button=(JButton)buttons.elementAt(i);
			if (!families[i].equals(font))
				button.setBackground(null);
			else
				button.setBackground(selectedColor);
		}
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
	 * Sets enabled-status of all Buttons in <code>FontFamilyButtons</code>.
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
