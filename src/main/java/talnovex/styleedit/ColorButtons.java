package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.command.CommandInterpreter;

/**
 * ColorButtons offer immediate access to a set of Color-Buttons.
 * Each button represents a specific color,
 * the value of each component is defined by colorValues[]. 
 * <br>Mouse-actions:<br>
 * <li>left mouse button: set current color to JButton-color
 * <li>left mouse button + CTRL: execute command "COLORBUTTON index CHOOSER" to set buttons' color
 * <li>right mouse button: set button to current color (with even red value)
 */
public class ColorButtons implements MouseListener {

	private Vector buttons;
	/**
	 * Red, green and blue triples, giving one button per three values, so seven buttons in all.
	 */
	private final int[] colorValues = {
			0,0,0,
			180,0,0,
			180,180,0,
			0,180,0,
			0,180,180,
			0,0,180,
			180,0,180
	};
	private final int threshold = 180;
	private Insets margin = new Insets(0,0,0,0);
	Color selectedColor = new Color(255,220,220);
	boolean enabled = true;
	
	public ColorButtons() {
		buttons = new Vector();
	}
	
	public void addButtons(Container panel) {
		int r,g,b;
		Color color;
		JButton button;
		// i moves ahead three places each pass, through two pre-increments and the loop step.
		for(int i=0;i<colorValues.length;i++) {
			r=colorValues[i];
			g=colorValues[++i];
			b=colorValues[++i];
			color = new Color(r,g,b);
			button = new JButton(new ColorBoxIcon(color));
			// Disabled buttons show a grey box whatever their colour.
			button.setDisabledIcon(new ColorBoxIcon(new Color(100,100,100)));
			button.addMouseListener(this);
			button.setToolTipText(r+" "+g+" "+b);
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
			// CTRL plus left click must be tested first, because the plain left click branch would
			// also match.
			if (e.getButton()==MouseEvent.BUTTON1 && e.isControlDown())		//left button + CTRL
				new CommandInterpreter(TalnoVex.editorTabs).execute("COLORBUTTON "+index+" CHOOSER");	//==modify button
			else if (e.getButton()==MouseEvent.BUTTON1) {					//left button
				Color c=((ColorBoxIcon)button.getIcon()).getColor();
				SimpleAttributeSet as = new SimpleAttributeSet();
				StyleConstants.setForeground(as,c);
				TalnoVex.editorTabs.applyStyle(as,false);
				TalnoVex.editorTabs.resetCaretAttributes();
			}
			else if (e.getClickCount()==1 && e.getButton()==MouseEvent.BUTTON3) {	//right button single click
				Color color=StyleConstants.getForeground(TalnoVex.editorTabs.getCaretAttributes());
				int r=color.getRed();
				int g=color.getGreen();
				int b=color.getBlue();
				// An odd red value is lowered by one, e.g. 181 becomes 180, so the stored button
				// colour has an even red value.
				if (r%2==1) r--;		//mask RTF-2 bit code
				new CommandInterpreter(TalnoVex.editorTabs).execute("COLORBUTTON "+index+" "+r+" "+g+" "+b);	//==modify button by docs color
			}
		}
		else JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed (no JButton)");
		refreshBackgrounds();
	}
	
	/**
	 * WARNING: colorValues[] does not get modified!
	 * @param button index-value of button to modify
	 * @param newColor new color-value for button 
	 */
	public void setColor(int button, Color newColor) {
		if (button < 0 || button>=buttons.size()) {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Index out of Range: "+button);
			return;
		}
		JButton but=(JButton)buttons.elementAt(button);
		((ColorBoxIcon)but.getIcon()).setColor(newColor);
		but.setToolTipText(newColor.getRed() +" "+ newColor.getGreen() +" "+ newColor.getBlue());
		TalnoVex.getFrame().repaint();
	}
	
	public Color getColor(int button) {
		if (button < 0 || button>=buttons.size()) {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Index out of Range: "+button);
			// Returns null for a bad index, after the dialog has been shown.
			return null;
		}
		return ((ColorBoxIcon)((JButton)buttons.elementAt(button)).getIcon()).getColor();
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Paints backgrounds of JButtons, refer to Caret-AttributeSet.
	 * Searches through ColorButtons for textpaneColor.
	 */
	public void refreshBackgrounds() {
		// Matching is exact on RGB, so text with an odd red value matches no even-red button
		// colour.
		Color color=StyleConstants.getForeground(TalnoVex.editorTabs.getCaretAttributes());
		int r=color.getRed();
		int g=color.getGreen();
		int b=color.getBlue();
		for (int i=0;i<buttons.size();i++) {			//search for current color in other colors
			JButton button=(JButton)buttons.elementAt(i);
			Color buttonColor=((ColorBoxIcon)button.getIcon()).getColor();
			if (buttonColor.getRed()==r && buttonColor.getGreen()==g && buttonColor.getBlue()==b)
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
	 * Sets enabled-status of all Buttons in <code>ColorButtons</code>.
	 * Is called in <code>refresh()</code>. 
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
