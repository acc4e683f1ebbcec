/*
 * An ImageIcon loaded from a file name that keeps that name and an extra-attribute string for
 * callers, and outlines itself in light red whenever it is painted.
 */
package talnovex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Icon that also remembers its file name and the extra attributes of its img tag.
 */
public class DocumentImage extends ImageIcon
{
	private String     filename;
	private String     extraAttributes;
	private int        width;
	private int        height;
	
	public DocumentImage(String filename,String extraAttributes,int width,int height)
	{
		super(filename);
		this.filename=filename;
		this.extraAttributes=extraAttributes;
		this.width=width;
		this.height=height;
	}

	public String getFilename()
	{
		return filename;
	}

	public String getExtraAttributes()
	{
		return extraAttributes;
	}

	public void paintIcon(Component c,Graphics g,int x,int y)
	{
		super.paintIcon(c,g,x,y);
		int w=this.getIconWidth();
		int h=this.getIconHeight();
		g.setColor(new Color(255,128,128));
		// Subtracting one keeps the outline inside the icon's width and height.
		g.drawRect(x,y,w-1,h-1);
	}
}
