package talnovex.highlight;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * HighlightPainter used for adding colored areas to the screen.
 *
 */
public class ColoredHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

	/**
	 * Creates a new ColoredHighlightPainter object.
	 *
	 * @param color the highlight color
	 */
	public ColoredHighlightPainter(Color color) {
		super(color);
	}
}//end class ColoredHighlightPainter
