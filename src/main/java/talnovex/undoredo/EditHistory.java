package talnovex.undoredo;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import talnovex.EditorTabs;
import talnovex.TalnoVex;

public class EditHistory implements UndoableEditListener {

	// Der Stapel mit den UndoableEdits
	Vector edits;
	// Der Zeiger auf den aktuellen Edit
	// position ist zwischen -1 und edits.size() - 1
	int position;

	final EditorTabs owner;

	// Begrenzung der Undo-Eintraege pro Tab
	private int maxSize = 100;
	int groupDepth = 0;
	Vector groupEdits;

	/**
	 * Konstruktor
	 *
	 * @param owner EditorTabspane
	 */

	public EditHistory(EditorTabs owner) {
		this.owner = owner;
		edits = new Vector();
		clear();
	}

	/**
	 *
	 * Wird bei ausgeloestem Edit aufgerufen. Speichert einen einfachen Edit
	 * oder eine ganze Serie von Edits.
	 * Beginn der Serie mit beginGroup(); Ende mit endGroup();
	 *
	 * @param e UnodableEditEvent
	 */
	public void undoableEditHappened(UndoableEditEvent e) {

		UndoableEdit edit = e.getEdit();

		//**** Edits zu groups zusammen fassen ****
		if(groupDepth > 0) { //Edits zuerst sammeln
			// Inside a group, edits are only collected; endGroup stores the whole vector as one
			// history entry.
			groupEdits.add(edit);
			return; // Vermeiden, dass jedes einzelne Edit auf dem Stack abgelegt wird
		}
		//**** ****
		edits.add(edit);
		position = edits.size() - 1;

		//Wenn Stack zu gross, einen unteren Eintrag entfernen
		trimHistory();
	}

	/**
	 * Macht einen Schritt rueckgaegig.
	 */
	public void undo() {
		if(position < 0) { //Kann nicht noch weiter rueckgaegig gemacht werden
			return;
		}

		owner.getDocumentListener().setEnabled(false);
		owner.setModified(true);

		// The edit at position is applied, then the same object is appended at the end as its
		// mirror, so a later redo can pop it before stepping forward again.
		Object o = edits.elementAt(position);
		if(o instanceof UndoableEdit) {
			//Ein einfacher Edit
			UndoableEdit edit = processSingle(o);
			//Spiegel vom alten hinzufuegen
			edits.add(edit);

		} else {
			//Es muss eine Serie von UndoableEdits gewesen sein
			Vector vector = processSerie(o);
			//Spiegel vom alten Vector hinzufuegen
			edits.add(vector);
		}
		//Zeiger rueckwerts verschieben
		position--;
		//Listener wieder einschalten.
		owner.getDocumentListener().setEnabled(true);
	}

	/**
	 * Macht rueckgaengige Aktion wieder rueckgaengig.
	 */
	public void redo() {

		if(position < -1) {
			return;
		}


		boolean performed = true;

		//Wenn es sich nicht um das letzte Element handelt
		if(position != edits.size() - 1) {
			performed = false;
			//Das Redo-Objekt von vorhin loeschen, bevor das Zeug nach vorne wandert (sonst laesst es sich nicht mehr direkt rueckgaengig machen)
			edits.removeElementAt(edits.size()-1);
		}

		position++;

		// With nothing ahead of position, the increment is taken back and no edit is applied.
		if(position >= edits.size()) {
			position--;
			return;
		}


		// The document listener is switched off while edits are replayed so that replaying does
		// not record new edits.
		owner.getDocumentListener().setEnabled(false);
		owner.setModified(true);

		Object o = edits.elementAt(position);
		if(o instanceof UndoableEdit) {
			//Ein einfacher Edit
			UndoableEdit edit = processSingle(o);

			// Spiegel vom alten hinzufuegen
			if(performed) edits.add(edit);
		}
		else {
			//Es muss eine Serie von UndoableEdits gewesen sein
			Vector vector = processSerie(o);
			// Spiegel vom alten hinzufuegen
			if(performed) edits.add(vector);
		}

		//Listener wieder einschalten.
		owner.getDocumentListener().setEnabled(true);
	}

	/**
	 * Loescht undo and redo Daten.
	 *
	 */
	public void clear() {
		edits.removeAllElements();
		position = -1;
	}

	public void beginGroup() {
		groupDepth++;
		if(groupDepth == 1) {groupEdits = new Vector();}
	}

	public void endGroup() {

		// Only the outermost endGroup stores the group; nested calls just lower the depth.
		groupDepth--;

		if(groupDepth > 0) 	{ return; }
		if(groupDepth < 0) 	{ JOptionPane.showMessageDialog(TalnoVex.getFrame(),
				"UndoRedo.java: Falsch verschachtelte Serien-Edits"); }
		// An empty group adds no entry, so undo never meets a vector without a first element.
		if(groupEdits.size() == 0) { return; }
		edits.add(groupEdits);
		position = edits.size() - 1;
		trimHistory();
	}

	/**
	 * Begrenzt Stack auf Maxgroesse
	 */
	private void trimHistory() {
		// Drops the oldest entries until at most maxSize remain, and shifts position down by one
		// per entry dropped, e.g. 101 entries at position 100 become 100 entries at position 99.
		while(edits.size() > maxSize) {
			position--;
			edits.remove(0);
		}
	}

	/**
	 * Speziell fuer diesen Fall angepasste Methode zum Undo und Redo.
	 *
	 * @param o UndoableEdit
	 */
	private UndoableEdit processSingle(Object o) {
		UndoableEdit edit = (UndoableEdit)o;
		// A mirrored entry has already been undone, so the same call redoes it when canUndo is
		// false.
		if(edit.canUndo()) {
			edit.undo();
		} else if(edit.canRedo()) {
			edit.redo();
		} else {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(),
					"UndoRedo.processSingle(): cant undo/redo (single)!");
		}
		return edit;
	}

	/**
	 * Processed eine Serie von UndoableEdits
	 *
	 * @param o Vector(UndoableEdit)
	 */

	private Vector processSerie(Object o) {

		Vector v = (Vector)o;

		// The first sub-edit decides the direction; undo walks the vector backwards, redo walks it
		// forwards.
		UndoableEdit edit = (UndoableEdit)v.elementAt(0);
		int l = v.size();

		if(edit.canUndo()) {
			//Falls es sich um eine Liste mit UndoableEdits handelt,
			//muessen diese rueckwaerts abgearbeitet werden
			for(int index=l-1; index>=0; index--) {
				UndoableEdit subEdit = (UndoableEdit)v.elementAt(index);
				if(subEdit.canUndo()) {
					subEdit.undo();
				} else {
					JOptionPane.showMessageDialog(TalnoVex.getFrame(),
							"UndoRedo.processSerie(): error, all edits from this serie has to be undoable!");
				}
			}
		} else if(edit.canRedo()) {
			//Wenn es sich um eine Liste mit RedoableEdits handelt,
			//kann die Liste in der Reihenfolge abgearbeitet werden
			Enumeration enumeration = v.elements();
			while(enumeration.hasMoreElements()) {
				UndoableEdit subEdit = (UndoableEdit)enumeration.nextElement();
				if(subEdit.canRedo()) {
					subEdit.redo();
				} else {
					JOptionPane.showMessageDialog(TalnoVex.getFrame(),
							"UndoRedo.processSerie(): error, all edits from this serie has to be redoable!");
				}
			}
		} else {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(),
					"UndoRedo.processSerie(): cant redo/undo (serie)!");
		}

		return v;
	}


}
