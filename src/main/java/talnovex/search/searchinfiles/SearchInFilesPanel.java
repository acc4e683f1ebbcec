package talnovex.search.searchinfiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.TalnoVex;
import talnovex.WrapPanel;
import talnovex.FileSession;
import talnovex.highlight.ColoredHighlightPainter;
import talnovex.trace.Trace;

public class SearchInFilesPanel
{
  // Konstanten
  private static final String CHARSET= "ISO-8859-1";
  private static final int PANE_COUNT= 7;
  private static final int TAB_WIDTH= 4; // TAB-Größe in Anzahl von 'w'-Breiten
  
  // Fenster-Objekte
  private JTabbedPane tabbedPane;
  private JPanel panel;
  
  // Pro Unterfenster: Optionen, TextPane, Document, Ergebnisliste
  private Vector searchOptions;
  private Vector textPanes;
  private Vector documents;
  private Vector resultLists;
  private RegexEntry regexEntry;
  
  // Hilfs-Variablen
  private boolean aborted;
  private int resultColumnWidth; // Aktuelle Breite für Results-Spalte
  
  /* Konstruktor */
  public SearchInFilesPanel()
  {
    Trace.indent();
    Trace.log("loadRegExTable");
    Vector regexEntries= loadRegexEntries();
    
    // GROBE GUI-ERZEUGUNG:
    Trace.log("create GUI");
    panel= new JPanel();
    tabbedPane= new JTabbedPane(JTabbedPane.BOTTOM);
    panel.setLayout(new BorderLayout());
    searchOptions= new Vector(); textPanes= new Vector();
    documents= new Vector(); resultLists= new Vector();
    
    // Font für TextPane
    Font myFont= new Font("Monospaced", Font.PLAIN, 12);
    
    // Tab-Stops für TextPane
    SimpleAttributeSet attrib= null;
    
    // MouseListener für TextPane
    PaneMouseListener paneListener= new PaneMouseListener(this);
    
    // Pro Unterfenster:
    for(int i= 0; i<PANE_COUNT; i++)
    {
      // TextPane
      JTextPane textPane= new JTextPane();
      StyledDocument document= (StyledDocument)textPane.getDocument();
      textPane.setFont(myFont);
      textPane.setEditable(false);
      textPane.setText("'Search-In-Files'-Panel");
      textPane.addMouseListener(paneListener);
      
      // ScrollPane
      JScrollPane scrollPane= new JScrollPane(new WrapPanel(textPane, false));
      scrollPane.getVerticalScrollBar().setUnitIncrement(17);
      
      // Unterfenster hinzufügen
      tabbedPane.addTab("Pane "+i, scrollPane);
      
      // Such-Optionen
      SearchOptions options= new SearchOptions();
      options.setRegexSpecials(regexEntries);
      
      // Neue Elemente speichern
      textPanes.add(textPane);
      documents.add(document);
      resultLists.add(new Vector());
      searchOptions.add(options);
      
      // Tab-Stops einmalig erzeugen
      if(attrib==null)
      {
        // TextPane-Stops erzeugen
        int charWidth= textPane.getFontMetrics(textPane.getFont()).charWidth('w');
        TabStop[] tabStops= new TabStop[40];
        for(int j= 0; j<tabStops.length; j++)
          tabStops[j]= new TabStop(j*TAB_WIDTH*charWidth);
        
        // Attribut mit Stops erzeugen
        TabSet tabs= new TabSet(tabStops);
        attrib= new SimpleAttributeSet();
        StyleConstants.setTabSet(attrib, tabs);
      }
      // Tab-Stops einstellen
      document.setParagraphAttributes(0, document.getLength(), attrib, false);
    }//for
    
    // Panel zusammenbauen
    panel.add(tabbedPane, BorderLayout.CENTER);
    
    // Restliche Initialisierungen
    aborted= false;
    resultColumnWidth= 0;
    
    Trace.outdent();
  }//
  
  
  /* Panel holen */
  public JPanel getPanel()
  {
    return panel;
  }//
  
  
  /* Panels holen */
  public Vector getSearchOptions()
  {
    return searchOptions;
  }//
  
  
  /* Index der Aktuellen Tab-Selektion holen */
  private int selectedIndex()
  {
    return tabbedPane.getSelectedIndex();
  }//
  
  
  /* Aktuelles TextPane holen */
  private JTextPane currentPane()
  {
    // All current* accessors follow the selected tab. Switching tabs during a search would
    // redirect results and options.
    return (JTextPane)textPanes.elementAt(selectedIndex());
  }//
  
  
  /* Aktuelles Document holen */
  private StyledDocument currentDocument()
  {
    return (StyledDocument)documents.elementAt(selectedIndex());
  }//
  
  
  /* Aktuelle Ergebnisliste holen */
  private Vector currentResults()
  {
    return (Vector)resultLists.elementAt(selectedIndex());
  }//
  
  
  /* Aktuelle Ergebnisliste setzen */
  private void setCurrentResults(Vector resultList)
  {
    resultLists.setElementAt(resultList, selectedIndex());
  }//
  
  
  /* Aktuelle Settings holen */
  public SearchOptions currentOptions()
  {
    return (SearchOptions)searchOptions.elementAt(selectedIndex());
  }//
  
  
  /* Neuen Tabtitel setzen */
  private void setTabTitle(String newTitle)
  {
    // A title longer than 16 characters is cut to 13 plus "..." (16 in total). An empty search
    // text falls back to "Pane n".
    if(newTitle.length()==0)
      newTitle= "Pane "+selectedIndex();
    else if(newTitle.length()>16)
      newTitle= newTitle.substring(0, 13)+"...";
    tabbedPane.setTitleAt(selectedIndex(), newTitle);
  }//
  
  
  /* Eingabefenster für Search-In-Files Einstellungen anzeigen */
  public boolean promptForCurrentOptions()
  {
    // Settings holen
    String path= currentOptions().getDirectory();
    String fileFilter= currentOptions().getDefaultSuffix();
    String searchText= currentOptions().resolveSearchString();
    
    return promptSearchInput(path, fileFilter, searchText);
  }//
  
  
  /* Input-Prompting */
  public boolean promptSearchInput(String path, String fileFilter, String searchText)
  {
    // Erzeuge neues Input-Panel
    currentOptions().rememberSearch(path, fileFilter, searchText, true);
    SearchInFilesInputPanel inputPanel= new SearchInFilesInputPanel(currentOptions());
    
    // Gib Panel auf
    if(JOptionPane.showConfirmDialog(TalnoVex.getFrame(), inputPanel,
                    "Search in file(s)", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
      return false;
    inputPanel.runSearch();
    // An empty search text counts as cancelled, so startSearch is never run without a pattern.
    if(currentOptions().resolveSearchString().equals(""))
      return false;
    return true;
  }//
  
  
  /* Suche durchführen */
  //    - nutzt 'currentOptions()'
  public void startSearch()
  {
    // Prüfe Suchpfad
    String searchPath= currentOptions().getSearchDirectory();
    File dirOrFile= new File(searchPath);
    StyledDocument openDocument= findOpenDocument(searchPath);
    boolean fileExists= dirOrFile.exists();
    // The path may name a document that is open but not saved to disk. That case is searched
    // through its editor document.
    if(!fileExists && openDocument==null)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(),
        "Directory/File not exists");
      return;
    }
    
    try
    {
      // Altes Result-Text löschen
      currentDocument().remove(0, currentDocument().getLength());
    }
    catch(BadLocationException ex)
    {
      TalnoVex.editorTabs.reportException(ex);
    }
    
    // Flag initialisieren
    aborted= false;
    
    // Neues Result-Vector anlegen
    resultColumnWidth= 0;
    setCurrentResults(new Vector());
    
    // Search-Part 1: Suche durchführen
    if(!fileExists && openDocument!=null)
      searchFile(searchPath);
    else if(dirOrFile.isDirectory())
      searchDirectory(dirOrFile);
    else if(dirOrFile.isFile())
      searchFile(dirOrFile.getAbsolutePath());
    
    // Search-Part 2: Ergebnisse sortieren, mit Highlights in neues Result-Text schreiben
    sortResults();
    
    // Search-Part 3: "#Results"-Text einfügen
    try
    {
      String newText= "";
      int numResults= currentResults().size();
      String titleString= "#Results: "+numResults;
      String resultString= "";
      if(numResults!=0)
      {
        // Pads so that the second "#Results" label ends near the right edge of the widest result
        // line. Example: resultColumnWidth 120 and "#Results: 12" (12 chars) gives 120+5-24 = 101
        // blanks; a negative value adds no padding.
        int padLen= resultColumnWidth+5-2*titleString.length();
        for(int i= 0; i<padLen; i++)
          resultString+= " ";
        newText= "\n"+titleString+resultString+titleString+"\n";
      }
      else
      {
        newText+= "\n"+titleString+"\n";
      }
      if(currentOptions().isRegexEnabled()==false)
        newText+= "for Search-String:";
      else
        newText+= "for Regular-Expression:";
      newText+= " '"+currentOptions().resolveSearchString()+"'";
      if(aborted)
        newText= "\nToo many Results... Search aborted!"+newText;
      currentDocument().insertString(currentDocument().getLength(), newText, null);
      
      // Neuen Tab-Namen setzen
      setTabTitle(currentOptions().resolveSearchString());
    }
    catch(BadLocationException ex)
    {
      TalnoVex.editorTabs.reportException(ex);
    }
    
    // TextPane neu validieren und umgebende JScrollPane suchen
    Container transferPanel= currentPane();
    transferPanel.validate();
    
    // The pane is wrapped in a WrapPanel inside the viewport, so the JScrollPane is found by
    // walking up the parent chain. The cast assumes it is found.
    do
    {
      transferPanel= transferPanel.getParent();
    }
    while(transferPanel !=null && !(transferPanel instanceof JScrollPane));
    
    // Scroll-Bars an den Anfang setzen
    JScrollBar scrollBar1= ((JScrollPane)transferPanel).getHorizontalScrollBar();
    scrollBar1.setValue(scrollBar1.getMinimum());
    JScrollBar scrollBar2= ((JScrollPane)transferPanel).getVerticalScrollBar();
    scrollBar2.setValue(scrollBar2.getMinimum());
    
  }//
  
  
  /* Prüfe alle Dateien im aktuellen Verzeichnis */
  private void searchDirectory(File dir)
  {
    // Durchsuche alle Dateien im angegebenen Ordner
    File[] children= dir.listFiles();
    // Nicht lesbares Verzeichnis überspringen
    if(children==null)
      return;
    for(int i= 0; i<children.length; i++)
    {
      File child= children[i];
      if(child.isFile())
      {
        searchFile(child.getAbsolutePath());
        if(aborted)
          break;
      }
    }
    // Files come before subdirectories, so results from the current folder are collected before
    // recursion can use up the 1000-result limit.
    if(!aborted && currentOptions().isRecursive())
    {
      // Durchsuche alle Unterverzeichnisse des angegebenen Ordners
      for(int i= 0; i<children.length; i++)
      {
        File child= children[i];
        if(child.isDirectory())
        {
          searchDirectory(child);
          if(aborted)
            return;
        }
      }
    }
  }//
  
  
  /* Suche in Datei */
  private void searchFile(String pathAndFileName)
  {
    // Teste, ob Datei zum aktuellen Filetype passt
    if(!currentOptions().matchesSuffix(pathAndFileName))
      return;
    
    // Durchsuche Document aus Dokumentenliste, wenn Datei schon offen ist
    StyledDocument openDocument= findOpenDocument(pathAndFileName);
    if(openDocument!=null)
    {
      searchDocument(pathAndFileName, openDocument);
      return;
    }
    
    // Behandlung für Dateien aus Filetype "Rich Text Format"
    if(pathAndFileName.toUpperCase().endsWith(".RTF"))
    {
      // Existiert die Datei ohne ".RTF"-Endung, wird die RTF-Datei ignoriert
      String editorFilename= pathAndFileName.substring(0, pathAndFileName.length()-4);
      File editorFile= new File(editorFilename);
      if(editorFile.exists())
        return;
      
      // Erzeuge Document zum schreiben
      RTFEditorKit rtfKit= TalnoVex.editorTabs.getRtfEditorKit();
      JTextPane readPane= new JTextPane();
      StyledDocument document= (StyledDocument)readPane.getDocument();
      
      // MS-Default-Kodierung statt UNICODE!
      try
      {
        // Datei laden
        File file= new File(pathAndFileName);
        FileInputStream fileStream= new FileInputStream(file);
        InputStreamReader isr= new InputStreamReader(fileStream, CHARSET);
        BufferedReader reader= new BufferedReader(isr);
        // The RTF kit reads from the ISO-8859-1 reader rather than the raw bytes.
        rtfKit.read(reader, document, 0);
        reader.close();
        isr.close();
        fileStream.close();
      }
      catch(Exception ex)
      {
        document= null;
        JOptionPane.showMessageDialog(TalnoVex.getFrame(),
          "SearchInFiles.searchInFile: cant read RTF-File!");
        TalnoVex.editorTabs.reportException(ex);
      }
      
      // Datei durchsuchen, wenn sie gelesen werden konnte
      if(document!=null)
        searchDocument(pathAndFileName, document);
      
      return;
    }
    
    // Datei öffnen
    LineNumberReader reader= null;
    try
    {
      File file= new File(pathAndFileName);
      FileInputStream fileStream= new FileInputStream(file);
      InputStreamReader isr= new InputStreamReader(fileStream, CHARSET);
      reader= new LineNumberReader(isr);
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(),
        "searchInFile: FileNotFoundException");
      TalnoVex.editorTabs.reportException(ex);
      return;
    }
    
