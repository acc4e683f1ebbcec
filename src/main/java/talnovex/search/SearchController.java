/*
 * Drives text search in the current editor tab from toolbar buttons and Search-menu items, all of
 * which route through actionPerformed. A single searchString field is shared: setSearchString and
 * searchInFiles update it from the selection or a dialog, and searchForward and searchBackward
 * look for it from the caret and select the match. Both directions read the tab's whole
 * StyledDocument text. addToolBarButtons and addMenuItems must both run before actionPerformed or
 * updateEnabledState, because those methods compare against and enable the components they create.
 */
package talnovex.search;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.resources.ResourceLoader;
import talnovex.search.searchinfiles.SearchInFilesPanel;

public class SearchController implements ActionListener {
  private JButton backwardButton, setButton, forwardButton, searchInFilesButton;
  private Insets buttonMargin = new Insets(0,0,0,0);
  private JMenuItem backwardMenuItem, setMenuItem, forwardMenuItem, searchInFilesMenuItem;
  /**
   * An empty string matches at the caret itself in either direction, so the search selects
   * nothing.
   */
  private String searchString = "";
  
  /**
   * Each button gets its icon from ResourceLoader, a zero margin and this controller as its
   * listener; backward and forward also get the B and F mnemonics.
   */
  public void addToolBarButtons (Container cont) {
    
    backwardButton = new JButton (ResourceLoader.loadIcon("search_back.gif"));
    backwardButton.setToolTipText ("Backward-Search");
    backwardButton.addActionListener (this);
    backwardButton.setMargin(buttonMargin);
    backwardButton.setMnemonic(KeyEvent.VK_B);
    cont.add(backwardButton);
    
    setButton = new JButton (ResourceLoader.loadIcon("search_set.gif"));
    setButton.setToolTipText ("Set Search-String (from Highlighted Text)");
    setButton.addActionListener (this);
    setButton.setMargin(buttonMargin);
    cont.add(setButton);
    
    forwardButton = new JButton (ResourceLoader.loadIcon("search_forward.gif"));
    forwardButton.setToolTipText ("Forward-Search");
    forwardButton.addActionListener (this);
    forwardButton.setMargin(buttonMargin);
    forwardButton.setMnemonic(KeyEvent.VK_F);
    cont.add(forwardButton);
    
    searchInFilesButton = new JButton (ResourceLoader.loadIcon("sif.gif"));
    searchInFilesButton.setToolTipText ("Search-In-Files");
    searchInFilesButton.addActionListener (this);
    searchInFilesButton.setMargin(buttonMargin);
    cont.add(searchInFilesButton);

  }
  
  
  public void addMenuItems (JMenu searchMenu) {
    
    backwardMenuItem = new JMenuItem ("Backward");
    searchMenu.add(backwardMenuItem);
    backwardMenuItem.addActionListener(this);
    
    setMenuItem = new JMenuItem ("Set Search-String");
    searchMenu.add(setMenuItem);
    setMenuItem.addActionListener(this);
    
    forwardMenuItem = new JMenuItem ("Forward");
    searchMenu.add(forwardMenuItem);
    forwardMenuItem.addActionListener(this);
    
    searchMenu.addSeparator();
    
    searchInFilesMenuItem = new JMenuItem ("Search-In-Files");
    searchMenu.add(searchInFilesMenuItem);
    searchInFilesMenuItem.addActionListener(this);
   
  }
  
  
  public void actionPerformed  (ActionEvent e) {
    
    Object src = e.getSource();
		
		// Identity comparisons against the stored fields pick the action; a source that is neither
		// a JButton nor a JMenuItem only shows an error dialog.
		if (src instanceof JButton) {
		
		  JButton action = (JButton)src;
		  if (action == backwardButton) {
		    searchBackward();
		  }
		  else if (action == setButton) {
		    setSearchString();
		  }
		  else if (action == forwardButton) {
		    searchForward();
		  }
		  else if (action == searchInFilesButton) {
		    searchInFiles();
		  }
		  
		  // Buttons also hand focus back to the text pane so typing continues in the editor, while
		  // menu items only refresh.
		  TalnoVex.editorTabs.refresh();
		  TalnoVex.editorTabs.focusTextPane();

    }
    else if (src instanceof JMenuItem) {
		
		  JMenuItem action = (JMenuItem)src;
		  if (action == backwardMenuItem) {
		    searchBackward();
		  }
		  else if (action == setMenuItem) {
		    setSearchString();
		  }
		  else if (action == forwardMenuItem) {
		    searchForward();
		  }
		  else if (action == searchInFilesMenuItem) {
		    searchInFiles();
		  }
		  
		  TalnoVex.editorTabs.refresh();
		  
    }
		else {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error: actionPerformed");
		}

    
    
  }
  
  
  public void searchInFiles () {
    
    // get panel:
    SearchInFilesPanel sifPanel = EditorTabs.searchInFiles;
    
    // With no tab open there is no selection or file to seed the dialog, so only the general
    // options are asked for; the search starts only when the prompt returns true.
    if (EditorTabs.currentIndex < 0) {
      if (sifPanel.promptForCurrentOptions()) sifPanel.startSearch();
    }
    else {
      String s = TalnoVex.editorTabs.getTextPane().getSelectedText();
      // A non-empty selection replaces the shared search string, so later forward and backward
      // searches use it too.
      if (s != null && ! s.equals("")) searchString = s;
      String mode = TalnoVex.editorTabs.getModeName();
      // strip the twin-mode prefix to get the plain mode name
      if (mode.startsWith("TWINMODE-")) mode = mode.substring(9);
      if (sifPanel.promptSearchInput(TalnoVex.editorTabs.getFilePath(), mode, searchString)) sifPanel.startSearch();
    }
    
    
  }
  
  
  public void searchBackward () {
    
    JTextPane textPane = TalnoVex.editorTabs.getTextPane();
    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    // After a backward match the caret is left at the match start, so repeated calls step to
    // earlier matches.
    int offset = textPane.getCaretPosition();
    // With the caret at the very start there is no text before it, so the method returns without a
    // message.
    if (offset < 1) return;
    
    String text = "";
    try {
      // Only text before the caret is searched, so a match must end at or before the caret.
      text = doc.getText(0, offset);
    }
    catch (BadLocationException ex) {
      TalnoVex.editorTabs.reportException(ex);
      return;
    }
    
    int startIndex = text.lastIndexOf(searchString);
    
    if (startIndex < 0) {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(), "'"+searchString+"' not found.");
      return;
    }

