package talnovex.undoredo;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.resources.ResourceLoader;

public class UndoRedoControls {

	//Undo- und Redo-Button in der Werkzeugleiste.
	private JButton undoButton;
	private JButton redoButton;
	private Insets buttonMargin = new Insets(0,0,0,0); //Maximale Groesse fuer den Button.

	//Die Eintraege im Edit-Menu
	private JMenuItem undoMenuItem;
	private JMenuItem redoMenuItem;



	public void addButtons(Container container) {
		//Undo
		undoButton = new JButton(TalnoVex.editorTabs.getUndoAction());
		// The text from the action is cleared so the toolbar button shows only the icon.
		undoButton.setText(null);
		undoButton.setIcon(ResourceLoader.loadIcon("undo.gif"));
		undoButton.setToolTipText("Undo");
		undoButton.setMnemonic(KeyEvent.VK_Z);
		// Zero insets keep the icon button as small as possible.
		undoButton.setMargin(buttonMargin);
		container.add(undoButton);

		//Redo
		redoButton = new JButton(TalnoVex.editorTabs.getRedoAction());
		redoButton.setText(null);
		redoButton.setIcon(ResourceLoader.loadIcon("redo.gif"));
		redoButton.setToolTipText("Redo");
		redoButton.setMnemonic(KeyEvent.VK_Y);
		redoButton.setMargin(buttonMargin);
		container.add(redoButton);
	}

	public void addMenuItems(JMenu editMenu) {
		//Undo
		undoMenuItem = new JMenuItem(TalnoVex.editorTabs.getUndoAction());
		// The menu item keeps the action's behaviour but gets its own label.
		undoMenuItem.setText("Undo");
		editMenu.add(undoMenuItem);

		//Redo
		redoMenuItem = new JMenuItem(TalnoVex.editorTabs.getRedoAction());
		redoMenuItem.setText("Redo");
		editMenu.add(redoMenuItem);
	}


	public void updateEnabled() {
		// A negative currentIndex means no tab is open, so every undo and redo control is disabled.
		if(EditorTabs.currentIndex < 0) {
			//Es ist kein Tab offen, alles disablen
			undoButton.setEnabled(false);
			undoMenuItem.setEnabled(false);
			redoButton.setEnabled(false);
			redoMenuItem.setEnabled(false);
		}
		else {
			//Es ist ein Tab offen, alles enablen
			undoButton.setEnabled(true);
			undoMenuItem.setEnabled(true);
			redoButton.setEnabled(true);
			redoMenuItem.setEnabled(true);
		}
	}


}
