/*
 * Routes mouse clicks on the search results. A right-button click asks whether to refresh the
 * results, which reruns the search, or to reload the special regex entries, which hands the
 * freshly loaded list to every SearchOptions of the panel. Any other click goes to the panel's
 * highlightLine.
 */
package talnovex.search.searchinfiles;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import talnovex.TalnoVex;

/**
    Mouse listener for the results of the SearchInFilesPanel.
*/
public class PaneMouseListener implements MouseListener {

    private SearchInFilesPanel resultsPanel;

    public PaneMouseListener(SearchInFilesPanel resultsPanel) {
        this.resultsPanel = resultsPanel;
    }

    public void mouseClicked(MouseEvent e) {
        int clickcount = e.getClickCount();
        if (e.getButton() == MouseEvent.BUTTON3) {
            String txt = "Do you want to update the Search-In-Files-Panel?\n" +
                "\nYES -> Refreshes the Results-Panel\nNO -> Reloads the "+
                "special-Regular-Expression File\n";
            int choice = JOptionPane.showConfirmDialog(
                TalnoVex.getFrame(),
                txt,
                "Refresh SIF-Panel",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE
            );
            // Cancel or closing the dialog matches neither branch, so nothing happens.
            if (choice == JOptionPane.YES_OPTION)
                resultsPanel.startSearch();
            if (choice == JOptionPane.NO_OPTION)
                this.reloadRegexFile();
            // Returning here keeps a right-click from also highlighting a result line.
            return;
        }
        // Position and click count are passed on unchanged; highlightLine decides how single and
        // double clicks differ.
        resultsPanel.highlightLine(e.getPoint(),clickcount);
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }

    public void reloadRegexFile() {
        // every Class-Instance uses the same instance of the File,
        // reloading this file means resetting the Vector-Entries:
        Vector found = resultsPanel.loadRegexEntries();
        Enumeration<SearchOptions> sOEnumeration = resultsPanel.getSearchOptions().elements();
        while (sOEnumeration.hasMoreElements()) {
            SearchOptions tempOptions = sOEnumeration.nextElement();
            tempOptions.setRegexSpecials(found);
        }

        JOptionPane.showMessageDialog(TalnoVex.getFrame(),"File 'regex/regex.txt' reloaded.");
    }
}
