package talnovex;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.StyledDocument;

import talnovex.expand.TextReplacer;
import talnovex.highlight.ColoredHighlightPainter;
import talnovex.highlight.HighlightTask;

// =========================================================================
/**
 * Listens to document changes in order to start context-sensitive auto-completion tasks.
 */
public class DocumentChangeHandler implements DocumentListener {
	/** call a runnable within EventQueue to modify JTextPane*/
	public TextReplacer expander = new TextReplacer();
    /**
     * While disabled, no events schedule highlighting or expansion; bulk edits switch this off.
     */
    private boolean enabled = true;
    private Object highlightTag=null;
    private JTextPane highlightPane=null;
    /**
     * The bracket highlight survives one clearHighlight call and is removed on the following one.
     */
    private int ticksLeft = 1;

    /** enable/disable
     * @param enable boolean */
	public void setEnabled( boolean enable ) {
        enabled = enable;
    }

	/** gets invoked by adding a string to <b>doc</b>.<br>
	 * Finds a starting-tag that needs to be expanded and expands if found.
	 *
	 * @param ev DocumentEvent
	 */
	public void insertUpdate ( DocumentEvent ev ) {
        if (!enabled)
            return;

        TalnoVex.editorTabs.setModified( true );

		if( ev.getType() == DocumentEvent.EventType.INSERT ){

			int offset = ev.getOffset(), len = ev.getLength();
			// Expansion is only checked for single-character inserts, so pasting or loading a file
			// never expands text.
			if (len<=1) // only check change when typed a single letter, not on loading a whole file
				checkChange( offset+len-1 );
			scheduleChange( offset, len );

	        if (len==1){
	        	// a single char typed, check for a closing bracket to highlight
	        	highlightMatchingBracket( offset+len-1 );
	        }
		}
	}

	/** gets invoked by any attribute change like <i>highlighting</i>
	 * @param ev DocumentEvent*/
	public void changedUpdate ( DocumentEvent ev ) {
        if (!enabled)
            return;
        TalnoVex.editorTabs.setModified( true );
	}

	/** gets invoked by removing a string from <b>doc</b> to check if area now
	 * may have to get reformatted.
	 * @param ev DocumentEvent*/
	public void removeUpdate ( DocumentEvent ev ) {
        if (!enabled)
            return;
        TalnoVex.editorTabs.setModified( true );

        int offset = ev.getOffset(), len = ev.getLength();
		if (len < 0)
			JOptionPane.showMessageDialog( TalnoVex.getFrame(), "removeUpdate: length<0");

		scheduleChange( offset, len );
        if (len==1){
        	// a single char erased, check for a closing bracket to highlight
        	highlightMatchingBracket( offset-len );
        }
	}


	/** adds a new HighlightTask to the EventQueue after having started an undo-group
	 * @param offset int
	 * @param len int */
	public void scheduleChange( int offset, int len ) {
		if (!TalnoVex.editorTabs.getSyntaxHighlighter().hasSyntax( TalnoVex.editorTabs.getModeName() )){
			return;
		}
		// An undo group is begun before the highlight task is queued.
		TalnoVex.editorTabs.getUndoManager().beginGroup();
	    SwingUtilities.invokeLater(new HighlightTask(offset,len));
	}

	/** checks, if an auto-completion-task has to be started (e.g. expands HTML-tag <td> to <td></td> if a <td> is entered)
	 * and schedules the replacement.
	 * @param startPos int*/
	private void checkChange( int startPos ) {
		Vector v = null;
		try {
			v = TalnoVex.editorTabs.getContentExpander().findExpansion( TalnoVex.editorTabs.getModeName(), TalnoVex.editorTabs.getDocument(), startPos );
		} catch(BadLocationException ex) {
			System.err.println( "--> Error: checkChange");
			TalnoVex.editorTabs.reportException( ex );
		}
		if(v == null)
			return;

		expander.setTextPane( TalnoVex.editorTabs.getTextPane() );
		// The expansion vector holds start, selection length, replacement text and caret position
		// in that order.
		expander.setSelectionStart( ( ( Integer ) v.elementAt( 0 ) ).intValue() );
		expander.setSelectionLength( ( Integer ) v.elementAt( 1 ) );
		expander.setReplacementText( ( String ) v.elementAt( 2 ) );
		expander.setCaretPosition(( ( Integer ) v.elementAt( 3 ) ));
		// The replacement is deferred because a document must not be changed from within its own
		// listener.
		SwingUtilities.invokeLater( expander );
	}

	// highlights the range from the matching opening bracket to the closing bracket at pos
	private void highlightMatchingBracket( int pos ) {
		StyledDocument doc = TalnoVex.editorTabs.getDocument();
		if (pos<0 || pos>=doc.getLength() )
			return;
		clearHighlight();
		int p1=0;
        int closingBracketPos=pos;
        char chClosing = 'x';
        try {
            chClosing = doc.getText(pos, 1).charAt(0);
        } catch (BadLocationException ex) {
            TalnoVex.editorTabs.reportException( ex );
        }
        // Both bracket values start out equal; if the character is no bracket, they stay equal and
        // the method returns.
        int chStart=120, chEnd=120;
        if (chClosing == ')'){
            chStart = '(';
            chEnd = ')';
        } else
        if (chClosing == '}'){
            chStart = '{';
            chEnd = '}';
        } else
        if (chClosing == ']'){
            chStart = '[';
            chEnd = ']';
        }
        if (chStart==chEnd){
            return;
        }
    	String s = "";
    	try {
			s = doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			TalnoVex.editorTabs.reportException( ex );
		}
        if ( s.charAt(pos)==chEnd){
            int k=0, i=closingBracketPos-1;
            // k counts nested closing brackets; it goes negative on the matching opening bracket.
            while(i>=0 && k>=0){
                if (s.charAt(i)==chEnd) k++;
                if (s.charAt(i)==chStart) k--;
                i--;
            }
            if (k<0){ // found
                // the opening bracket is at i+1
                int openingBracketPos = i;
                highlightPane = TalnoVex.editorTabs.getTextPane();
                Highlighter h = highlightPane.getHighlighter();
                Highlighter.HighlightPainter painter;
                painter = new ColoredHighlightPainter( TalnoVex.editorTabs.getHighlightColor());
                try {
            		highlightTag = h.addHighlight( openingBracketPos+1, pos+1, painter );
            	} catch (BadLocationException ex) {
            		TalnoVex.editorTabs.reportException( ex );
            	}
                // Resets the countdown so the new highlight outlives the next clearHighlight call.
                ticksLeft = 1;
            }
        }
	}

	/** removes any previous highlighting*/
	public void clearHighlight() {
		if(highlightPane == null)
			return;
        ticksLeft--;
        if (ticksLeft<0){
            Highlighter h = highlightPane.getHighlighter();
            if (highlightTag != null)
            	h.removeHighlight( highlightTag );
            highlightPane = null;
            highlightTag = null;
        }
	}
}
