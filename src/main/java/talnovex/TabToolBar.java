/*
 * Provides tab and toolbar controls: move-left, move-right and garbage-collector buttons for a
 * toolbar container, plus menu items for moving the tab and hiding or showing three toolbars.
 * actionPerformed tells sources apart by identity, sends moves and toggles as text commands to a
 * CommandInterpreter bound to the editor tabs, and then returns focus to the text pane.
 * refreshEnabled, called from EditorTabs.refresh, enables the move controls only while a tab is
 * selected.
 */
package talnovex;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import talnovex.command.CommandInterpreter;

public class TabToolBar implements ActionListener {

	private JButton moveLeftButton, moveRightButton, gcButton;
	private JMenuItem moveLeftItem, moveRightItem,  toggleTopItem, toggleRightItem, toggleBottomItem;

	/**
	 * Holds the buttons that follow the enabled state; the GC button is not added, so it stays
	 * enabled with no tab open.
	 */
	private Vector buttons;

	private Insets margin = new Insets (0, 0, 0, 0);
	
	/**
	 * Last state applied by setEnabledState, used to skip repeated calls.
	 */
	boolean enabled;
	CommandInterpreter commandHandler;
	
	public TabToolBar () {
		enabled = true;

		
		// The interpreter is bound to TalnoVex.editorTabs, so that must be set before this toolbar
		// is created.
		commandHandler = new CommandInterpreter(TalnoVex.editorTabs);

		buttons = new Vector();

	} 
    
	public void addNavigationButtons (Container toolBar) {
        moveLeftButton = new JButton ("<<");
        moveLeftButton.setToolTipText ("Move Tab left");
        moveLeftButton.addActionListener (this);
        moveLeftButton.setMargin (margin);
        toolBar.add (moveLeftButton);
        buttons.add (moveLeftButton);
        
        moveRightButton = new JButton (">>");
        moveRightButton.setToolTipText ("Move Tab right");
        moveRightButton.addActionListener (this); 
        moveRightButton.setMargin (margin);
        toolBar.add (moveRightButton);
        buttons.add (moveRightButton);

		gcButton = new JButton ("GC");
		gcButton.setToolTipText ("Run Java Garbage-Collector");
		gcButton.addActionListener (this); 
        gcButton.setMargin (margin);
		toolBar.add (gcButton);
	}

	
	public void addMenuItems (JMenu m) {

		moveLeftItem = new JMenuItem ("Move actual Tab left");
		m.add (moveLeftItem);
		moveLeftItem.addActionListener (this);

		moveRightItem = new JMenuItem ("Move actual Tab right");
		m.add (moveRightItem);
		moveRightItem.addActionListener (this);

        m.addSeparator();

        toggleTopItem = new JMenuItem ("Hide/Show Top-ToolBar");
        m.add (toggleTopItem);
        toggleTopItem.addActionListener (this);    

        toggleRightItem = new JMenuItem ("Hide/Show Right-ToolBar");
        m.add (toggleRightItem);
        toggleRightItem.addActionListener (this);

        toggleBottomItem = new JMenuItem ("Hide/Show Bottom-ToolBar");
        m.add (toggleBottomItem);
        toggleBottomItem.addActionListener (this);        
        
	}


	public void actionPerformed (ActionEvent e) {
	    Object src = e.getSource();
	    
		// Sources are told apart first by type, then by identity with the stored fields; both
		// branches give focus back to the editor.
		if (src instanceof JButton) {

            JButton b = (JButton) src;
            if (b == moveLeftButton) moveTabLeft();
            else if (b == moveRightButton) moveTabRight();
			else if (b == gcButton) {
			    // Runs pending finalizers before asking for a collection.
			    System.runFinalization();
			    System.gc();
            }
		    TalnoVex.editorTabs.focusTextPane();
		    
		}  else if (src instanceof JMenuItem) {

            JMenuItem i = (JMenuItem)src;
            if (i == moveLeftItem) moveTabLeft();
            else if (i == moveRightItem) moveTabRight();
            else if (i == toggleTopItem) toggleTopToolbar();
            else if (i == toggleRightItem) toggleRightToolbar();
            else if (i == toggleBottomItem) toggleBottomToolbar();
		    TalnoVex.editorTabs.focusTextPane();
		    
		} else {
			JOptionPane.showMessageDialog (TalnoVex.getFrame(), "Error: actionPerformed"); 
        }  
	}

    private void moveTabLeft () {
		// Moves go through the command interpreter as text, "-1" here for left and "+1" for right.
		commandHandler.execute("MOVETAB THIS -1");
            
    }

	private void moveTabRight () {
		commandHandler.execute("MOVETAB THIS +1");
	}    

    private void toggleTopToolbar() {
		commandHandler.execute("TOOLBAR TOP TOGGLE");
    }

    private void toggleRightToolbar() {
		commandHandler.execute("TOOLBAR RIGHT TOGGLE");
    }

    private void toggleBottomToolbar() {
		commandHandler.execute("TOOLBAR BOTTOM TOGGLE");
    }

	public void refreshEnabled () {
	    setEnabledState (EditorTabs.currentIndex >= 0);
	}

	/**
	 * Does nothing when the state is unchanged. Only the move buttons and move menu items follow
	 * the flag; the toolbar toggles stay enabled. Both addNavigationButtons and addMenuItems must
	 * have run before the first change to false, since the menu items are used without null
	 * checks.
	 */
	public void setEnabledState (boolean flag) {
	    if (flag == enabled) return;
	    enabled = flag;
        for (Enumeration en = buttons.elements(); en.hasMoreElements();) {
            JButton button = (JButton)en.nextElement();
            button.setEnabled (flag);
        }
		
		moveLeftItem.setEnabled (flag);
	    moveRightItem.setEnabled (flag);
	}
}
