/*
 * Builds the input form for one search-in-files tab and keeps a SearchOptions object in step with
 * it. The constructor seeds each field from the options: the directory, the suffix and
 * search-string histories, the checkbox states and the special regex list. Every control reports
 * to the single actionPerformed, which copies the checkbox states back and records the current
 * directory, suffix and search string through rememberSearch. The file chooser and the
 * recent-files list first pass their choice through updateFromPath, which fills the directory
 * field and derives the suffix. runSearch records the same values without any event.
 */
package talnovex.search.searchinfiles;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import talnovex.TalnoVex;

/**
   Input panel for new Searching-Entries
*/
public class SearchInFilesInputPanel extends JPanel implements ActionListener {

    /**
     * Settings object read once in the constructor, then written on every action and by runSearch.
     */
    SearchOptions searchInFilesSettings;
    
    JTextField directoryInput;
    JButton fileChooserButton;
    JFileChooser fileChooser;
    JButton listFilesButton;

    JComboBox<String> suffixInput;
    JComboBox<String> searchStringInput ;
    JCheckBox recursiveInput ;
    JCheckBox pathInput;
    JCheckBox regexInput;
    JComboBox<String> regexSpecialsInput;
    
    public SearchInFilesInputPanel(SearchOptions searchInFilesSettings) {
        this.searchInFilesSettings = searchInFilesSettings;
        String directory = this.searchInFilesSettings.getDirectory();
        fileChooser = new JFileChooser(directory);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    
        Font font = new Font("Monospaced",Font.PLAIN,12);
    
        // Directory
        directoryInput = new JTextField(directory,80);
        // The preferred size overrides the 80-column width given to the constructor, so
        // GridBagLayout starts from 150 by 20 pixels.
        directoryInput.setPreferredSize(new Dimension(150, 20));
        directoryInput.setEditable(true);
        directoryInput.setFont(font);
        // Pressing Enter in the field fires actionPerformed, which stores the typed directory in
        // the history.
        directoryInput.addActionListener(this);
    
        // List-/FileChooser-Panel
        JPanel fileChooserPanel = new JPanel();
        fileChooserPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        fileChooserButton = new JButton("Choose file");
        fileChooserButton.addActionListener(this);
        fileChooserPanel.add(fileChooserButton);
        listFilesButton = new JButton("List recent files");
        listFilesButton.addActionListener(this);
        fileChooserPanel.add(listFilesButton);
    
        // Path
        pathInput = new JCheckBox("Search in Path of above declaration " +
            "(with Suffix-Check)", this.searchInFilesSettings.isPathSearch());
        pathInput.addActionListener(this);
    
        // Recursive
        recursiveInput = new JCheckBox("Include subdirectories (recursive search)", this.searchInFilesSettings.isRecursive());
        recursiveInput.addActionListener(this);
    
        // Suffix
        suffixInput = new JComboBox<String>((Vector<String>)this.searchInFilesSettings.getSuffixHistory().clone());
        suffixInput.setEditable(true);
        suffixInput.setFont(font);
        suffixInput.addActionListener(this);
    
        // Search-String
        Vector<String> searchStringEntries = (Vector<String>)this.searchInFilesSettings.getSearchStringHistory().clone();
        // As with the suffix box above, the combo box model works on the Vector it receives, so
        // both histories are cloned and editing the boxes does not rewrite the stored histories.
        searchStringInput = new JComboBox<String>(searchStringEntries);
        searchStringInput.setEditable(true);
        searchStringInput.setFont(font);
        searchStringInput.addActionListener(this);
    
        // Regular Expressions (pre-searching-Methods)
        regexInput = new JCheckBox("Regular Expression", this.searchInFilesSettings.isRegexEnabled());
        regexInput.addActionListener(this);
    
        // Regular Expressions (special search-strings)
        regexSpecialsInput = new JComboBox<String>();
        // The prompt sits at index 0, so combo index n shows element n-1 of getRegexSpecials;
        // actionPerformed relies on this order.
        regexSpecialsInput.addItem("Choose a regular Expression...");
        Enumeration<RegexEntry> elems = this.searchInFilesSettings.getRegexSpecials().elements();
        while (elems.hasMoreElements()) {
            RegexEntry entry = elems.nextElement();
                // The label here joins key and description with a space, while the search string
                // built in actionPerformed joins them with a dash.
                regexSpecialsInput.addItem(entry.getKey() + " " + entry.getDescription());
        }
        regexSpecialsInput.setEditable(false);
        regexSpecialsInput.addActionListener(this);
        // The list is usable only while the regex checkbox is on; actionPerformed repeats this
        // after each event.
        regexSpecialsInput.setEnabled(regexInput.isSelected());
        
        // Set up Panel for current Tab:
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=new Insets(2,2,2,2);
        setLayout(gbl);
        // Every component goes to column 0, one cell each, in rows 0 to 10 from top to bottom,
        // stretched by the BOTH fill set above.
        add(placeInGrid(new JLabel("Directory or File:"),gbl,gbc,0,0,1,1));
        add(placeInGrid(directoryInput,gbl,gbc,0,1,1,1));
        add(placeInGrid(fileChooserPanel,gbl,gbc,0,2,1,1));
        add(placeInGrid(pathInput,gbl,gbc,0,3,1,1));
        add(placeInGrid(recursiveInput,gbl,gbc,0,4,1,1));
        add(placeInGrid(new JLabel("Suffix:"),gbl,gbc,0,5,1,1));
        add(placeInGrid(suffixInput,gbl,gbc,0,6,1,1));
        add(placeInGrid(new JLabel("Search-String:"),gbl,gbc,0,7,1,1));
        add(placeInGrid(searchStringInput,gbl,gbc,0,8,1,1));
        add(placeInGrid(regexInput,gbl,gbc,0,9,1,1));
        add(placeInGrid(regexSpecialsInput,gbl,gbc,0,10,1,1));
    }
    