    // The caret is set to the match end and then moved to its start, which selects the match and
    // leaves the caret at the start; a 4-char match at 10 leaves the caret at 10, and the next
    // call reads only 0 to 9.
    textPane.setCaretPosition(startIndex+searchString.length());
    textPane.moveCaretPosition(startIndex);
  }
  
  
  public void searchForward () {
    
    JTextPane textPane = TalnoVex.editorTabs.getTextPane();
    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    int offset = textPane.getCaretPosition();
    // With the caret at the document end, or in an empty document where 0 > -1, the method returns
    // silently.
    if (offset > doc.getLength()-1) return;
    
    String text = "";
    try {
      text = doc.getText(0, doc.getLength());
    }
    catch (BadLocationException ex) {
      TalnoVex.editorTabs.reportException(ex);
      return;
    }
    
    // The search begins at the caret, so a match that starts right at the caret is found.
    int startIndex = text.indexOf(searchString, offset);
    
    if (startIndex < 0) {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(), "'"+searchString+"' not found.");
      return;
    }

    // This is the reverse of searchBackward: a 4-char match at 10 selects 10 to 14 and leaves the
    // caret at 14, so the next forward call starts after it.
    textPane.setCaretPosition(startIndex);
    textPane.moveCaretPosition(startIndex+searchString.length());
  }
  
  
  public void setSearchString () {
    
    String newSearchString;
    
    JTextPane textPane = TalnoVex.editorTabs.getTextPane();
    String selectedText = textPane.getSelectedText();
    // A selection takes precedence; the dialog appears only when nothing is selected and is
    // pre-filled with the current string.
    if (selectedText != null && ! selectedText.equals("")) {
      searchString = selectedText;
    }
    else {
      newSearchString = JOptionPane.showInputDialog(TalnoVex.getFrame(), "Enter search string:", searchString);
      // Cancel returns null and keeps the old string, while an empty entry is accepted and
      // replaces it.
      if (newSearchString != null) searchString = newSearchString;
    }
  }
  
  
  public void updateEnabledState() {
    
    // Both addToolBarButtons and addMenuItems must have run, or the null fields throw
    // NullPointerException; the search-in-files controls stay enabled because searchInFiles
    // handles the no-tab case itself.
    if (EditorTabs.currentIndex < 0) {
      // no file-tab opened > disable:
      backwardButton.setEnabled(false);
      backwardMenuItem.setEnabled(false);
      setButton.setEnabled(false);
      setMenuItem.setEnabled(false);
      forwardButton.setEnabled(false);
      forwardMenuItem.setEnabled(false);
    } 
    else {
      // file-tab(s) opened > enable:
      backwardButton.setEnabled(true);
      backwardMenuItem.setEnabled(true);
      setButton.setEnabled(true);
      setMenuItem.setEnabled(true);
      forwardButton.setEnabled(true);
      forwardMenuItem.setEnabled(true);
    }
    
  }
  
}
