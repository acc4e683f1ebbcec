/*
 * Counts down the frame's shared counter on every dispatched AWT event, and sets the frame's stop
 * flag once the counter drops below zero.
 */
package talnovex;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

public class EventWatchdog implements AWTEventListener {
	private CanciJFrame frame;
    
	public EventWatchdog (CanciJFrame f) {
	    frame = f;
	}
    
	public void eventDispatched (AWTEvent e) {
	    frame.counter--;
	    if (frame.counter < 0) frame.stop = true;
    }

}
