package talnovex.clipboard;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.DocumentImage;
import talnovex.TalnoVex;

/**
 * Internal clipboard which can store styled(attributes) text. Allows
 * copy/paste actions with attributes.
 * 
 * <pre>
 *  EXAMPLE
 *  1. copy(doc, 0, 10)
 *  This copies 10 characters starting from index 0
 *  2. paste(doc, 2)
 *  This pastes the contents of the StyleClipboard at index 2
 *  </pre>
 */
public class StyleClipboard {

	private Vector attributes; //of SimpleAttributeSet

	private Vector lengths; //of Integer

	private String text; //internally used String as clipboard

	public StyleClipboard() {
		text = "";
		attributes = new Vector();
		lengths = new Vector();
	}

	public StyleClipboard(String text) {
		this.text = text;
		attributes = new Vector();
		lengths = new Vector();
		attributes.add(new SimpleAttributeSet());
		lengths.add(new Integer(text.length()));
	}

	/**
	 * creates the internal text and Vector of SimpleAttributeSets with
	 * associated sizes from the specified StyledDocument between
	 * <code>startOffset</code> and <code>endOffset</code>.
	 */
	public void copy(StyledDocument doc, int startOffset, int endOffset) {
		// From here on startOffset <= endOffset holds, so extent is never negative.
		if (startOffset > endOffset) {
			int swap = startOffset;
			startOffset = endOffset;
			endOffset = swap;
		}

		try {
			text = doc.getText(startOffset, endOffset - startOffset);
		} catch (BadLocationException e) {
			reportError("StyleClipboard.get: Exception", e);
		}

		// An empty copy leaves no attribute runs behind either.
		attributes = new Vector();
		lengths = new Vector();
		if (text == null || text.equals("")) {
			text = "";
			return;
		}

		int extent = endOffset - startOffset;

		int offset = 0;
		SimpleAttributeSet a;
		// This splits the range into runs of equal attributes, e.g. 3 bold then 2 plain chars give
		// attributes [bold, plain] and lengths [3, 2], which sum to extent.
		while (offset < extent) {
			a = new SimpleAttributeSet(doc.getCharacterElement(
			        offset + startOffset).getAttributes());
			int i = offset;
			SimpleAttributeSet b;
			do {
				// The run is extended while the next character has attributes equal to the run's
				// first; it stops at extent, so no run crosses the copied range.
				b = new SimpleAttributeSet(doc.getCharacterElement(
				        ++i + startOffset).getAttributes());
			} while ((i < extent) && b.isEqual(a));

			attributes.add(a);
			lengths.add(new Integer(i - offset));
			offset = i;
		}
	}

	/**
	 * insert string and attributes at specified index location into the
	 * StyledDocument.
	 */
	public void paste(StyledDocument doc, int offset) {
		insertStyled(doc, offset, false);
	}

	/**
	 * like 'paste', but only the icons are applied, no other attributes.
	 */
	public void pasteWithIcons(StyledDocument doc, int offset) {
		insertStyled(doc, offset, true);
	}

	public void insertStyled(StyledDocument doc, int offset,
	        boolean iconsOnly) {
		try {
			// The text goes in unstyled first; the stored runs are then applied over it in order,
			// starting at offset.
			doc.insertString(offset, text, null);
		} catch (BadLocationException e) {
			reportError("StyleClipboard.put: Exception", e);
			return;
		}

		int length = attributes.size();

		for (int i = 0; i < length; i++) {
			SimpleAttributeSet a = (SimpleAttributeSet) attributes.elementAt(i);

			int l = ((Integer) lengths.elementAt(i)).intValue();

			if (!iconsOnly) {
				doc.setCharacterAttributes(offset, l, a, true);
			}

			Object img = a
			        .getAttribute(StyleConstants.CharacterConstants.IconAttribute);
			if (img != null) {
				if (img instanceof DocumentImage) {
					if (iconsOnly) {
						SimpleAttributeSet attrs = new SimpleAttributeSet();
						StyleConstants.setIcon(attrs, (DocumentImage) img);
						doc.setCharacterAttributes(offset, l, attrs, true);
					}

					try {
						// For each character of an icon run, a space is inserted right after it
						// and removed at once; the document text is the same afterwards.
						for (int j = 0; j < l; j++) {
							doc.insertString(offset + j + 1, " ", null);
							doc.remove(offset + j + 1, 1);
						}
					} catch (BadLocationException e) {
						reportError("StyleClipboard.put[image]: Exception", e);
						return;
					}
				}
			}

			// Runs are consecutive, so each one starts where the previous one ended.
			offset += l;
		}
	}

	/** 
	 * @return the stored text 
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param offset given position in text
	 * @return corresponding style at the given character position 
	 */
	public SimpleAttributeSet getAttributeAt(int offset) {
		int i;
		int p0 = 0;
		int length = attributes.size();

		SimpleAttributeSet a = null;
		// Lengths are summed until the running total passes offset; an offset past the end returns
		// the last run's style.
		for (i = 0; i < length; i++) {
			a = (SimpleAttributeSet) attributes.elementAt(i);
			p0 += ((Integer) lengths.elementAt(i)).intValue();

			if (offset < p0) {
				break;
			}
		}
		return a;
	}

	/** Error-Reporting in a Popup Window*/
	private void reportError(String msg, Exception e) {

		JOptionPane.showMessageDialog(TalnoVex.getFrame(),
		        new StringBuffer("Exception in SpeechExpand.").append(msg)
		                .toString());
		e.printStackTrace();
	}
}
