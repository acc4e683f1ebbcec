/*
 * Rewrites a status label with line, column, total line count and current line length on each
 * caret event in the active editor. Caret attributes are refreshed first and the document
 * listener's highlight is cleared last. setLabel must run before the first caret event, because
 * the label is written without a null check.
 */
package talnovex;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * CaretListener as used in PI-Edit
 *
 */
public class PosLabelCaretListener implements CaretListener {

	public JLabel label = null;

	public void setLabel(JLabel newLabel) {
		label = newLabel;
	}

	public void caretUpdate(CaretEvent e) {
		TalnoVex.editorTabs.updateCaretAttributes();
		updatePosLabel(e.getDot(), e.getMark());

		TalnoVex.editorTabs.getDocumentListener().clearHighlight();
	}

	/**
	 * calculates Line and column of caret position
	 */
	public void updatePosLabel(int dot, int mark) {
		StyledDocument doc = TalnoVex.editorTabs.getDocument();

		Element map = doc.getDefaultRootElement();
		int linesTotal = map.getElementCount();

		// Paragraph elements of the root are the lines, so the zero-based index gives the line
		// number and the element start gives the column base; dot 15 in a line starting at 10
		// yields column 6.
		int index = map.getElementIndex(dot);
		Element lineElem = map.getElement(index);

		int lineStartOffset = lineElem.getStartOffset();
		int lineEndOffset = lineElem.getEndOffset();

		int line = index + 1;
		int col = dot - lineStartOffset + 1;

		// consider tabulator
		try {
			String lineTextBeforeCaret = doc.getText(lineStartOffset, col - 1);
			boolean hasTabulators = lineTextBeforeCaret.indexOf('\t') >= 0;

			if (hasTabulators) {
				// The column is counted zero-based here so it can be compared against tab stops,
				// and the increment after the loop makes it one-based again.
				col = 0;

				// get current tab settings
				int[] tabStops = TalnoVex.editorTabs.getCurrentSession().tabStops;
				int currentTabStop = 0;

				// recalculate caret-col considering tabulator-stops
				for (int i = 0; i < lineTextBeforeCaret.length(); i++) {

					char c = lineTextBeforeCaret.charAt(i);

					// With tabStops {4,8} and text "ab\tc", the tab moves col from 2 to 4, 'c'
					// passes stop 4 and makes col 5, and the final increment gives column 6. Once
					// the last stop is passed, every remaining character counts as one column.
					if (col >= tabStops[currentTabStop]) {
						if (++currentTabStop >= tabStops.length) {
							col += lineTextBeforeCaret.length() - i;
							break;
						}
					}

					if (c == '\t') {
						col = tabStops[currentTabStop];
					} else {
						col++;
					}
				}

				col++;
			}
		} catch (BadLocationException e) {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(),
					"Error in MyCaretListener.updatePosLabel");
			TalnoVex.editorTabs.reportException(e);
		}

		// The last figure is the span of the line element, which includes its line terminator.
		label.setText(new StringBuffer("Zeile: ").append(line)
		        .append(" / Spalte: ").append(col).append("       #(")
		        .append(linesTotal).append("/").append(
		                lineEndOffset - lineStartOffset).append(")").toString());
	}
}
