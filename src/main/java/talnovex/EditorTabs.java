/*
 * Manages the editor's tabbed set of open files. A Vector of FileSession objects is kept
 * index-parallel to the tabs of a JTabbedPane, and currentIndex names the selected one. Tab
 * changes arrive through stateChanged: it runs the old tab's LOSTFOCUS block, updates the indexes,
 * brings the status line and every toolbar up to date through refresh, and runs the new tab's
 * GAINEDFOCUS block. The per-file accessors all go through getCurrentSession, so callers must
 * ensure a tab is selected. New tabs come from addSession, which rejects duplicate paths; openTab
 * and reportException build numbered scratch tabs on top of it, and attachListeners wires the
 * shared listeners into the current session.
 */
package talnovex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.expand.ExpandTableLoader;
import talnovex.highlight.SyntaxHighlighter;
import talnovex.search.searchinfiles.SearchInFilesPanel;
import talnovex.trace.Trace;
import talnovex.undoredo.EditHistory;
import talnovex.undoredo.RedoAction;
import talnovex.undoredo.UndoAction;

public class EditorTabs implements ChangeListener {
	
    /**
     * Static and replaced each time an EditorTabs is constructed; the constructor places its panel
     * below the editor.
     */
    public static SearchInFilesPanel searchInFiles;

	private Color
		tabBackground = new Color(255, 255, 255),
		textForeground = new Color(0, 0, 0);
		
	/**
	 * Tab stop positions in multiples of the width of 'w' (see buildTabAttributes), every 4 widths
	 * up to 120. FileSession takes this array reference when a session is created.
	 */
	private int[]
		tabStops = {4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64, 68, 72, 76, 80, 84, 88, 92, 96, 100, 104, 108, 112, 116, 120};
		
	/**
	 * Index of the tab selected before the current one; closeSession reselects it, and addSession
	 * restores it after the selection change overwrites it.
	 */
	private int
	    previousIndex = -1;
	 
	/**
	 * Mnemonic keys for the first twenty tabs in order: digits 1 to 9, then 0, then keypad 0 to 9.
	 */
	private final int mnemonicKeys[] = {KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9, KeyEvent.VK_0, KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9  };
	 

	/**
	 * Index of the selected tab and session, -1 while none is selected; static so toolbars such as
	 * TabToolBar can read it directly.
	 */
	public static int currentIndex;

	private JPanel container = new JPanel();
	private JLabel statusLabel = new JLabel();
	private JTabbedPane tabbedPane;
	/**
	 * Holds FileSession objects, where element i belongs to tab i of tabbedPane, so every insert
	 * or removal has to be done on both.
	 */
	private Vector sessions;
	
	private UndoAction undoAction = new UndoAction();
	private RedoAction redoAction = new RedoAction();

	private SyntaxHighlighter syntaxHighlighter;
	private ExpandTableLoader contentExpander;
	private ImageTextConverter documentSpecials;
	
	private RTFEditorKit rtfEditorKit;
	private DocumentChangeHandler documentListener;
	private PosLabelCaretListener caretListener;

    /**
     * Attributes last shown by the font, size, color, style and pattern toolbars; null forces the
     * next updateCaretAttributes to refresh them.
     */
    private AttributeSet currentAttributes = null;
    
    Color highlightColor = new Color(170,170,255);
    
    /**
     * reportException opens tabs for the first maxExceptions exceptions and only logs later ones
     * to standard error.
     */
    int maxExceptions = 5;
    int exceptionCount = 0;
 