    // Zeilen-Schleife
    while(!aborted)
    {
      // ERSTER TEIL: Zeile aus Datei lesen
      String newLine= null;
      try
      {
        newLine= reader.readLine();
      }
      catch(IOException ex)
      {
        JOptionPane.showMessageDialog(TalnoVex.getFrame(),
          "searchInFile: Cant read line");
        TalnoVex.editorTabs.reportException(ex);
        break;
      }
      
      // Prüfe, ob Datei zu Ende ist
      if(newLine==null)
        break;
      
      // Zeilennummer holen
      int lineNumber= reader.getLineNumber();
      
      // ZWEITER TEIL: Prüfe Zeile auf positiven Match  (und füge sie ggf. hinzu)
      searchLine(pathAndFileName, lineNumber, newLine);
    }
    
    // Datei schließen
    try
    {
      reader.close();
    }
    catch(IOException ex)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(),
        "searchInFile: Cant close File");
      TalnoVex.editorTabs.reportException(ex);
    }
  }//
  
  
  /* Suche in Document */
  private void searchDocument(String name, StyledDocument document)
  {
    int docLen= document.getLength();
    String oneLine= "";
    
    // Rufe searchLine() für alle Zeilen des Documents auf
    try
    {
      // Alle Zeichen aus dem Document in einen String einlesen
      String docText= document.getText(0, docLen);
      
      // Schleife über alle Zeilen des Documents
      int currLineNr= 1;
      int lineStart= 0;
      int lineEnd= 0;
      while(true)
      {
        // Breche Schleife bei Abort ab
        if(aborted)
          break;
        
        // Prüfe, ob Anfangs-Offset am Document-Ende
        if(lineStart>=docLen)
          break;
        
        // Suche Zeilenende
        lineEnd= docText.indexOf("\n", lineStart);
        if(lineEnd==-1)
          lineEnd= docLen;
        
        // Extrahiere ersten Teil-String
        oneLine= docText.substring(lineStart, lineEnd);
        
        // Prüfe auf Leer-String (zwei Treffer auf Zeilenumbruch)
        if(lineStart<lineEnd)
          searchLine(name, currLineNr, oneLine);
        
        // Setze Startoffset der nächsten Zeile
        lineStart= lineEnd+1;
        
        // Zeilennummer hochzählen
        currLineNr++;
      }
    }
    catch(BadLocationException ex)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(),
        "Exception: SearchInFiles.searchInDoc()");
      TalnoVex.editorTabs.reportException(ex);
    }
  }//
  
  
  /* Prüft, ob 'line' zum Suchmuster passt und nimmt es dann auf */
  private void searchLine(String name, int lineNumber, String line)
  {
    // Hole Suchmuster
    String pattern= currentOptions().resolveSearchString();
    
    // ERSTER ZWEIG: Standard-String-Matching
    if(currentOptions().isRegexEnabled()==false)
    {
      // Wenn String im 'line' enthalten, in neues Ergebnis-Objekt verpacken
      if(line.indexOf(pattern)>=0)
        addResult(name, lineNumber, line, pattern, null);
    }
    
    // ZWEITER ZWEIG: Regular Expression-Matching
    else
    {
      try
      {
        // Regular Expression compilieren
        Pattern patternObject= Pattern.compile(pattern);
        Matcher m= patternObject.matcher(line);
        
        // Wenn Matching erfolgreich, Zeile in Ergebnisliste einfügen
        if(m.find())
        {
          String subString= "";
          if(m.groupCount() > 0)
          {
            try
            {
              // group(1) returns null when group 1 did not take part in the match, and addResult
              // then skips the group match.
              subString= m.group(1);
            }
            catch(IllegalStateException ex)
            {
              subString= "";
            }
          }
          addResult(name, lineNumber, line, pattern, subString);
        }
      }
      catch(PatternSyntaxException e)
      {
        // Warnung bei Fehler im PatternString
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error in regular Expression");
        aborted= true;
        return;
      }
    }
  }//
  
  
  /* Neuen Result hinzufügen */
  private void addResult(String name, int lineNumber, String line, String pattern, String expr)
  {
    // Teste auf Anzahl Einträge, ab 1000 wird die Suche abgebrochen
    if(currentResults().size()>=1000)
      aborted= true;
    
    // Teilt Pfad und Dateiname und erzeuge neues Result
    String fullPfade= name.replace('\\', '/');
    String fullName= fullPfade.substring(fullPfade.lastIndexOf('/')+1);
    fullPfade= fullPfade.substring(0, fullPfade.lastIndexOf('/')+1);
    SearchResult newResult= new SearchResult(fullPfade+fullName, lineNumber, line);
    currentResults().add(newResult);
    
    if(expr!=null)
    {
      // This is a reference comparison. A group that matched an empty string usually gives a new
      // "" object that still passes, and only the literal "" set in searchLine is skipped.
      if(expr!="")
      {
        newResult.setDisplayText(expr);
      }
    }
  }//
  
  
  /* Sortiert Ergebnisse und schreibt sie in ein eignenes Dokument */
  private void sortResults()
  {
    Vector resultVector= currentResults();
    int numValues= resultVector.size();
    
    // Erzeuge temporäres Array und sortiere
    SearchResult[] array= new SearchResult[numValues];
    resultVector.toArray(array);
    Arrays.sort(array);
    
    // Fülle neuen Result-String
    String searchText= currentOptions().resolveSearchString();
    boolean isRegex= currentOptions().isRegexEnabled();
    Vector newResults= new Vector();
    
    // Neu-Einlesen aller einträge aus 'array'
    //    - ggf. Abbruch bei Fehler
    for(int i= 0; i<numValues; i++)
    {
      SearchResult singleResult= array[i];
      if(appendResultText(singleResult, searchText, isRegex)==false)
      {
        // On the first failure the displayed list becomes empty, but text already written to the
        // document stays. That leaves result indices and document lines out of step.
        setCurrentResults(new Vector());
        return;
      }
      newResults.add(singleResult);
    }
    // Liste tauschen
    setCurrentResults(newResults);
  }//
  
  
  /* Hängt eine Zeile Ergebnistext als die letzte Zeile an das aktuelle Document an */
  private boolean appendResultText(SearchResult singleResult, String searchText, boolean isRegex)
  {
    // Hole Pfad und Dateinamen
    String fullNameString= singleResult.getPath();
    String fullPathString= "";
    int lastDirDelimiter= fullNameString.lastIndexOf('/');
    fullPathString= fullNameString.substring(0, lastDirDelimiter+1);
    fullNameString= fullNameString.substring(lastDirDelimiter+1);
    
    // Hole Zeilennummer und Zeilentext
    int iLineNumber= singleResult.getLineNumber();
    String line= singleResult.getLine();
    
    int traceStart= -1;
    int traceEnd= -1;
    
    // Ändere Text-Matches im Suchwort auf Fettsatz
    try
    {
      // Pfad, Dateiname und Zeilennummer mit fester Breite vor 'line' setzen
      String finalText= "";
      String lineNrAsString= ""+iLineNumber;
      // Voraussichtliche Breite
      int estimatedWidth= 86+line.length()+1;
      finalText= padString(fullPathString, 39)+" ";
      finalText= finalText+padString(fullNameString, 29)+" ";
      finalText= finalText+padString(lineNrAsString, 5)+" ";
      // Jeder Tab in 'line' vergrößert die Breite
      int offset= 0;
      while(true)
      {
        offset= line.indexOf("\t", offset);
        if(offset<0)
          break;
        offset++;
        // Each tab widens the line by about TAB_WIDTH-1 columns more than the single character
        // counted in line.length().
        estimatedWidth+= TAB_WIDTH-1;
      }
      if(estimatedWidth>resultColumnWidth)
        resultColumnWidth= estimatedWidth;
      // Eintragen
      currentDocument().insertString(currentDocument().getLength(), finalText+line+"\n", null);
      
      // Offset von 'line' im Document
      int doc_offset= currentDocument().getLength()-line.length()-1;
      
      // Normale Suche
      if(isRegex==false)
      {
        // Alle Vorkommen fett setzen
        SimpleAttributeSet bold_attrib= new SimpleAttributeSet();
        StyleConstants.setBold(bold_attrib, true);
        offset= doc_offset;
        int nextOffset= 0;
        while(true)
        {
          // An empty search text never gets here from the dialog, because promptSearchInput
          // returns false for it; otherwise indexOf("") would match at every position.
          nextOffset= line.indexOf(searchText, nextOffset);
          if(nextOffset<0)
            break;
          currentDocument().setCharacterAttributes(offset+nextOffset, searchText.length(), bold_attrib, false);
          // Advancing by one instead of by searchText.length() also marks overlapping occurrences,
          // such as "aa" inside "aaa".
          nextOffset++;
        }
        return true;
      }
      
      // regexSuche
      else
      {
        Pattern patternObject= Pattern.compile(searchText);
        Matcher m= patternObject.matcher(line);
        
        // Gruppe 1 jedes Treffers farbig und fett hervorheben
        while(m.find())
        {
          if(m.groupCount() > 0)
          {
            try
            {
              traceStart= m.start(1);
              traceEnd= m.end(1);
            }
            catch(IllegalStateException ex)
            {
              // Returning false makes sortResults drop the whole result list.
              return false;
            }
            // An optional group that did not take part in the match gives start and end -1, and an
            // empty group gives start == end. Both are skipped, so only non-empty group-1 spans
            // are colored.
            if(doc_offset>=0 && traceStart>=0 && traceEnd>=0 && traceStart<traceEnd)
            {
              SimpleAttributeSet colorAttrib= new SimpleAttributeSet();
              StyleConstants.setForeground(colorAttrib, new Color(170, 0, 0));
              StyleConstants.setBold(colorAttrib, true);
              currentDocument().setCharacterAttributes(doc_offset+traceStart, traceEnd-traceStart, colorAttrib, false);
            }
          }
        }
        return true;
      }
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Exception");
      TalnoVex.editorTabs.reportException(ex);
    }
    return false;
  }//
  
  
  /* Füllt einen String links mit Leerzeichen auf oder kürzt ihn vorne mit "..." */
  private String padString(String orgString, int length)
  {
    // Fülle String vorne mit Leerzeichen auf, wenn String zu kurz
    String newString= orgString;
    if(newString.length()<=length)
    {
      int numBlanks= length-newString.length();
      for(int i= 0; i<numBlanks; i++)
      {
        newString= " "+newString;
      }
      return newString;
    }
    // String abschneiden, wenn zu lang
    else
    {
      newString= "..."+newString.substring(newString.length()-(length-3));
      return newString;
    }
  }//
  
  
  /* Lädt Regex-Tabelle */
  public Vector loadRegexEntries()
  {
    String regexFilename= TalnoVex.installPath+"regex/regex.txt";
    // A missing table is not an error and gives an empty list.
    if(new File(regexFilename).exists()==false)
      return new Vector();
    
    // Initialise Variables
    String myString= "";
    
    // Datei öffnen
    try
    {
      // Datei laden
      FileInputStream fileStream= new FileInputStream(regexFilename);
      InputStreamReader isr= new InputStreamReader(fileStream, CHARSET);
      BufferedReader reader= new BufferedReader(isr);
      // available() is taken as the whole file length, and a single read is assumed to fill the
      // array. If it reads less, the rest stays as '\0' characters, which the tokenizer treats as
      // text.
      int length= fileStream.available();
      char[] charArray= new char[length];
      reader.read(charArray, 0, length);
      reader.close();
      isr.close();
      fileStream.close();
      
      myString= new String(charArray);
    }
    catch(Exception ex)
    {
      TalnoVex.editorTabs.reportException(ex);
    }
    
    // Parse Datei ein (je drei Tokens pro Eintrag)
    StringTokenizer tokenizer= new StringTokenizer(myString);
    Vector newRegexVector= new Vector();
    while(tokenizer.hasMoreTokens())
    {
      String regex= tokenizer.nextToken();
      if(!tokenizer.hasMoreTokens())
        break;
      String scope= tokenizer.nextToken();
      if(!tokenizer.hasMoreTokens())
        break;
      String remark= tokenizer.nextToken();
      newRegexVector.add(new RegexEntry(regex, scope, remark));
    }
    return newRegexVector;
  }//
  
  
  /* Makiere Zeile unter Mauszeiger und führe Sprung zu entsprechendem Line durch */
  public void highlightLine(Point p, int clickCount)
  {
    // Ermittle Offset unter Mauszeiger
    int offset= currentPane().viewToModel(p);
    StyledDocument currentDocument= (StyledDocument)currentPane().getDocument();
    Element root= currentDocument.getDefaultRootElement();
    
    // Hole Koordinaten einer Zeile
    int index= root.getElementIndex(offset);
    Element oneLine= root.getElement(index);
    int first= oneLine.getStartOffset();
    int end= oneLine.getEndOffset();
    
    // Ermittle 'Highlighter'-Objekt
    Highlighter highlighter= currentPane().getHighlighter();
    highlighter.removeAllHighlights();
    
    // Springe zum Ergebnis in der richtigen Quelldatei
    Color newColor= new Color(200, 200, 255);
    // A double click triggers the jump, any other click only marks the line in the default blue.
    if(clickCount==2)
    {
      // Mach nichts beim Klick in einen freien Bereich
      if(index>=currentResults().size())
        return;
      // Springe zu Ergebnis in Quelldatei
      SearchResult orgResult= (SearchResult)currentResults().elementAt(index);
      boolean eqStrings= jumpToResult(orgResult);
      // Grüne Zeile bei erfolgreichem Sprung
      if(eqStrings)
        newColor= new Color(200, 255, 200);
      // Rote Zeile bei Non-Match
      else
        newColor= new Color(255, 200, 200);
    }
    
    // Neuer Painter-Objekt
    ColoredHighlightPainter myPainter= new ColoredHighlightPainter(newColor);
    
    // Setze Farb-Highlight auf aktuelle Zeile
    try
    {
      // end-1 leaves out the line's newline, so the highlight covers only the visible text.
      highlighter.addHighlight(first, end-1, myPainter);
    }
    catch(BadLocationException ex)
    {
      JOptionPane.showMessageDialog(TalnoVex.getFrame(),
        "Exception: SearchInFiles.processEvent()");
      TalnoVex.editorTabs.reportException(ex);
    }
  }//
  
  
  /* Öffnet Datei aus übergebenem Suchergebnis und Springe zu entsprechendem Line */
  // - prüft Identität zwischen angeführtem Text und gefundenem Text
  // - gib Success-Wert zurück
  private boolean jumpToResult(SearchResult orgResult)
  {
    // Hole passende Koordinaten
    String fullPath= orgResult.getPath();
    int lineNumber= orgResult.getLineNumber();
    String compareText= orgResult.getLine();
    
    // Setze die passende Edit-Datei sichtbar
    JTextPane openTextPane_= null;
    StyledDocument openDocument_= null;
    int openIndex= 0;
    Vector fileList= TalnoVex.editorTabs.getSessions();
    Enumeration enum_= fileList.elements();
    while(enum_.hasMoreElements())
    {
      FileSession oneFileSession= (FileSession)enum_.nextElement();
      if(oneFileSession.path.equals(fullPath))
      {
        openTextPane_= oneFileSession.textPane;
        openDocument_= (StyledDocument)openTextPane_.getDocument();
        // openIndex counts sessions in list order and is used as the editor tab index. This
        // assumes the two share the same order.
        TalnoVex.editorTabs.getTabbedPane().setSelectedIndex(openIndex);
        break;
      }
      openIndex++;
    }
    if(openDocument_==null)
    {
      File openFile= new File(fullPath);
      // The file is opened through the toolbar, and the newly current pane and document are
      // assumed to belong to it.
      TalnoVex.fileToolBar.openFile(openFile);
      openTextPane_= TalnoVex.editorTabs.getTextPane();
      openDocument_= TalnoVex.editorTabs.getDocument();
    }
    
    // Hole Document-Zeilennummer
    Element rootElement_= openDocument_.getDefaultRootElement();
    // getLineNumber of LineNumberReader and the counter in searchDocument are both 1-based, while
    // element indices are 0-based, hence lineNumber-1.
    if(lineNumber <= rootElement_.getElementCount())
    {
      Element myElement= rootElement_.getElement(lineNumber-1);
      int offsetStart= myElement.getStartOffset();
      int offsetEnd= myElement.getEndOffset();
      
      // Setze Line als Selektion
      openTextPane_.setCaretPosition(offsetStart);
      // The last paragraph element ends one past the document length, so the end is clamped to
      // keep moveCaretPosition in range.
      openTextPane_.moveCaretPosition(Math.min(offsetEnd, openDocument_.getLength()));
      
      // Prüfe den Bereich auf Wert
      boolean eqStrings= true;
      String dirText= null;
      try
      {
        // The -1 drops the newline so the text can be compared with the stored line, which has
        // none. A changed or shifted file gives false, and the clicked line shows in red.
        dirText= openTextPane_.getText(offsetStart, offsetEnd-offsetStart-1);
      }
      catch(BadLocationException ex)
      {
      }
      if(dirText==null || !dirText.equals(orgResult.getLine()))
        eqStrings= false;
      
      // Suche JScrollPane von aufgerufener JTextPane
      Container parent= openTextPane_;
      while(true)
      {
        if(parent==null || parent instanceof JScrollPane)
          break;
        parent= parent.getParent();
      }
      if(parent==null)
      {
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), "JScrollPane not found");
        return eqStrings;
      }
      
      // Scrolle JScrollPane
      JScrollBar myScrollBar= ((JScrollPane)parent).getVerticalScrollBar();
      int barMin= myScrollBar.getMinimum();
      int barMax= myScrollBar.getMaximum();
      Rectangle myRectangle= null;
      
      // Sicherer Sprung
      try
      {
        myRectangle= openTextPane_.modelToView(offsetStart);
      }
      catch(BadLocationException ex)
      {
        TalnoVex.editorTabs.reportException(ex);
      }
      
      // Nur nach oben scrollen, Position auf Scrollbar-Grenzen beschränkt
      if(myRectangle!=null)
      {
        int newPos= myRectangle.y;
        if(newPos<barMin)
          newPos= barMin;
        if(newPos>barMax)
          newPos= barMax;
        // The view only scrolls when the target lies above the current position. A target further
        // down is left to the caret move to bring into view.
        if(myScrollBar.getValue()>newPos)
          myScrollBar.setValue(newPos);
      }
      openTextPane_.getCaret().setSelectionVisible(true);
      
      return eqStrings;
    }
    return false;
  }//
  
  
  /* Liefert Document zu DateiName, gib NULL zurück wenn kein Document offen ist */
  private StyledDocument findOpenDocument(String name)
  {
    // Pfad mit '/' als Trenner
    String fullPfade= name.replace('\\', '/');
    
    // Gib Document aus Dokumentenliste zurück, wenn Datei schon offen ist
    Vector fileList= TalnoVex.editorTabs.getSessions();
    Enumeration enumeration= fileList.elements();
    while(enumeration.hasMoreElements())
    {
      FileSession oneFileSession= (FileSession)enumeration.nextElement();
      if(oneFileSession.path.equals(fullPfade))
      {
        return (StyledDocument)oneFileSession.textPane.getDocument();
      }
    }
    return null;
  }//
  
}//
