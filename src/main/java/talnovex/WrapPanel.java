package talnovex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;

// =========================================================================
/**
 * displays a TextPane to support wrapping at the TextPane's width (only if word
 * wrap is enabled)
 */
public class WrapPanel extends JPanel {
    /**
     * Starts true, but each constructor call overwrites it with its wrap argument.
     */
    private boolean wrap = true;

    /** default-ctor.
     * @param tp JTextPane
     * @param wrap boolean initial wrap-state*/
    public WrapPanel ( JTextPane tp, boolean wrap ) {
        super( new BorderLayout() );
        this.wrap = wrap;
        add( tp, BorderLayout.CENTER );
    }

    /** Overridden so that the pane is only as wide as this JPanel when
     * word-wrapping is turned on.
     * @return Dimension*/
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        // A preferred width of 1 lets the layout stretch the panel only to the viewport width, so
        // the text pane wraps instead of growing wider.
        if (wrap)
            pref.width = 1;
        return pref;
    }

    /** Change the wrapping behaviour of this TextPane and revalidate the
     * parent container.
     * @param wrap  If the value is true, the text will be displayed
     *              in a wrap manner.*/
    public void setWrap( boolean wrap ) {
        this.wrap = wrap;
        Container parent = getParent();
        if (parent == null){
            return;
        }
        // Invalidating then validating the parent makes the new preferred width take effect;
        // without a parent there is nothing to re-lay out yet.
        parent.invalidate();
        parent.validate();
    }

    public boolean getWrap() {
        return this.wrap;
    }
}
