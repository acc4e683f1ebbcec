/*
 * Keeps ten named text-style presets as buttons: a right click stores the caret's current
 * attributes under a name the user types, and a left click applies the stored set to the editor.
 * addButtons must run before the other methods, since it creates the button list and the parallel
 * patterns array that share each index. refreshBackgrounds marks each button whose preset equals
 * the caret attributes, and refresh enables the row only while a file is open in RTF or Twin mode.
 */
package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import talnovex.EditorTabs;
import talnovex.TalnoVex;

/**
 * PatternButtons offer immediate access to a set of Pattern-Buttons.
 * Each button represents a pattern, i.e. a "scheme" for font-settings
 * like size, style, color etc.
 */
public class PatternButtons implements MouseListener {

	private Vector buttons;
	/**
	 * Same length and index order as buttons; a null slot means that button has no preset yet, so
	 * left clicks on it do nothing.
	 */
	private SimpleAttributeSet[] patterns;
	private Insets margin = new Insets(1,1,1,1);
	Color selectedColor = new Color(255,220,220);
	boolean enabled = true;
	
	public PatternButtons() {
		buttons = new Vector();
	}
	
	public void addButtons(Container panel) {
		// Ten slots are fixed here, and patterns is replaced on each call, which drops every
		// stored preset.
		int size=10;
		patterns=new SimpleAttributeSet[size];
		JButton button;
		for(int i=0;i<size;i++) {
			button = new JButton("Text"+i);
			button.addMouseListener(this);
			button.setToolTipText("empty");
			button.setMargin(margin);
			panel.add(button);
			buttons.add(button);
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		TalnoVex.editorTabs.focusTextPane();
		Object o = e.getSource();
		if (o instanceof JButton) {
			JButton button = (JButton) o;
			// Button disabled?
			if (!button.isEnabled()) 
				return;
			int index=buttons.indexOf(button);
			if (e.getButton()==MouseEvent.BUTTON1) {		//left button -> set pattern
				SimpleAttributeSet as=patterns[index];
				// This early return also skips refreshBackgrounds below.
				if (as==null) return;
				TalnoVex.editorTabs.applyStyle(as,true);
				TalnoVex.editorTabs.resetCaretAttributes();
			}
			else if (e.getClickCount()==1 && e.getButton()==MouseEvent.BUTTON3) {	//right button single click: modify pattern
				AttributeSet as=TalnoVex.editorTabs.getCaretAttributes();
				// Copies the caret attributes so the stored preset is its own set, not the
				// caret's.
				SimpleAttributeSet newSet = new SimpleAttributeSet(as);
				// Presets hold only text attributes; an embedded image attribute refuses the
				// capture.
				if (newSet.getAttribute(StyleConstants.CharacterConstants.IconAttribute)!=null) {
					JOptionPane.showMessageDialog(TalnoVex.getFrame(),"Pictures are not allowed in Patterns\n\nNothing done...");
					return;
				}
				String answer=JOptionPane.showInputDialog(TalnoVex.getFrame(),"Enter name for Pattern:",button.getText());
				// Null means the dialog was cancelled; an empty string is still accepted as the
				// name.
				if (answer==null) return;	//cancel
				setPattern(answer,index,newSet);
			}
		}
		else JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (no JButton)");
		refreshBackgrounds();
	}
	
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	
	public void setPattern(String name, int index, SimpleAttributeSet as) {
		if (index < 0 || index>=buttons.size()) {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Index out of Range: "+index);
			return;
		}
		JButton button = (JButton)buttons.elementAt(index);
		patterns[index]=as;
		// generate ToolTip:
		String tooltip = StyleConstants.getFontFamily(as);
		tooltip+=" ";
		tooltip+=StyleConstants.getFontSize(as);
		int style=Font.PLAIN;
		if (StyleConstants.isItalic(as)) {
			tooltip+=" italic";
			style|=Font.ITALIC;
		}
		if (StyleConstants.isBold(as)) {
			tooltip+=" bold";
			style|=Font.BOLD;			
		}
		// Underline shows only in the tooltip, since a Font style has no underline flag.
		if (StyleConstants.isUnderline(as)) {
			tooltip+=" underline";
		}
		// The button text previews the preset in its own font and color.
		button.setFont(new Font(StyleConstants.getFontFamily(as), style, StyleConstants.getFontSize(as)));
		button.setForeground(StyleConstants.getForeground(as));
		button.setText(name);
		button.setToolTipText(tooltip);
	}
	
	
	/**
	 * Paints backgrounds of JButtons, refer to Caret-AttributeSet.
	 *
	 */
	public void refreshBackgrounds() {
		AttributeSet as=TalnoVex.editorTabs.getCaretAttributes();
		for (int i=0;i<buttons.size();i++) {			//search for a pattern identical to AttributeSet
			JButton button=(JButton)buttons.elementAt(i);
			// isEqual needs the same attributes with the same values, so a caret set with any
			// extra attribute leaves the button unmarked.
			if (patterns[i]!=null && as.isEqual(patterns[i]))
				button.setBackground(selectedColor);
			else
				button.setBackground(null);
		}
	}
	
	/**
	 * Enables the buttons only if a file is open in RTF- or Twin-mode.
	 */
	public void refresh() {
		boolean fileOpen = (EditorTabs.currentIndex >= 0);
		setButtonsEnabled(fileOpen && TalnoVex.editorTabs.isRtfOrTwinMode());
	}
	
	/**
	 * Sets enabled-status of all Buttons in <code>PatternButtons</code>.
	 * Is called in <code>refresh()</code>. 
	 * @param enabled true if buttons enabled.
	 */
	public void setButtonsEnabled(boolean enabled) {
		// Unchanged states return at once; the field starts true to match new buttons, which are
		// enabled.
		if (enabled==this.enabled) return;
		this.enabled=enabled;
		Enumeration e = buttons.elements();
		while (e.hasMoreElements())
			((JButton)e.nextElement()).setEnabled(enabled);
	}
	
}
