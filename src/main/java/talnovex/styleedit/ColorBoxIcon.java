/*
 * Draws a 20-by-20 icon as a 16-pixel square in a changeable color, inset two pixels on each side,
 * with no image behind it.
 */
package talnovex.styleedit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class ColorBoxIcon extends ImageIcon {

	private Color color;
	
	public ColorBoxIcon(Color color) {
		super();
		this.color=color;
	}
	
	public Color getColor() {
		return this.color;
	}
	
	public void setColor(Color color) {
		this.color=color;
	}
	
	public int getIconHeight() {
		return 20;
	}
	
	public int getIconWidth() {
		return 20;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x+2,y+2,16,16);
	}
	
}