	public EditorTabs () {
	
	    Trace.indent();
	    
	    Trace.log ("generate SearchInFiles");
	    searchInFiles = new SearchInFilesPanel();	    
	
	    Trace.log ("generate GUI");
		JPanel guiPanel = new JPanel ();
		guiPanel.setLayout(new BorderLayout());
		tabbedPane = new JTabbedPane();
		guiPanel.add (tabbedPane, BorderLayout.CENTER);

		JLabel posLabel = new JLabel();
		posLabel.setText ("Zeile: 1 / Spalte: 1");
		posLabel.setBorder (BorderFactory.createEtchedBorder());
		statusLabel.setBorder (BorderFactory.createEtchedBorder());
		JPanel statusPanel = new JPanel ();
		statusPanel.setLayout(new BorderLayout());
		statusPanel.add (posLabel, BorderLayout.NORTH);
		statusPanel.add (statusLabel, BorderLayout.SOUTH);
		guiPanel.add (statusPanel, BorderLayout.SOUTH);

    	// Editor and status line go on top, the search-in-files panel below; resize weight 1.0
    	// gives all extra height to the editor, and the divider starts 520 pixels down.
    	JPanel leftPanel = guiPanel;        
    	JPanel rightPanel = searchInFiles.getPanel();

	    JSplitPane splitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT,
	                                           leftPanel,
	                                           rightPanel);
	    splitPane.setDividerLocation (520);
	    splitPane.setOneTouchExpandable (true);
	    splitPane.setResizeWeight (1.0);
	    	
		
		container.setLayout (new BorderLayout());
		container.add (splitPane, BorderLayout.CENTER);

		tabbedPane.addChangeListener (this);

		sessions = new Vector();
		// No session is open yet, so the index stays -1 until addSession selects a tab.
		currentIndex = -1;
		Trace.log ("generate SyntaxHighlighter");
		syntaxHighlighter = new SyntaxHighlighter();
		Trace.log ("generate ContentExpander");
		contentExpander = new ExpandTableLoader();
		Trace.log ("generate DocumentSpecials");
		documentSpecials = new ImageTextConverter();
		
		// All sessions share one RTF kit, one document listener and one caret listener.
		// FileSession builds its panel with this kit, and attachListeners adds the same listeners
		// to each document and pane.
		rtfEditorKit = new RTFEditorKit();
		Trace.log ("generate MyDocumentListener");
		documentListener = new DocumentChangeHandler();

		Trace.log ("generate MyCaretListener");
	    caretListener = new PosLabelCaretListener();
		caretListener.setLabel(posLabel);
		
