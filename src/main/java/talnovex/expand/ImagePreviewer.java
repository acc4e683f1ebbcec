package talnovex.expand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
	Loads a preview for an image that was passed to loadPreview()
*/
final class ImagePreviewer extends JLabel {
	private int orgWidth  = 0;
	private int orgHeight = 0;

	/**
	 * Scales the image to the label's current inner size; before the label is laid out that size
	 * can be zero or negative, and then -1 keeps the image's own size.
	 */
	public void loadPreview(File imgFile) {
		Dimension  previewSize = getSize();
		Insets     previewBorder = getInsets();
		ImageIcon  ii = new ImageIcon(imgFile.getPath());
		// The original size is kept so paint can show it; the icon itself holds only the scaled
		// copy.
		orgWidth  = ii.getIconWidth();
		orgHeight = ii.getIconHeight();
		int width  = previewSize.width - previewBorder.left - previewBorder.right;
		int height = previewSize.height - previewBorder.top - previewBorder.bottom;
		ImageIcon scaledIcon = new ImageIcon(ii.getImage().getScaledInstance(
			width > 0 ? width : -1,
			height > 0 ? height : -1,
			Image.SCALE_SMOOTH));
		setIcon(scaledIcon);
	}

	/**
	 * Draws the original size twice, black offset by one pixel under light red, giving a shadowed
	 * label such as "640x480".
	 */
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(new Font("Serif", Font.BOLD, 14));
		g.setColor(new Color(  0,  0,  0));
		g.drawString(new StringBuffer().append(orgWidth).append('x').append(orgHeight).toString(), 6, 16);
		g.setColor(new Color(255,200,200));   // lightred
		g.drawString(new StringBuffer().append(orgWidth).append('x').append(orgHeight).toString(), 5, 15);
	}
}