    /**
    Helper function for linear inserting of JComponents into a GridBagLayout
    */
    private JComponent placeInGrid(
    JComponent c,
    GridBagLayout gbl,
    GridBagConstraints gbc,
    int x,
    int y,
    int w,
    int h) {
    
        // The same constraints object is reused for every component; this works because
        // GridBagLayout.setConstraints stores a copy of it.
        gbc.gridx=x;
        gbc.gridy=y;
        gbc.gridwidth=w;
        gbc.gridheight=h;
        gbl.setConstraints(c,gbc);
        return c;
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==fileChooserButton) {
            // Cancelling the chooser returns before the settings are synced or anything is
            // remembered.
            if (fileChooser.showOpenDialog(TalnoVex.getFrame()) != JFileChooser.APPROVE_OPTION)
                return;
            updateFromPath(fileChooser.getSelectedFile().getAbsolutePath());
        } else if (e.getSource()==listFilesButton) {
                JList list = new JList(searchInFilesSettings.getDirectoryHistory());
                JScrollPane scrollPane = new JScrollPane(list);
                scrollPane.setPreferredSize(new Dimension(400, 150));
                // Only Cancel aborts here; OK or closing the dialog goes on to the selection
                // check, and with no row selected nothing changes.
                if (JOptionPane.showConfirmDialog(TalnoVex.getFrame(), scrollPane, "Recent files", JOptionPane.OK_CANCEL_OPTION) ==
                    JOptionPane.CANCEL_OPTION) return;
                if (list.getSelectedIndex()<0) return;
                updateFromPath((String)list.getSelectedValue());
        }
        // Whatever the event source, the checkbox states are copied into the settings here, so
        // toggling any box takes effect at once.
        regexSpecialsInput.setEnabled(regexInput.isSelected());
        
        searchInFilesSettings.setRecursive(recursiveInput.isSelected());
        searchInFilesSettings.setPathSearch(pathInput.isSelected());
        searchInFilesSettings.setRegexEnabled(regexInput.isSelected());
        
        if(e.getSource() == regexSpecialsInput) {
            // take the chosen special regex as new search-string (index 0 is the prompt entry)
            int arrayPosition = regexSpecialsInput.getSelectedIndex();
            if (arrayPosition == 0) return;
            // Example: choosing combo index 3 reads element 2 of the special list.
            RegexEntry indexedRegex = (RegexEntry)searchInFilesSettings.getRegexSpecials().elementAt(arrayPosition -1);
            // The dash form matches the label resolveSearchString looks for, so this stored label
            // later resolves to the entry's pattern.
            String newEntry = indexedRegex.getKey() + "-" + indexedRegex.getDescription();
            // Removing first keeps a single copy; the label is then appended at the end of the
            // list and selected.
            searchStringInput.removeItem(newEntry);
            searchStringInput.addItem(newEntry);
            searchStringInput.setSelectedItem(newEntry);
            searchInFilesSettings.rememberSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),newEntry,true);
        } else {
            // For every other source the current text of the three inputs is recorded; moveToFront
            // set to true puts an existing value back at the head of its history.
            searchInFilesSettings.rememberSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),(String)searchStringInput.getSelectedItem(),true);
        }
    }
    
    /**
     * Only records the current inputs so the newest values come first in the histories; the search
     * itself is not started here.
     */
    public void runSearch() {
        searchInFilesSettings.rememberSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),(String)searchStringInput.getSelectedItem(),true);
    }
    
    private void updateFromPath(String path) {
        // Null, empty or non-existent paths are ignored, leaving every field unchanged.
        if (path==null || path.equals("")) return;
        File f = new File(path);
        if (!f.exists()) return;
        // Backslashes become slashes, so the separator check below only needs '/'.
        path = path.replace('\\','/');
        if (!path.equals(directoryInput.getText()))
            directoryInput.setText(path);
        int i = path.lastIndexOf(".");
        // Auf File reagieren...
        String extension = "";
        if (f.isFile()) {
            // Only a dot after the last slash counts: '/a.b/readme' gives no extension, '/a/x.txt'
            // gives 'TXT', and a name without a dot gives -1, which is never greater.
            if (i>path.lastIndexOf("/")) {
                // i hat irgendein .. nehme das als Extension
                extension = path.substring(i+1).toUpperCase();
                // Upper case matches rememberSearch, which stores suffixes upper-cased; if the
                // extension is already selected the list is left as is.
                if (!extension.equals(suffixInput.getSelectedItem())) {
                    // vorhandenen Eintrag entfernen und neu anhaengen
                    suffixInput.removeItem(extension);
                    suffixInput.addItem(extension);
                    suffixInput.setSelectedItem(extension);
                }
            }
        } else {
            // For a directory the empty suffix is selected; once remembered, matchesSuffix in
            // SearchOptions finds no tokens in it and accepts every file.
            suffixInput.removeItem(extension);
            suffixInput.addItem(extension);
            suffixInput.setSelectedItem(extension);
        }
    }
}