		Trace.outdent();
	}    
    
    /**
     * Finds the first "EXECUTEON" + variant marker and the next "ENDEXECUTE" after it, selects the
     * text between them, and hands the pane to the file toolbar to execute that selection. The
     * selection skips one character after the marker and stops one before the end marker. For
     * "EXECUTEONLOSTFOCUS\nfoo\nENDEXECUTE" it runs from 19 to 22, which is "foo". If there is no
     * marker, or no end marker after it, nothing is selected or run.
     */
    public void selectExecuteBlock (String variant, JTextPane textPane) {
        StyledDocument document = (StyledDocument)textPane.getDocument();

        String text = null;
		try {
			text = document.getText (0, document.getLength());
		} catch (BadLocationException e) {
			reportException (e);
		}
		// getText failed and was already reported, so there is nothing to search.
		if (text == null) return;
		
        int n1 = text.indexOf ("EXECUTEON" + variant);
        int n2 = text.indexOf ("ENDEXECUTE", n1);
        if (n1 < 0 || n2 < n1) return;
        
        textPane.setCaretPosition (n1 + "EXECUTEON".length() + variant.length() + 1);
        textPane.moveCaretPosition (n2 - 1);
		
		TalnoVex.fileToolBar.executeHighlighted (textPane);       
    }
 
    public JPanel getContainer () {
        return container;
    } 
  
 
	/**
	 * The LOSTFOCUS block must run before currentIndex changes, because getTextPane reads
	 * currentIndex. The bound check skips it when the index no longer names a session, as when
	 * closeSession has just removed the rightmost session before its tab.
	 */
	public void stateChanged (ChangeEvent e) {
	    if (currentIndex >= 0 && currentIndex < sessions.size()) selectExecuteBlock ("LOSTFOCUS", getTextPane());
		previousIndex = currentIndex;
		currentIndex = tabbedPane.getSelectedIndex ();
		refresh();
		// Shows the new pane's selection even before the pane gains focus.
		if (currentIndex >= 0) getTextPane().getCaret().setSelectionVisible(true);
		if (currentIndex >= 0 && currentIndex < sessions.size()) selectExecuteBlock ("GAINEDFOCUS", getTextPane());
	} 	

	/**
	 * Brings the status line, the tab title, every toolbar, the caret-attribute toolbars, the
	 * position label and the tab mnemonics in line with the current selection. Each toolbar is
	 * null-checked so refresh can run while any of them is still unassigned.
	 */
	public void refresh() {
	
	    if (currentIndex >= 0) {
	        refreshStatusLabel();
            updateTitle();
	    } else {
	        statusLabel.setText ("No file loaded...");
	    }
	    
	    if (TalnoVex.fileToolBar != null) TalnoVex.fileToolBar.updateMenuState();
	    if (TalnoVex.undoRedoToolBar != null) TalnoVex.undoRedoToolBar.updateEnabled();
	    if (TalnoVex.clipboardToolBar != null) TalnoVex.clipboardToolBar.updateEnabled();
	    if (TalnoVex.searchToolBar != null) TalnoVex.searchToolBar.updateEnabledState();
	    if (TalnoVex.fontToolBar != null) TalnoVex.fontToolBar.updateEnabled();
	    if (TalnoVex.fontSizeToolBar != null) TalnoVex.fontSizeToolBar.updateEnabled();
	    if (TalnoVex.colorToolBar != null) TalnoVex.colorToolBar.refresh();
	    if (TalnoVex.styleToolBar != null) TalnoVex.styleToolBar.updateEnabled();
	    if (TalnoVex.syntaxHighlightToolBar != null) TalnoVex.syntaxHighlightToolBar.updateEnabled();
	    if (TalnoVex.contentExpanderToolBar != null) TalnoVex.contentExpanderToolBar.updateButtonsEnabled();
	    if (TalnoVex.tabToolBar != null) TalnoVex.tabToolBar.refreshEnabled();
	    if (TalnoVex.patternToolBar != null) TalnoVex.patternToolBar.refresh();
	    
	    // Clearing the cache forces the attribute toolbars to show the new pane's caret attributes
	    // even if they equal the cached ones.
	    if (currentIndex >= 0) {
	        resetCaretAttributes();
	        
            JTextPane textPane = getTextPane();
            getCaretListener().updatePosLabel (textPane.getSelectionStart(), textPane.getSelectionEnd());
            
        }
        
        updateMnemonics();
    }
	
	
	/**
	 * Compares the attributes at the selection start with the cached set, and refreshes the
	 * attribute toolbars only when they differ, so caret moves within uniformly styled text do no
	 * toolbar work. Unlike refresh, it calls the toolbars without null checks, so they must exist
	 * before it runs.
	 */
	public void updateCaretAttributes() {
	    AttributeSet newAttributes = getCaretAttributes();
	    if (currentAttributes != null && newAttributes.isEqual(currentAttributes)) {
	        return;
	    }
	    currentAttributes = newAttributes;
	
	    TalnoVex.fontToolBar.refresh();
	    TalnoVex.fontSizeToolBar.refresh();
	    TalnoVex.colorToolBar.refreshBackgrounds();
	    TalnoVex.styleToolBar.refresh();
	    TalnoVex.patternToolBar.refreshBackgrounds();
	}
	
	public void resetCaretAttributes() {
	    currentAttributes = null;
	    updateCaretAttributes();
	}
	
	
    // an odd red component in the caret's foreground marks text typed in twin mode
    public boolean hasOddRedText() {
		boolean isOddRed = false;
		// Reads the cached caret attributes, so updateCaretAttributes must have run for the
		// current pane. A red of 171 gives true, 170 gives false.
		if (!getModeName().equals("RTF") && isTwinMode()) {
			AttributeSet attributes = new SimpleAttributeSet (currentAttributes);
            int red = StyleConstants.getForeground(attributes).getRed();
            if (red % 2 == 1) isOddRed = true;
        }
	    return isOddRed;
	}


	
	
	/**
	 * Opens a new tab for path unless a session already has that exact path string. In that case
	 * it returns false and changes nothing, which openTab relies on to find a free name. Otherwise
	 * the session is appended, selected and focused.
	 */
	public boolean addSession(String path) {
	
	    for (Enumeration en = sessions.elements(); en.hasMoreElements();) {
	        FileSession fileSession = (FileSession) en.nextElement();
	        if (path.equals (fileSession.path)) return false;
	    }

	    // setSelectedIndex fires stateChanged, which overwrites previousIndex with the new index.
	    // The saved value is put back afterwards, so previousIndex still names the tab that was
	    // active before.
	    int previousTemp = currentIndex;
	    FileSession st = new FileSession (this, path);
		st.textPane.setBackground (getTabBackground());

	    sessions.add (st);
		tabbedPane.addTab (st.fileName, st.styledPanel);
		// Set before selecting, so updateTitle below addresses the new session.
		currentIndex = sessions.size() - 1;
		tabbedPane.setSelectedIndex (currentIndex);
		updateTitle();
		previousIndex = previousTemp;
		setStatusText ("Information");

		updateMnemonics();
		focusTextPane();
		
		return true;
	}	

	/**
	 * Removes the current session and its tab, then reselects the previously active tab. The
	 * session goes first, so the change event fired by removeTabAt already sees the shorter list.
	 * previousIndex drops by one if it was at or after the closed index: closing tab 1 of four
	 * with previous 3 reselects index 2, which is the same tab. If the adjusted index is out of
	 * range, the tabbed pane's own selection stands.
	 */
	public void closeSession () {
		int currentTabIdx = currentIndex;
		int previousTabIdx = previousIndex;
		if (previousTabIdx >= currentTabIdx) previousTabIdx--;

		sessions.remove (currentTabIdx);
		tabbedPane.removeTabAt (currentTabIdx);
		updateMnemonics();
		
		previousIndex = previousTabIdx;
		if (previousTabIdx >= 0 && previousTabIdx < sessions.size()) tabbedPane.setSelectedIndex (previousTabIdx); 
	}
	
	/**
	 * Mnemonics follow tab positions. Only the first twenty tabs get a key here.
	 */
	private void updateMnemonics () {
	
	    int nTabs = sessions.size();
	    int nKeys = mnemonicKeys.length;
	    for (int i = 0; i < nTabs && i < nKeys; i++) {
	        tabbedPane.setMnemonicAt (i, mnemonicKeys[i]);
	    }
	}

	/**
	 * Repeatedly selects the first tab, refreshes, and lets the file toolbar's save prompt handle
	 * it. The loop ends only once sessions is empty, so each pass depends on that prompt removing
	 * a session.
	 */
	public void closeAllSessions () {
	    while (sessions.size() > 0) {
	        tabbedPane.setSelectedIndex (0);
	        refresh();
	        TalnoVex.fileToolBar.promptSaveIfModified();
	    }
	}
	
	/**
	 * Precondition for every accessor below: currentIndex must index an element of sessions, or
	 * elementAt throws.
	 */
	public FileSession getCurrentSession () {
	    return (FileSession)sessions.elementAt (currentIndex);
	}
	
    public void setTabBackground (Color color) {
        tabBackground = color;
    } 
 
    public Color getTabBackground () {
        return tabBackground;
    }	
	
    public void setTextForeground (Color color) {
        textForeground = color;
    } 
 
    public Color getTextForeground () {
        return textForeground;
    }

	/**
	 * Hooks the current document to its own session's undo history and to the shared document
	 * listener, and the pane to the shared caret listener. openTab calls this only after inserting
	 * its text, so that insertion is neither recorded for undo nor seen by the document listener.
	 */
	public void attachListeners () {
	    StyledDocument doc = getDocument();
	    JTextPane textPane = getTextPane();
	    
		doc.addUndoableEditListener (getUndoManager());
		doc.addDocumentListener (getDocumentListener());
		textPane.setCaretPosition(0);
		textPane.addCaretListener (getCaretListener());		
	}

	public void updateFilePath (String path) {
	    getCurrentSession().setPath (path);
	    updateTitle();
	}	
	
	public String getFilePath() {
	    return getCurrentSession().path;
	}

	public String getDirectory() {
		return getCurrentSession().getDirectory();
	} 	
	
	public String getFileType () {
	    return getCurrentSession().fileType;
	}	
	
	public void setFileType (String fileType) {
	    getCurrentSession().fileType = fileType;
	}

	public JTextPane getTextPane() {
	    return getCurrentSession().textPane;
	}	
	
	public StyledJTextPanel getStyledPanel() {
	    return getCurrentSession().styledPanel;
	}
	
	
	public StyledDocument getDocument() {
	    return (StyledDocument) getTextPane().getDocument();
	}
	
	public RTFEditorKit getRtfEditorKit() {
	    return rtfEditorKit;
	}	

	public DocumentChangeHandler getDocumentListener() {
	    return documentListener;
	}
	
	public PosLabelCaretListener getCaretListener() {
	    return caretListener;
	}	

	
    public void setHighlightColor (Color color) {
        highlightColor = color;
    } 
 
    public Color getHighlightColor () {
        return highlightColor;
    }

	public void focusTextPane () {
	    if (currentIndex >= 0) {
	        JTextPane textPane = getTextPane();
	        if (!textPane.hasFocus()) {
	            textPane.requestFocus();
	        }
	    }
    }

	public SyntaxHighlighter getSyntaxHighlighter() {
	    return syntaxHighlighter;
	}
	
	public ExpandTableLoader getContentExpander() {
	    return contentExpander;
	}

	public ImageTextConverter getDocumentSpecials() {
	    return documentSpecials;
	}


	/**
	 * Returns the extension-derived syntax name, prefixed with "TWINMODE-" in twin mode; a .cpp
	 * file in twin mode gives "TWINMODE-C". This is the name passed to SyntaxHighlighter.
	 */
	public String getModeName() {
	    
        String syntaxType = getCurrentSession().syntaxType;
        if (isTwinMode()) {
            return ("TWINMODE-" + syntaxType);
        } else {
            return syntaxType;
        }
	} 	 

	public boolean isRtfOrTwinMode() {
        String modeName = getModeName();
        return modeName.equals ("RTF") || modeName.startsWith ("TWINMODE-");
	} 
		
	/**
	 * Returns {start, end} of the selection or, when nothing is selected, of the whole paragraph
	 * holding the caret. A paragraph's end offset lies just past its line break, so "ab\ncd" with
	 * the caret at 1 gives {0, 3}. The start is never greater than the end.
	 */
	public int[] getSelectedLines(JTextPane textPane) {
	    StyledDocument doc = (StyledDocument)textPane.getDocument();
	    int selStart, selEnd;
	    int[] selArr = new int[2];
	    
		selStart = textPane.getSelectionStart();
		selEnd = textPane.getSelectionEnd();
		
		if (selStart == selEnd) {
            Element root = doc.getDefaultRootElement();
            int idx = root.getElementIndex(selStart);
            Element para = root.getElement(idx);
			selStart = para.getStartOffset();
			selEnd = para.getEndOffset();	
		}

		if (selStart > selEnd) {
		    int temp = selStart; selStart = selEnd; selEnd = temp;
		}
		
		selArr[0] = selStart;
		selArr[1] = selEnd;
		
		return selArr;
	}
		

	/**
	 * Applies attrib to the selection or to the caret's line, marks the styles as modified, and
	 * re-runs syntax highlighting over that range when the mode has syntax rules. beginGroup and
	 * endGroup wrap both steps, so one undo reverts the style and the highlighting together.
	 */
	public void applyStyle (SimpleAttributeSet attrib, boolean replacePrevAttributes) {
	    JTextPane textPane = getTextPane();
	    StyledDocument doc = getDocument();
	    int selStart, selEnd;


		int[] selArr = getSelectedLines(textPane);
		selStart = selArr[0];
		selEnd = selArr[1];

		EditHistory undoManager = getUndoManager();
		undoManager.beginGroup();
		getDocument().setCharacterAttributes (selStart, selEnd - selStart, attrib, replacePrevAttributes);
		setStylesModified (true);

		SyntaxHighlighter sh = getSyntaxHighlighter();
	    String modeName = getModeName();
		if (sh.hasSyntax (modeName)) {
		    sh.highlightLine (modeName, doc, selStart, selEnd - selStart);
		}
		undoManager.endGroup();
	} 
	
	/**
	 * Returns the attributes of the character element at the selection start, which is what the
	 * attribute toolbars display.
	 */
	public AttributeSet getCaretAttributes() {
	    JTextPane textPane = getTextPane();
	    StyledDocument doc = getDocument();
	    
	    int selectionStart = textPane.getSelectionStart();

	    return doc.getCharacterElement (selectionStart).getAttributes();
	}


    public int[] getTabStops () {
		return tabStops;
	} 	

    public void setTabStops (int[] tabStops) {
        this.tabStops = tabStops;
    }	



    public SimpleAttributeSet buildDefaultTabAttributes(JTextPane textPane) {
        return buildTabAttributes (textPane, getTabStops());
    }
	
    // tab stops are given in multiples of the width of 'w'
    public SimpleAttributeSet buildTabAttributes (JTextPane textPane, int[] tabStops) {

        // If 'w' is 7 pixels wide in the pane's font, stop 4 lies at 28 pixels; the pixel
        // positions are fixed when this runs.
        int w = textPane.getFontMetrics(textPane.getFont()).charWidth('w');
        TabStop[] tabs = new TabStop[tabStops.length];
        for (int i = 0; i < tabStops.length; i++) {
            tabs[i] = new TabStop (tabStops[i] * w);
        }

        TabSet tabSet = new TabSet (tabs);
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setTabSet (attributes, tabSet);
        
        return attributes;
    }
 

	/**
	 * Updates the tab title only when the flag actually flips, since the title shows the modified
	 * state.
	 */
	public void setModified (boolean value) {
	    boolean oldValue = isModified();
		getCurrentSession().modified = value;
		
        if (oldValue != value) updateTitle();
	}

    public boolean isModified () {
        return getCurrentSession().modified;
    }

    public boolean isReadOnly() {
        return getCurrentSession().readOnly;
    }
    

    /**
     * Builds the tab label from the file name, adding " [wp]" when read-only and " !" when
     * modified, e.g. "notes.txt [wp] !".
     */
    private String tabTitle (int idx) {
        FileSession session = (FileSession)sessions.elementAt (idx);
        
        String title = session.fileName;
        if (session.readOnly) {
            title += " [wp]";	
        }
        if (session.modified) title += " !";
        
        return title;
    }
    
    public void updateTabTitle (int idx) {
        tabbedPane.setTitleAt (idx, tabTitle (idx));
    }

    public void updateTitle() {
        updateTabTitle (currentIndex);
    }
    
    public void setStylesModified (boolean value) {
        getCurrentSession().stylesModified = value;
        
    }
 
    public boolean isStylesModified() {
        return getCurrentSession().stylesModified;
    }


    public void setCryptMode (boolean value) {
        getCurrentSession().cryptMode = value;
    }

    public boolean isCryptMode() {
        return getCurrentSession().cryptMode;
    }

    public void setTwinMode (boolean value) {
        getCurrentSession().twinMode = value;
    }

    public boolean isTwinMode() {
        return getCurrentSession().twinMode;
    }

    public void setLineWrap (boolean value) {
        getCurrentSession().lineWrap = value;
		getStyledPanel().setLineWrap (value);
    }

    public boolean isLineWrap() {
        return getCurrentSession().lineWrap;
    }

    public EditHistory getUndoManager() {
        return getCurrentSession().undoManager;
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    public String getStatusText () {
        return getCurrentSession().statusText;
    }

	/**
	 * Stored per session so each tab keeps its own status text; the label updates at once.
	 */
	public void setStatusText (String text) {
	    getCurrentSession().statusText = text;
	    refreshStatusLabel();
	}

    public Vector getSessions () {
        return sessions;
    }

    public JTabbedPane getTabbedPane () {
        return tabbedPane;
    }

    public void refreshStatusLabel() {
        statusLabel.setText (getStatusText());
    }

    /**
     * Shows the stack trace in a new numbered "Exception" tab. From the sixth call on
     * (maxExceptions is 5) it prints to standard error instead, so repeated failures open at most
     * five tabs.
     */
    public void reportException (Exception e) {
    
        exceptionCount++;

        if (exceptionCount > maxExceptions) {
            e.printStackTrace();
            System.err.println ("TOO MANY EXCEPTIONS !!! (" + exceptionCount + ")");       
            return;
        }

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(ba);
        e.printStackTrace(pw);
        pw.close();
        String exceptionLog = ba.toString();
    
        
        openTab ("Exception", "Programm-internal Exception:\n\n" + exceptionLog);	    
	}
	
    /**
     * Opens a scratch tab with the given text in a monospaced font. The name is split at its last
     * dot and numbered before the extension until addSession accepts it. "log.txt" becomes
     * "log_1.txt", or "log_2.txt" if that one is open; "Exception" becomes "Exception_1".
     */
    public void openTab (String tabName, String text) {
	    String newName = tabName;
	    newName = newName.replace ('\\', '/');
	    String fileNoPunktStart = newName;
	    String fileNoPunktEnd = "";
	    int lastDotPos = newName.lastIndexOf (".");
	    if (lastDotPos >= 0) {
	        fileNoPunktEnd = "." + newName.substring (lastDotPos + 1);
	        fileNoPunktStart = newName.substring (0, lastDotPos);
    	}
    	
	    // number the name until it is not yet open in a tab
	    int annotationNo = 0;
	    while (!addSession(fileNoPunktStart + "_" + (++annotationNo) + fileNoPunktEnd)) {
	    }
	    
		// The new session is current now, so the status, the twin-mode flag and the document below
		// apply to it.
		setStatusText ("[" + tabName + " file] [created: " + TalnoVex.fileToolBar.formatTime() + "]");
		setTwinMode (false);
		
	    StyledDocument doc = getDocument();
	    JTextPane textPane = getTextPane();

        try {
	        SimpleAttributeSet exceptionTabAttributeSet = new SimpleAttributeSet();
	        StyleConstants.setFontFamily (exceptionTabAttributeSet, "Monospaced");
		    doc.insertString (0, text, exceptionTabAttributeSet);            

		    textPane.setCaretPosition(0);
		} catch (BadLocationException e2) {		
            JOptionPane.showMessageDialog (TalnoVex.getFrame(), "Exception in FileSession.showTab\nNO EXCEPTION-OUTPUT IN TALNOVEX POSSIBLE!!!");
    	}

	    // The mode comes from the numbered name's extension; highlighting runs only if that mode
	    // has syntax rules.
	    SyntaxHighlighter highlighter = getSyntaxHighlighter();
	    if (highlighter.hasSyntax (getModeName())) {
	        highlighter.highlightPlain (getModeName(), doc);
	    }

		attachListeners();
    } 
	
}
