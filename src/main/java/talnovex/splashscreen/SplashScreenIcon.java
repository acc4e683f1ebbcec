package talnovex.splashscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;

import talnovex.resources.ResourceLoader;

/**
 * SplashScreenIcon displays the versionnumber above the bottom border.
 */
public class SplashScreenIcon extends ImageIcon {

	private String version;

	/**
	 * @param filename name of the image resource
	 * @param version program-version as String
	 */
	public SplashScreenIcon(String filename, String version) {
		super(ResourceLoader.loadIcon(filename).getImage());
		this.version=version;
	}
	
	/**
	 * The super call draws the image first so the grey band and red frame are painted over its
	 * bottom 37 pixels.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		super.paintIcon(c,g,x,y);
		int w=this.getIconWidth();
		int h=this.getIconHeight();
		g.setColor(new Color(220,220,220));
		// The band is 37 pixels high and ends at the icon's bottom edge; the two text baselines at
		// h-20 and h-9 fall inside it.
		g.fillRect(x,y+h-37,w-1,37);
		g.setColor(new Color(200,0,0));
		g.drawRect(x+5,y+h-32,w-10,27);
		g.setFont(new Font("Serif",Font.BOLD,11));
		g.drawString("Version: "+version,x+15,y+h-20);
		g.drawString("Freeware (Copyright by J.Sample)",x+15,y+h-9);
	}
	
}
