/*
 * Handles the File menu and file toolbar of the editor: creating, opening, saving and closing
 * sessions, converting line endings, making hex views and running commands written in the text.
 * Each control is registered in componentActionIds under an integer action id. actionPerformed
 * looks up the id of the event source and dispatches on it, and the find helpers use the same map
 * to reach the toolbar or menu twin of an action so both can be kept in step with the flags of the
 * current session in TalnoVex.editorTabs. Saving can write plain text, RTF, a TXT+RTF twin pair,
 * or a ZIP-compressed, IDEA-encrypted copy, and opening reverses each path. addToolBarButtons and
 * addMenuItems must both run before actions arrive or updateMenuState is called, because the
 * lookups and the file-type menu fields are filled only by them.
 */
package talnovex;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.clipboard.StyleClipboard;
import talnovex.command.CommandInterpreter;
import talnovex.crypto.IdeaCipher;
import talnovex.crypto.PasswordDialog;
import talnovex.crypto.ZipCodec;
import talnovex.filefilter.BatFileFilter;
import talnovex.filefilter.InternetSourceFileFilter;
import talnovex.filefilter.IniFileFilter;
import talnovex.filefilter.JavaFileFilter;
import talnovex.filefilter.RtfFileFilter;
import talnovex.filefilter.TextFileFilter;
import talnovex.filefilter.XmlFileFilter;
import talnovex.highlight.SyntaxHighlighter;
import talnovex.resources.ResourceLoader;
import talnovex.trace.Trace;
import talnovex.undoredo.EditHistory;

/**
 * Handles the file toolbar and the File menu. Each control is mapped to an action id, and all UI
 * state is synced with the current session of TalnoVex.editorTabs.
 */
public class EditorActions implements ActionListener {

  /**
   * ISO-8859-1 maps every byte value 0..255 to the char with the same code, so text read and
   * written with it keeps one char per byte. readTxtFile relies on this when it sizes its char
   * buffer from the byte count.
   */
  private final String charsetName = "ISO-8859-1";

  /**
   * Appended to the plain path to name the encrypted copy, for example "notes.txt" becomes
   * "notes.txt.pieditzipidea". openFile recognises encrypted files by this ending.
   */
  private final String zipIdeaSuffix = ".pieditzipidea";

  /**
   * The action ids from here to cryptAction are distinct ints, 1 to 18. They are the values stored
   * in componentActionIds and the case labels of the switches, so a toolbar button and its menu
   * item share the same id.
   */
  private final int closeAction = 1;

  private final int newAction = 2;

  private final int openAction = 3;

  private final int saveAction = 4;

  private final int saveAsAction = 5;

  private final int fileTypeAction = 6;

  private final int dosAction = 7;

  private final int unixAction = 8;

  private final int binaryAction = 9;

  private final int twinModeAction = 10;

  private final int printAction = 11;

  private final int fileInfoAction = 12;

  private final int lineWrapAction = 13;

  private final int hexAction = 14;

  private final int executeAction = 15;

  private final int removeCharsAction = 16;

  private final int exitAction = 17;

  private final int cryptAction = 18;

  /**
   * writeFile shows its "styles cannot be saved in TXT" warning only while this is true.
   * saveCurrentFile clears it for the two writes of a twin save, because the RTF half keeps the
   * styles, and sets it back afterwards.
   */
  private boolean showStyleWarning = true;

  /**
   * A single chooser serves both the open dialog and save-as. It starts in the working directory,
   * and the constructor sets its mode and filters.
   */
  private JFileChooser fileChooser =
  new JFileChooser( "." );

  /**
   * Maps each registered component to an Integer action id. One id can belong to two components, a
   * toolbar control and a menu item, so lookups by id must also filter by component class.
   */
  private Hashtable componentActionIds;

  /**
   * The three icons are swapped onto the file-type toolbar button by setFileType, one for each
   * recognised type.
   */
  private ImageIcon dosIcon =
  ResourceLoader.loadIcon( "filetype_dos.gif" );

  private ImageIcon unixIcon =
  ResourceLoader.loadIcon( "filetype_unix.gif" );

  private ImageIcon binaryIcon =
  ResourceLoader.loadIcon( "filetype_binary.gif" );

  /**
   * A zero margin shared by every toolbar button so the icons sit tight.
   */
  private final Insets noMargin =
  new Insets( 0, 0, 0, 0 );

  /**
   * Created by addMenuItems. setFileType, saveAs and updateMenuState use these fields, so they
   * cannot run before the menu is built.
   */
  private JMenu fileTypeMenu;

  private JRadioButtonMenuItem dosItem;

  private JRadioButtonMenuItem unixItem;

  private JRadioButtonMenuItem binaryItem;

  /**
   * Adds the file filters in a fixed order and then selects the accept-all filter, so the chooser
   * first shows every file. Trace.indent and Trace.outdent bracket the log line.
   */
  public EditorActions() {

    Trace.indent();
    Trace.log( "generate filefilters" );
    // Only files can be chosen. openFileDialog still checks isFile and rejects anything else.
    fileChooser.setFileSelectionMode(
    JFileChooser.FILES_ONLY );
    fileChooser.addChoosableFileFilter(
    new InternetSourceFileFilter() );
    fileChooser.addChoosableFileFilter(
    new XmlFileFilter() );
    fileChooser.addChoosableFileFilter(
    new IniFileFilter() );
    fileChooser.addChoosableFileFilter(
    new JavaFileFilter() );
    fileChooser.addChoosableFileFilter(
    new BatFileFilter() );
    fileChooser.addChoosableFileFilter(
    new TextFileFilter() );
    fileChooser.addChoosableFileFilter(
    new RtfFileFilter() );
    fileChooser.setFileFilter(
    fileChooser.getAcceptAllFileFilter() );
    // The map must exist before addToolBarButtons or addMenuItems call registerAction.
    componentActionIds = new Hashtable();
    Trace.outdent();
  }

  /**
   * Each button is given this object as its listener and registered under its action id. The
   * file-type button starts disabled with the Unix icon. The crypt and twin toggles start
   * unselected and disabled. The wrap toggle starts unselected but enabled. updateMenuState and
   * openFile later set the real states.
   */
  public void addToolBarButtons( Container container ) {

    AbstractButton closeButton =
    new JButton( ResourceLoader.loadIcon( "close.gif" ) );
    closeButton.setToolTipText( "Close" );
    closeButton.addActionListener( this );
    closeButton.setMargin( noMargin );
    closeButton.setMnemonic( KeyEvent.VK_W );
    container.add( closeButton );
    registerAction( closeButton, closeAction );

    AbstractButton newButton =
    new JButton( ResourceLoader.loadIcon( "new.gif" ) );
    newButton.setToolTipText( "New" );
    newButton.addActionListener( this );
    newButton.setMargin( noMargin );
    newButton.setMnemonic( KeyEvent.VK_N );
    container.add( newButton );
    registerAction( newButton, newAction );

    AbstractButton openButton =
    new JButton( ResourceLoader.loadIcon( "open.gif" ) );
    openButton.setToolTipText( "Open" );
    openButton.addActionListener( this );
    openButton.setMargin( noMargin );
    openButton.setMnemonic( KeyEvent.VK_O );
    container.add( openButton );
    registerAction( openButton, openAction );

    AbstractButton saveButton =
    new JButton( ResourceLoader.loadIcon( "save.gif" ) );
    saveButton.setToolTipText( "Save" );
    saveButton.addActionListener( this );
    saveButton.setMargin( noMargin );
    saveButton.setMnemonic( KeyEvent.VK_S );
    container.add( saveButton );
    registerAction( saveButton, saveAction );

    AbstractButton saveAsButton =
    new JButton( ResourceLoader.loadIcon( "saveas.gif" ) );
    saveAsButton.setToolTipText( "Save as" );
    saveAsButton.addActionListener( this );
    saveAsButton.setMargin( noMargin );
    container.add( saveAsButton );
    registerAction( saveAsButton, saveAsAction );

    // The file type is cycled by this one button (cycleFileType), whereas the menu offers one
    // radio item per type.
    AbstractButton fileTypeButton =
    new JButton( unixIcon );
    fileTypeButton.setToolTipText( "FileType" );
    fileTypeButton.addActionListener( this );
    fileTypeButton.setMargin( noMargin );
    fileTypeButton.setEnabled( false );
    container.add( fileTypeButton );
    registerAction( fileTypeButton, fileTypeAction );

    // The constructor's selected flag of true is overridden by setSelected(false) below. The
    // second icon is shown while the toggle is selected, that is, while crypt mode is on.
    AbstractButton cryptButton =
    new JToggleButton(
    ResourceLoader.loadIcon( "zipideamode_off.gif" ),
    true );
    cryptButton.setSelectedIcon(
    ResourceLoader.loadIcon( "zipideamode_on.gif" ) );
    cryptButton.setToolTipText(
    "Crypt (ZIP+IDEA)" );
    cryptButton.addActionListener( this );
    cryptButton.setMargin( noMargin );
    cryptButton.setSelected( false );
    cryptButton.setEnabled( false );
    container.add( cryptButton );
    registerAction( cryptButton, cryptAction );

    // The twin toggle uses the same pattern: it starts unselected and disabled until a text
    // session allows twin mode.
    AbstractButton twinModeButton =
    new JToggleButton(
    ResourceLoader.loadIcon( "twinmode_off.gif" ),
    true );
    twinModeButton.setSelectedIcon(
    ResourceLoader.loadIcon( "twinmode_on.gif" ) );
    twinModeButton.setToolTipText( "TwinMode: TXT+RTF save..." );
    twinModeButton.addActionListener( this );
    twinModeButton.setMargin( noMargin );
    twinModeButton.setSelected( false );
    twinModeButton.setEnabled( false );
    container.add( twinModeButton );
    registerAction( twinModeButton, twinModeAction );

    AbstractButton printButton =
    new JButton( ResourceLoader.loadIcon( "print.gif" ) );
    printButton.setToolTipText( "Print" );
    printButton.addActionListener( this );
    printButton.setMargin( noMargin );
    container.add( printButton );
    registerAction( printButton, printAction );

    AbstractButton infoButton =
    new JButton( ResourceLoader.loadIcon( "fileinfo.gif" ) );
    infoButton.setToolTipText( "Information" );
    infoButton.setMargin( noMargin );
    infoButton.addActionListener( this );
    container.add( infoButton );
    registerAction( infoButton, fileInfoAction );

    // The wrap toggle stays enabled. Its selected state is set from the session's line-wrap flag
    // in actionPerformed and updateMenuState.
    AbstractButton wrapButton =
    new JToggleButton(
    ResourceLoader.loadIcon( "wrap_off.gif" ),
    true );
    wrapButton.setSelectedIcon(
    ResourceLoader.loadIcon( "wrap_on.gif" ) );
    wrapButton.setToolTipText( "Wrap on/off" );
    wrapButton.addActionListener( this );
    wrapButton.setMargin( noMargin );
    container.add( wrapButton );
    registerAction( wrapButton, lineWrapAction );

    AbstractButton hexButton =
    new JButton( ResourceLoader.loadIcon( "to_hex.gif" ) );
    hexButton.setToolTipText( "Document -> HEX" );
    hexButton.setMargin( noMargin );
    hexButton.addActionListener( this );
    container.add( hexButton );
    registerAction( hexButton, hexAction );

    AbstractButton executeButton =
    new JButton( ResourceLoader.loadIcon( "exe.gif" ) );
    executeButton.setToolTipText( "Execute Programm (Highlighted Text)" );
    executeButton.setMargin( noMargin );
    executeButton.addActionListener( this );
    executeButton.setMnemonic( KeyEvent.VK_E );
    container.add( executeButton );
    registerAction( executeButton, executeAction );

  }

  /**
   * Builds the File menu to mirror the toolbar. It adds three items with no toolbar twin: the DOS,
   * Unix and Binary radio items, which are kept in fields, the remove-characters check box, and
   * Exit. The radio items are not put in a ButtonGroup, so setFileType clears all three before
   * selecting one.
   */
  public void addMenuItems( JMenu fileMenu ) {

    JMenuItem closeItem = new JMenuItem( "Close" );
    fileMenu.add( closeItem );
    closeItem.addActionListener( this );
    registerAction( closeItem, closeAction );

    JMenuItem newItem = new JMenuItem( "New" );
    fileMenu.add( newItem );
    newItem.addActionListener( this );
    registerAction( newItem, newAction );

    JMenuItem openItem = new JMenuItem( "Open..." );
    fileMenu.add( openItem );
    openItem.addActionListener( this );
    registerAction( openItem, openAction );

    JMenuItem saveItem = new JMenuItem( "Save" );
    fileMenu.add( saveItem );
    saveItem.addActionListener( this );
    registerAction( saveItem, saveAction );

    JMenuItem saveAsItem = new JMenuItem( "Save as..." );
    fileMenu.add( saveAsItem );
    saveAsItem.addActionListener( this );
    registerAction( saveAsItem, saveAsAction );

    fileMenu.addSeparator();

    // The file-type submenu starts disabled. Only text sessions enable it, in saveAs and
    // updateMenuState.
    fileTypeMenu = new JMenu( "FileType" );
    fileTypeMenu.setEnabled( false );
    dosItem = new JRadioButtonMenuItem( "DOS", true );
    fileTypeMenu.add( dosItem );
    dosItem.addActionListener( this );
    registerAction( dosItem, dosAction );
    unixItem = new JRadioButtonMenuItem( "Unix", false );
    fileTypeMenu.add( unixItem );
    unixItem.addActionListener( this );
    registerAction( unixItem, unixAction );
    binaryItem = new JRadioButtonMenuItem( "Binary", false );
    fileTypeMenu.add( binaryItem );
    binaryItem.addActionListener( this );
    registerAction( binaryItem, binaryAction );
    fileMenu.add( fileTypeMenu );

    // The check box is built selected and then unselected and disabled, matching the toolbar
    // toggle.
    JMenuItem cryptItem = new JCheckBoxMenuItem( "Crypt (ZIP+IDEA)", true );
    fileMenu.add( cryptItem );
    cryptItem.setSelected( false );
    cryptItem.setEnabled( false );
    cryptItem.addActionListener( this );
    registerAction( cryptItem, cryptAction );

    JMenuItem twinModeItem = new JCheckBoxMenuItem( "TwinMode", true );
    fileMenu.add( twinModeItem );
    twinModeItem.setSelected( false );
    twinModeItem.setEnabled( false );
    twinModeItem.addActionListener( this );
    registerAction( twinModeItem, twinModeAction );

    JMenuItem printItem = new JMenuItem( "Print" );
    fileMenu.add( printItem );
    printItem.addActionListener( this );
    registerAction( printItem, printAction );

    JMenuItem fileInfoItem = new JMenuItem( "File Information" );
    fileMenu.add( fileInfoItem );
    fileInfoItem.addActionListener( this );
    registerAction( fileInfoItem, fileInfoAction );

    JMenuItem lineWrapItem = new JCheckBoxMenuItem( "Line-Wrap", true );
    fileMenu.add( lineWrapItem );
    lineWrapItem.addActionListener( this );
    registerAction( lineWrapItem, lineWrapAction );

    JMenuItem hexItem = new JMenuItem( "Convert to HEX" );
    fileMenu.add( hexItem );
    hexItem.addActionListener( this );
    registerAction( hexItem, hexAction );

    JMenuItem executeItem = new JMenuItem( "Execute Text..." );
    fileMenu.add( executeItem );
    executeItem.addActionListener( this );
    registerAction( executeItem, executeAction );

    // This check box starts selected. actionPerformed has no case for its id, so a click only
    // flips the check mark, and saveCurrentFile reads that mark at save time.
    JMenuItem removeCharsItem = new JCheckBoxMenuItem( "Remove Unnecessary Characters before save", true );
    fileMenu.add( removeCharsItem );
    removeCharsItem.addActionListener( this );
    registerAction( removeCharsItem, removeCharsAction );

    fileMenu.addSeparator();

    // The second argument is the item's mnemonic key.
    JMenuItem exitItem = new JMenuItem( "Exit", KeyEvent.VK_X );
    fileMenu.add( exitItem );
    exitItem.addActionListener( this );
    registerAction( exitItem, exitAction );

  }

  /**
   * Hashtable.put replaces any earlier id stored for the same component, so each component maps to
   * exactly one action.
   */
  private final void registerAction( JComponent component, final int action ) {

    componentActionIds.put( component, new Integer( action ) );
  }

  /**
   * Scans the whole map and returns the first JButton registered with the given id, or null if
   * there is none. A JToggleButton is not a JButton, so the scan skips the crypt, twin and wrap
   * toggles. Only the file-type action is looked up this way.
   */
  private final JButton findButton( int action ) {

    for ( Enumeration keys = componentActionIds.keys();
    keys.hasMoreElements(); ) {
      JComponent component =
      ( JComponent ) keys.nextElement();
      if ( ( ( Integer ) componentActionIds.get( component ) ).intValue() ==
        action ) {
        if ( component instanceof JButton ) {
          return ( JButton ) component;
        }
      }
    }
    return null;
  }

  /**
   * Returns the toolbar toggle for an action. Only crypt, twin mode and line wrap register one, so
   * any other id gives null.
   */
  private final JToggleButton findToggleButton( int action ) {

    for ( Enumeration keys = componentActionIds.keys();
    keys.hasMoreElements(); ) {
      JComponent component =
      ( JComponent ) keys.nextElement();
      if ( ( ( Integer ) componentActionIds.get( component ) ).intValue() ==
        action ) {
        if ( component instanceof JToggleButton ) {
          return ( JToggleButton ) component;
        }
      }
    }
    return null;
  }

  /**
   * Returns the menu check box for an action. The DOS, Unix and Binary radio items are not
   * JCheckBoxMenuItem instances, so they are never returned.
   */
  private final JCheckBoxMenuItem findCheckBoxItem( int action ) {

    for ( Enumeration keys = componentActionIds.keys();
    keys.hasMoreElements(); ) {
      JComponent component =
      ( JComponent ) keys.nextElement();
      if ( ( ( Integer ) componentActionIds.get( component ) ).intValue() ==
        action ) {
        if ( component instanceof JCheckBoxMenuItem ) {
          return ( JCheckBoxMenuItem ) component;
        }
      }
    }
    return null;
  }

  /**
   * Current time as HH:MM:SS.
   */
  public String formatTime() {

    // HOUR_OF_DAY gives 0..23, so the result is a 24-hour clock. Each field below 10 gets a
    // leading zero, so 9:05:07 becomes "09:05:07".
    Calendar calendar = Calendar.getInstance();

    int hour = calendar.get( Calendar.HOUR_OF_DAY );
    int min = calendar.get( Calendar.MINUTE );
    int sec = calendar.get( Calendar.SECOND );
    String sHour;
    String sMin;
    String sSec;
    if ( hour < 10 ) {
      sHour = new StringBuffer( "0" ).append( hour ).toString();
    }
    else {
      sHour = new StringBuffer().append( hour ).toString();
    }
    if ( min < 10 ) {
      sMin = new StringBuffer( "0" ).append( min ).toString();
    }
    else {
      sMin = new StringBuffer().append( min ).toString();
    }
    if ( sec < 10 ) {
      sSec = new StringBuffer( "0" ).append( sec ).toString();
    }
    else {
      sSec = new StringBuffer().append( sec ).toString();
    }
    return new StringBuffer( sHour )
    .append( ":" ).append( sMin )
    .append( ":" ).append( sSec ).toString();
  }

  /**
   * Every event source must have been registered: an unregistered source has no id, and unboxing
   * it would throw.
   */
  public void actionPerformed( ActionEvent event ) {

    // Focus goes back to the text pane before any action runs, so a click on a toolbar button does
    // not leave the focus on that button.
    TalnoVex.editorTabs.focusTextPane();

    Object source = event.getSource();
    switch ( ( ( Integer ) componentActionIds.get( source ) ).intValue() ) {

      case closeAction:
        promptSaveIfModified();
        break;

      // createNewFile lets the user pick a suffix and adds an "untitled_n" session.
      case newAction:
        createNewFile();
        break;

      case openAction:
        openFileDialog();
        break;

      case saveAction:
        // A successful save clears the modified flag, and a failed or cancelled save leaves it as it
        // was.
        TalnoVex.editorTabs.setModified(
        !saveCurrentFile() && TalnoVex.editorTabs.isModified() );
        break;

      // Save-as uses the same rule as save: the modified flag is cleared only when the chosen file
      // was written.
      case saveAsAction:
        TalnoVex.editorTabs.setModified(
        !saveAs() && TalnoVex.editorTabs.isModified() );
        break;

      case dosAction:
        setFileType( "DOS" );
        break;

      case unixAction:
        setFileType( "Unix" );
        break;

      case binaryAction:
        setFileType( "Binary" );
        break;

      case printAction:
        printDocument();
        break;

      case fileInfoAction:
        showFileInfo();
        break;

      case lineWrapAction:
        // The line-wrap controls are driven by the session's line-wrap flag. The flag is toggled
        // first, and then both controls are synced to it.
        TalnoVex.editorTabs.setLineWrap( !TalnoVex.editorTabs.isLineWrap() );
        findToggleButton( lineWrapAction ).setSelected( TalnoVex.editorTabs.isLineWrap() );
        findCheckBoxItem( lineWrapAction ).setSelected( TalnoVex.editorTabs.isLineWrap() );
        break;

      case fileTypeAction:
        cycleFileType();
        break;

      case hexAction:
        convertToHex();
        break;

      case executeAction:
        executeHighlighted( TalnoVex.editorTabs.getTextPane() );
        break;

      // toggleTwinMode can refuse, either when the user cancels or when the RTF file cannot be
      // deleted. Syncing both controls to the session flag afterwards undoes the automatic toggle
      // of the control that was clicked.
      case twinModeAction:
        toggleTwinMode();
        findToggleButton( twinModeAction ).setSelected( TalnoVex.editorTabs.isTwinMode() );
        findCheckBoxItem( twinModeAction ).setSelected( TalnoVex.editorTabs.isTwinMode() );
        break;

      // All sessions are closed before the JVM exits. The following break is never reached.
      case exitAction:
        TalnoVex.editorTabs.closeAllSessions();
        System.exit( 0 );
        break;

      case cryptAction:
        // toggleCrypt returns without changing the mode when the password prompt is cancelled. The
        // re-sync below then resets the control that was clicked.
        toggleCrypt();
        // Both crypt (ZIP+IDEA) controls mirror the session's crypt mode.
        findToggleButton( cryptAction ).setSelected( TalnoVex.editorTabs.isCryptMode() );
        findCheckBoxItem( cryptAction ).setSelected( TalnoVex.editorTabs.isCryptMode() );
        break;
    }
  }

  /**
   * Flips the session's crypt mode. Switching off marks the session modified so it gets saved in
   * plain form, and offers to delete the "<path>.pieditzipidea" copy. Switching on first asks for
   * a new password, offering the session's current one, and a cancelled prompt changes nothing. It
   * then offers to delete the plain file. In both directions the other file is only deleted, never
   * written, so the next save creates the file in the new mode.
   */
  public void toggleCrypt() {
    boolean crypted = TalnoVex.editorTabs.isCryptMode();
    String plainFilename = TalnoVex.editorTabs.getCurrentSession().path;
    if ( crypted ) {
      TalnoVex.editorTabs.setCryptMode( false );
      TalnoVex.editorTabs.refresh();
      TalnoVex.editorTabs.setModified( true );
      // The encrypted file name is derived the same way writeZipIdea builds it, so this finds the
      // copy the last encrypted save wrote.
      String encryptedFilename = new StringBuffer( plainFilename ).append( zipIdeaSuffix ).toString();
      File encryptedFile = new File( encryptedFilename );
      if ( encryptedFile.exists() ) {
        if ( JOptionPane.showConfirmDialog(
             TalnoVex.getFrame(), new StringBuffer( "Do you want to delete the crypted file:" ).append( "\n" )
                                 .append( "'" ).append( encryptedFilename ).append( "'" ).toString(),
             "Delete file?", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
          encryptedFile.delete();
          JOptionPane.showMessageDialog(
          TalnoVex.getFrame(), "Caution!\n\nDont forget to save this file (uncrypted)!" );
        }
      }
    }
    else {
      String password = PasswordDialog.promptNewPassword(
      plainFilename, TalnoVex.editorTabs.getCurrentSession().password );
      if ( password == null ) {
        return;
      }
      // The password is kept in the session and is read again by writeZipIdea on every
      // encrypted save.
      TalnoVex.editorTabs.getCurrentSession().password = password;
      TalnoVex.editorTabs.setCryptMode( true );
      TalnoVex.editorTabs.setModified( true );
      TalnoVex.editorTabs.refresh();
      // The plain file is looked up only after crypt mode is set. Once it is deleted, only the
      // pending save will write the content again, which is why the reminder follows.
      File plainFile = new File( plainFilename );
      if ( plainFile.exists() ) {
        if ( JOptionPane.showConfirmDialog(
             TalnoVex.getFrame(), new StringBuffer( "Do you want to delete the uncrypted file:" ).append( "\n" )
                                 .append( "'" ).append( plainFilename ).append( "'" ).toString(),
             "Delete file?", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
          plainFile.delete();
          JOptionPane.showMessageDialog(
          TalnoVex.getFrame(), "Caution!\n\nDont forget to save this file (crypted)!" );
        }
      }
    }
  }

  /**
   * Turning twin mode off asks for confirmation, deletes "<path>.rtf" and stays on if the delete
   * fails or throws. Only then does it clear the flag, run the syntax highlighter over the
   * document, reset the styles-modified flag and clear the undo history. Turning twin mode on only
   * sets the flag, so the RTF half is first written by the next save.
   */
  public void toggleTwinMode() {
    if ( TalnoVex.editorTabs.isTwinMode() ) {
      if ( JOptionPane.showConfirmDialog( TalnoVex.getFrame(),
           "WARNING: This Operation is NOT REVERSIBLE!!!"
           + "\n\n- All your own-defined-styles will be lost!"
           + "\n- All undo-redo-Tables will be cleared!"
           + "\n- The corresponding RTF-File will be deleted!"
           + "\n\nDo you want to proceed ?",
           "Turning TwinMode OFF", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.OK_OPTION ) {
        // The twin RTF file is always the text path with ".rtf" appended, as saveCurrentFile
        // writes it.
        String rtfFileName = new StringBuffer( TalnoVex.editorTabs.getFilePath() ).append( ".rtf" ).toString();
        File rtfFile = new File( rtfFileName );
        try {
          if ( rtfFile.exists() ) {
            if ( !rtfFile.delete() ) {
              JOptionPane.showMessageDialog(
              TalnoVex.getFrame(), "Cant delete file\nTwinMode stays ON." );
              return;
            }
          }
        }
        catch ( Exception ex ) {
          JOptionPane.showMessageDialog(
          TalnoVex.getFrame(), "Exception occured: Cant delete file\nTwinMode stays ON." );
          TalnoVex.editorTabs.reportException( ex );
          return;
        }
        TalnoVex.editorTabs.setTwinMode( false );
        TalnoVex.editorTabs.getSyntaxHighlighter().highlight(
        TalnoVex.editorTabs.getModeName(), TalnoVex.editorTabs.getDocument() );
        TalnoVex.editorTabs.setStylesModified( false );
        TalnoVex.editorTabs.getUndoManager().clear();
        TalnoVex.editorTabs.refresh();
      }
    }
    else {
      TalnoVex.editorTabs.setTwinMode( true );
      TalnoVex.editorTabs.refresh();
    }
  }

  /**
   * Runs the commands found in the selected lines.
   */
  public void executeHighlighted( JTextPane textPane ) {

    // getSelectedLines yields the document offsets of the selected lines as start and end, and the
    // text between them is what gets run.
    StyledDocument doc = ( StyledDocument ) textPane.getDocument();
    int Koord[] = TalnoVex.editorTabs.getSelectedLines( textPane );
    int rowStartOffset = Koord[ 0 ],
    rowEndOffset = Koord[ 1 ];
    String line = null;
    try {
      line = doc.getText( rowStartOffset, rowEndOffset - rowStartOffset );
    }
    catch ( BadLocationException ex ) {
      TalnoVex.editorTabs.reportException( ex );
    }
    // An empty selection or a failed read ends here with a message, before any tokenizing.
    if ( line == null || line.equals( "" ) ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Cant run programm" );
      return;
    }

    // a leading '#nnnnnnn#' counter is incremented in the document
    QuotedTokenizer toker = new QuotedTokenizer( line );
    if ( !toker.hasMoreTokens() ) {
      return;
    }
    // The counter is the first '#' plus 7 digits plus '#', 9 characters in all. For "#0000041#
    // cmd" the digits at indexes 1..7 parse to 41, which becomes 42 and is padded back to
    // "0000042".
    if ( toker.nextToken().matches( "#\\d{7}#" ) ) {
      int lastStartIdx = line.indexOf( "#" );
      int lastCounter = Integer.parseInt( line.substring( lastStartIdx + 1, lastStartIdx + 1 + 7 ) );
      lastCounter++;
      String newCounterStr = new StringBuffer().append( lastCounter ).toString();
      //add zeros:
      while ( newCounterStr.length() < 7 ) {
        newCounterStr = new StringBuffer( "0" ).append( newCounterStr ).toString();
      }

      // - add undo...
      EditHistory undoManager = TalnoVex.editorTabs.getUndoManager();
      // The remove and the insert are grouped in the edit history, so the counter change is one
      // step there.
      undoManager.beginGroup();

      //keep the style of the old counter:
      try {
        // The attributes of the counter's first digit are copied, so the new digits take the same
        // style as the old ones.
        AttributeSet attr = doc.getCharacterElement( rowStartOffset + lastStartIdx + 1 ).getAttributes();
        SimpleAttributeSet newAttr = new SimpleAttributeSet( attr );
        doc.remove( rowStartOffset + lastStartIdx + 1, 7 );
        doc.insertString( rowStartOffset + lastStartIdx + 1, newCounterStr, newAttr );
      }
      catch ( BadLocationException ex ) {
        TalnoVex.editorTabs.reportException( ex );
        return;
      }

      // - add undo...
      undoManager.endGroup();
      // The counter has the same length before and after, so the 9 characters are skipped both in
      // the string and in the document offset. Later offsets then still point at the same text in
      // the document.
      line = line.substring( lastStartIdx + 9 );
      rowStartOffset += lastStartIdx + 9;
    }

    // run every '&'-separated part that is a known command
    Pattern myPattern = Pattern.compile( "[^&]+" );
    Matcher myMatcher = myPattern.matcher( line );
    while ( myMatcher.find() ) {
      String token = myMatcher.group();
      int pos = myMatcher.start();
      if ( CommandInterpreter.isKnownCommand( token ) ) {
        // Each known part gets a new interpreter and a style clipboard holding that span of the
        // document, with its styles, and the clipboard is what gets dispatched.
        CommandInterpreter interpreter = new CommandInterpreter( TalnoVex.editorTabs );
        StyleClipboard clipboard = new StyleClipboard();
        clipboard.copy( doc, rowStartOffset + pos, rowStartOffset + pos + token.length() );
        interpreter.dispatch( clipboard );
      }
    }
  }

  /**
   * Stores the type as the session file type and syncs the radio items and the toolbar icon. Only
   * "DOS", "Unix" and "Binary" are recognised. Any other value shows an error, leaves all three
   * radios unselected and sets a null icon.
   */
  public void setFileType( String fileType ) {

    // The session gets the value first, even if it is not one of the three recognised types.
    TalnoVex.editorTabs.setFileType( fileType );

    dosItem.setSelected( false );
    unixItem.setSelected( false );
    binaryItem.setSelected( false );
    ImageIcon icon = null;
    if ( fileType.equals( "DOS" ) ) {
      icon = dosIcon;
      dosItem.setSelected( true );
    }
    else if ( fileType.equals( "Unix" ) ) {
      icon = unixIcon;
      unixItem.setSelected( true );
    }
    else if ( fileType.equals( "Binary" ) ) {
      icon = binaryIcon;
      binaryItem.setSelected( true );
    }
    else {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Programm-internal error: setFileTypeButton(String)" );
    }
    // The toolbar must be built, or findButton returns null here. For an unrecognised type the
    // icon is set to null.
    findButton( fileTypeAction ).setIcon( icon );
  }

  /**
   * Switches DOS -> Unix -> Binary -> DOS.
   */
  public void cycleFileType() {

    // An unrecognised file type is passed on unchanged, so setFileType reports it as well.
    String fileType = TalnoVex.editorTabs.getFileType();
    if ( fileType.equals( "DOS" ) ) {
      fileType = "Unix";
    }
    else if ( fileType.equals( "Unix" ) ) {
      fileType = "Binary";
    }
    else if ( fileType.equals( "Binary" ) ) {
      fileType = "DOS";
    }
    else {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Programm-internal error: changeFileType()" );
    }
    setFileType( fileType );
  }

  /**
   * Loads RTF into the current session's document at offset 0. If input is null the file is opened
   * by name. Otherwise the given stream is used, which openFile fills with decrypted bytes. A name
   * without ".rtf" only triggers a warning and is still read.
   */
  public void readRtfFile( String filename, InputStream input ) {

    if ( !filename.toLowerCase().endsWith( ".rtf" ) ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Program-Internal-Error:\n"
                                     + "Method readRTFFileToDoc called with non RTF-File" );
    }
    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    RTFEditorKit rtfEditorKit = TalnoVex.editorTabs.getRtfEditorKit();
    try {
      if ( input == null ) {
        input = new FileInputStream( filename );
      }
      // The RTF stream is decoded as ISO-8859-1, one char per byte, and RTFEditorKit reads it from
      // that Reader.
      InputStreamReader in = new InputStreamReader( input, charsetName );
      BufferedReader reader = new BufferedReader( in );
      rtfEditorKit.read( reader, doc, 0 );
      reader.close();
    }
    catch ( Exception ex ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "cant read RTF-File!" );
      TalnoVex.editorTabs.reportException( ex );
    }
    // The session's tab stops are applied to every paragraph even if reading failed. With replace
    // set to false they are merged into the existing paragraph attributes rather than replacing
    // them.
    doc.setParagraphAttributes( 0, doc.getLength(),
                                TalnoVex.editorTabs.buildTabAttributes( TalnoVex.editorTabs.getTextPane(), TalnoVex.editorTabs.getCurrentSession().tabStops ),
                                false );
    return;
  }

  /**
   * Returns the detected file type and the text with '\r' removed.
   */
  public String[] readTxtFile( String filename, InputStream input ) {

    if ( filename.toLowerCase().endsWith( ".rtf" ) ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Program-Internal-Error:\n"
                                     + "Method readTXTFile called with RTF-File" );
    }
    // Both entries stay null unless reading succeeds, so openFile can take a null type to mean
    // failure.
    String result[] = new String[ 2 ];
    result[ 0 ] = null;
    result[ 1 ] = null;
    try {
      if ( input == null ) {
        input = new FileInputStream( filename );
      }
      InputStreamReader in = new InputStreamReader( input, charsetName );
      // The buffer is sized from available(), and ISO-8859-1 decoding gives one char per byte, so
      // that many chars are read in one call.
      int available = input.available();
      char content[] = new char[available];
      in.read( content, 0, available );
      in.close();
      String contentStr = new String( content );

      // The type is detected on the raw text, before normalizeLineEndings removes the '\r'
      // characters it counts.
      result[0] = detectFileTypeFromText( contentStr );
      result[1] = normalizeLineEndings( contentStr, result[ 0 ] );
    }
    catch ( Exception ex ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "cant read TXT file!" );
      TalnoVex.editorTabs.reportException( ex );
    }
    return result;
  }

  /**
   * DOS if the only control characters are TAB, LF and as many CR as LF,
   * Unix if they are only TAB and LF, else Binary.
   */
  private String detectFileTypeFromText( String content ) {

    // Counts each char value and sums the counts for codes 0..31, then compares them. "a\r\nb\r\n"
    // has CR 2 and LF 2 with nothing else, so it is DOS. "a\nb\n" has CR 0 and LF 2, so it fails
    // DOS and is Unix. "a\r\nb\n" has CR 1 and LF 2, so it fails DOS, and the sum 3 minus LF 2
    // leaves 1, so it is Binary.
    int bytecount[] = new int[256];
    for ( int b = 0; b < 256; b++ ) {
      bytecount[b] = 0;
    }
    for ( int i = 0, len = content.length(); i < len; i++ ) {
      char ch = content.charAt( i );
      int pos = ch;
      if ( pos < 0 ) {
        pos += 256;
      }
      bytecount[pos]++;
    }
    // Only codes below 32 count as control characters, so DEL and bytes of 128 and above do not
    // make a file Binary.
    int controlsum = 0;
    for ( int b = 0; b < 32; b++ ) {
      controlsum += bytecount[b];
    }
    String type = "";
    // Text with no CR and no LF, including the empty string, has CR equal to LF at 0, so it is
    // reported as DOS.
    if ( bytecount[13] == bytecount[10]
         && ( controlsum - ( bytecount[9] + bytecount[10] + bytecount[13] ) == 0 ) ) {
      type = "DOS";
    }
    else if ( controlsum - ( bytecount[9] + bytecount[10] ) == 0 ) {
      type = "Unix";
    }
    else {
      type = "Binary";
    }
    return type;
  }

  /**
   * Same detection as detectFileTypeFromText, on the bytes of a file.
   */
  private String detectFileTypeFromFile( String filename ) {

    int bytecount[] = new int[256];
    for ( int b = 0; b < 256; b++ ) {
      bytecount[b] = 0;
    }
    try {
      FileInputStream fr = new FileInputStream( filename );
      int chunk = 2048;
      byte content[] = new byte[chunk];
      int numread = 0;
      while ( ( numread = fr.read( content ) ) != -1 ) {
        for ( int i = 0; i < numread; i++ ) {
          int pos = content[i];
          if ( pos < 0 ) {
            pos += 256;
          }
          bytecount[pos]++;
        }
      }
      fr.close();
    }
    catch ( Exception ex ) {
      TalnoVex.editorTabs.reportException( ex );
      return null;
    }
    int controlsum = 0;
    for ( int b = 0; b < 32; b++ ) {
      controlsum += bytecount[b];
    }
    String type = "";
    if ( bytecount[13] == bytecount[10]
         && ( controlsum - ( bytecount[9] + bytecount[10] + bytecount[13] ) == 0 ) ) {
      type = "DOS";
    }
    else if ( controlsum - ( bytecount[9] + bytecount[10] ) == 0 ) {
      type = "Unix";
    }
    else {
      type = "Binary";
    }
    return type;
  }

  /**
   * Removes every '\r' unless the file type is Binary.
   */
  public String normalizeLineEndings( String str, String fileType ) {

    // Binary text is returned as it is, so its '\r' bytes survive the load.
    if ( fileType.equals( "Binary" ) ) {
      return str;
    }
    else {
      StringBuffer blanked = new StringBuffer( str );
      int i = 0;
      // The index is not advanced after a deletion, so consecutive CRs all go: "a\r\r\nb" becomes
      // "a\nb". A CR without a following LF is removed too.
      while ( i < blanked.length() ) {
        if ( blanked.charAt( i ) == '\r' ) {
          blanked.deleteCharAt( i );
        }
        else if ( blanked.charAt( i ) == '\n' ) {
          i++;
        }
        else {
          i++;
        }
      }
      return blanked.toString();
    }
  }

  /**
   * Puts a '\r' before every '\n' for DOS files.
   */
  public String applyLineEndings( String str, String fileType ) {

    // Expects text without '\r', as normalizeLineEndings leaves it. An existing "\r\n" would
    // become "\r\r\n". Unix and Binary text is returned unchanged.
    if ( fileType.equals( "DOS" ) ) {
      StringBuffer blanked = new StringBuffer( str );
      for ( int i = 0; i < blanked.length(); i++ ) {
        if ( blanked.charAt( i ) == '\n' ) {
          // After the insert, the '\n' has moved to i+1. The extra increment steps onto it, and
          // the loop's increment steps past it. Without the extra step, the loop would keep
          // inserting before the same '\n'. "a\nb" becomes "a\r\nb".
          blanked.insert( i, '\r' );
          i++;
        }
      }
      return blanked.toString();
    }
    else {
      return str;
    }
  }

  /**
   * If the session is modified, ask whether to save. On YES, save-as is repeated until it succeeds
   * or the user answers NO or CANCEL. CANCEL or closing the question keeps the session open; NO and
   * a successful save both close it.
   */
  public void promptSaveIfModified() {

    String filename = TalnoVex.editorTabs.getFilePath();
    if ( TalnoVex.editorTabs.isModified() ) {
      boolean saved = false;
      int answer = askSaveModified( filename );
      // The question is asked again after each failed save-as, so the loop ends on a successful
      // save or on any answer other than YES.
      while ( !saved && answer == JOptionPane.YES_OPTION ) {
        saved = saveAs();
        if ( !saved ) {
          answer = askSaveModified( filename );
        }
      }
      if ( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION ) {
        return;
      }
    }
    // Reached when the session was not modified, was saved, or the user answered NO.
    TalnoVex.editorTabs.closeSession();
  }

  /**
   * A cancelled prompt (null) does nothing. An empty answer gives no suffix. Otherwise a dot is
   * added, so "java" gives "untitled_1.java". The counter climbs until addSession accepts a name,
   * so the first free name among untitled_1, untitled_2 and so on is used.
   */
  private void createNewFile() {

    String suffix = "";
    String suffix2 =
    JOptionPane.showInputDialog( TalnoVex.getFrame(), "Enter suffix for new file:\n"
                                 + "(e.g. 'rtf', 'java', ...):\n",
                                 suffix );
    if ( suffix2 == null ) {
      return;
    }
    if ( suffix2.length() > 0 ) {
      suffix = new StringBuffer( "." ).append( suffix2 ).toString();
    }
    String basename = "untitled";
    String filename = "";
    int counter = 0;
    do {
      filename = new StringBuffer( basename ).append( "_" ).append( ++counter ).append( suffix ).toString();
    }
    while ( !TalnoVex.editorTabs.addSession( filename ) );
    TalnoVex.editorTabs.attachListeners();
    // The new session is current after addSession, so the listeners, status text and flags below
    // apply to it.
    TalnoVex.editorTabs.setStatusText( new StringBuffer( "[new file] [created: " ).append( formatTime() ).append( "]" ).toString() );
    // A new session may use twin mode, so both twin controls are enabled, still unselected.
    findToggleButton( twinModeAction ).setEnabled( true );
    findCheckBoxItem( twinModeAction ).setEnabled( true );
    TalnoVex.editorTabs.setStylesModified( false );
  }

  /**
   * Creates a new session that shows the current document as a hex dump. Line endings are put back
   * first, so a DOS document shows its CR bytes as they would be saved. The session is named after
   * the source path, for example "notes.txt[HEX]_1", counting up until addSession accepts the
   * name.
   */
  private void convertToHex() {

    //text->HEX:
    String textPart = "";
    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    try {
      textPart = doc.getText( 0, doc.getLength() );
    }
    catch ( BadLocationException ex ) {
      TalnoVex.editorTabs.reportException( ex );
    }
    textPart = applyLineEndings( textPart, TalnoVex.editorTabs.getFileType() );
    //create new session with hex ascii view:
    String basename = TalnoVex.editorTabs.getFilePath();
    basename = new StringBuffer( basename ).append( "[HEX]" ).toString();
    String filename = "";
    int cnt = 0;
    do {
      filename = new StringBuffer( basename ).append( "_" ).append( ++cnt ).toString();
    }
    while ( !TalnoVex.editorTabs.addSession( filename ) );
    String hexsigns = new HexDumper().toHexDump( textPart );
    //view
    StyledDocument doc2 = TalnoVex.editorTabs.getDocument();
    MutableAttributeSet mutableset = new SimpleAttributeSet();
    // The dump is inserted in a monospaced font so the columns line up.
    StyleConstants.setFontFamily( mutableset, "Monospaced" );
    try {
      doc2.insertString( 0, hexsigns, mutableset );
    }
    catch ( BadLocationException ex ) {
      TalnoVex.editorTabs.reportException( ex );
    }
    TalnoVex.editorTabs.attachListeners();
    TalnoVex.editorTabs.setStatusText( new StringBuffer( "[new hex file] [created: " ).append( formatTime() ).append( "]" ).toString() );
    findToggleButton( twinModeAction ).setEnabled( true );
    findCheckBoxItem( twinModeAction ).setEnabled( true );
    TalnoVex.editorTabs.setStylesModified( false );
  }

  /**
   * Saves the current session under its own path, or goes to saveAs when the session has no
   * directory. Trailing whitespace is trimmed first when the remove-characters check box is
   * marked. BAT and INI files saved in a type other than DOS only get a warning before saving.
   * Returns whether every write succeeded.
   */
  private boolean saveCurrentFile() {

    if ( TalnoVex.editorTabs.getDirectory().equals( "" ) ) {
      return saveAs();
    }
    if ( findCheckBoxItem( removeCharsAction ).isSelected() ) {
      TalnoVex.editorTabs.getDocumentSpecials().trimTrailingWhitespace();
    }
    String filename = TalnoVex.editorTabs.getFilePath();
    String filetype = TalnoVex.editorTabs.getFileType();
    if ( ( filename.toLowerCase().endsWith( ".bat" )
           || filename.toLowerCase().endsWith( ".ini" ) ) && !filetype.equals( "DOS" ) ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Windows BAT- or INI-Files need to be saved in 'DOS-Mode'.\n"
                                     + "The file work with '" + filetype + "-Mode' not correctly\n\n"
                                     + "File will be nevertheless saved after this message." );
    }
    // In twin mode the RTF file is written first and then the text file. Both are attempted even
    // if the first fails, and the result is true only when both succeed. For example, if the RTF
    // write succeeds and the text write fails, the message shows "RTF: true" and "TXT: false" and
    // the method returns false.
    if ( TalnoVex.editorTabs.isTwinMode() ) {
      this.showStyleWarning = false;
      boolean rtfSaveOk = writeFile( new StringBuffer( filename ).append( ".rtf" ).toString() );
      boolean txtSaveOk = writeFile( filename );
      this.showStyleWarning = true;
      if ( !rtfSaveOk || !txtSaveOk ) {
        JOptionPane.showMessageDialog(
        TalnoVex.getFrame(), "TwinMode:\n\nError while saving:\n"
        + "RTF: " + rtfSaveOk + "\n"
        + "TXT: " + txtSaveOk + "\n" );
        return false;
      }
      return true;
    }
    else {
      return writeFile( filename );
    }
  }

  /**
   * Writes the current document to path. A name ending in ".rtf" gets RTF output, anything else
   * gets text with the session's line endings in ISO-8859-1. In crypt mode the bytes go to
   * writeZipIdea instead, so only "<path>.pieditzipidea" is written and path itself is not. An
   * empty path, a write-protected existing file or any exception gives false and an error message.
   */
  private boolean writeFile( String path ) {

    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    RTFEditorKit rtfEditorKit = TalnoVex.editorTabs.getRtfEditorKit();
    boolean result = true;
    if ( path.equals( "" ) ) {
      JOptionPane.showMessageDialog(
      TalnoVex.getFrame(), "No filename, because of new file.\n"
      + "Select 'save as', to save current file." );
      return false;
    }
    File fileToSave = new File( path );
    if ( fileToSave.exists() && !fileToSave.canWrite() ) {
      JOptionPane.showMessageDialog(
      TalnoVex.getFrame(), "The destination file:"
                           + "\n'" + path + "'\n"
                           + "is write-protected\n\n"
                           + "Cant save file!!!" );
      return false;
    }
    try {
      if ( path.toLowerCase().endsWith( ".rtf" ) ) {
        //files lying directly in a 'highlight' directory are highlighted before saving
        path = path.replace( '\\', '/' );
        int idx = path.indexOf( "/highlight/" );
        if ( idx >= 0 && path.indexOf( "/", idx + 11 ) < 0 ) {
          EditHistory undoManager = TalnoVex.editorTabs.getUndoManager();
          undoManager.beginGroup();
          TalnoVex.editorTabs.getDocumentSpecials().shiftRedUp( doc );
          undoManager.endGroup();
        }
        // The RTF is written from the document returned by imagesToImgTagDocument, not from the
        // session's document itself.
        StyledDocument rtfDocument =
        TalnoVex.editorTabs.getDocumentSpecials().imagesToImgTagDocument( true );
        if ( !TalnoVex.editorTabs.isCryptMode() ) {
          FileOutputStream fileOutputStream = new FileOutputStream( path );
          BufferedOutputStream buffer = new BufferedOutputStream( fileOutputStream );
          rtfEditorKit.write( buffer, rtfDocument, 0, rtfDocument.getLength() );
          buffer.close();
        }
        else {
          // The encrypted path needs the whole RTF in memory, so it is written to a byte buffer
          // first.
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          rtfEditorKit.write( buffer, rtfDocument, 0, rtfDocument.getLength() );
          buffer.close();
          result = writeZipIdea( path, buffer.toByteArray() );
        }
      }
      else {
        // Images are turned into text by imagesToImgText before saving, and openFile turns that
        // text back into images with imgTextToImages.
        String text = TalnoVex.editorTabs.getDocumentSpecials().imagesToImgText();
        text = applyLineEndings( text, TalnoVex.editorTabs.getFileType() );
        if ( !TalnoVex.editorTabs.isCryptMode() ) {
          FileOutputStream fileOutputStream = new FileOutputStream( path );
          OutputStreamWriter out = new OutputStreamWriter( fileOutputStream, charsetName );
          out.write( text );
          out.close();
        }
        else {
          result = writeZipIdea( path, text.getBytes( charsetName ) );
        }
        // Plain text cannot hold styles.
        if ( this.showStyleWarning && TalnoVex.editorTabs.isStylesModified() ) {
          JOptionPane.showMessageDialog( TalnoVex.getFrame(),
                                         "WARNING:\n"
                                         + "You have modified Styles in this Document, but the Styles cannot be saved"
                                         + " in TXT-Format!\n"
                                         + "To save styles, choose 'save as' and save to an .rtf-File." );
        }
      }
      // Status text is set only on success. The path shown uses '/' separators if it went through
      // the RTF branch.
      if ( result ) {
        TalnoVex.editorTabs.setStatusText( new StringBuffer( path ).append( " [saved: " ).append( formatTime() ).append( "]" ).toString() );
      }
    }
    catch ( Exception ex ) {
      TalnoVex.editorTabs.reportException( ex );
      result = false;
    }
    if ( !result ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Error occured during saving!\n=> cant save file!" );
    }
    return result;
  }

  /**
   * Compresses the bytes into a ZIP entry named after the last path segment, so
   * "/home/u/notes.txt" gives "notes.txt", and a path with no '/' uses the whole path. The ZIP
   * data is then encrypted with the session's password and written to "<path>.pieditzipidea". Only
   * exceptions from the file write are caught here; others reach the catch in writeFile.
   */
  private boolean writeZipIdea( String path, byte[] bytes ) {

    //create filename
    String encryptedFilename = new StringBuffer( path ).append( zipIdeaSuffix ).toString();
    //zip
    ZipCodec.setEntryName( path.substring( path.lastIndexOf( "/" ) + 1 ) );
    byte[] zipped = ZipCodec.compress( bytes );
    //encrypt
    IdeaCipher ideaCipher = new IdeaCipher();
    // The key is the session password, which toggleCrypt or openFile stores before any encrypted
    // save.
    ideaCipher.setKey( TalnoVex.editorTabs.getCurrentSession().password );
    byte[] zippedAndEncrypted = ideaCipher.encrypt( zipped );
    //write
    try {
      FileOutputStream fileOutputStream = new FileOutputStream( encryptedFilename );
      fileOutputStream.write( zippedAndEncrypted );
      fileOutputStream.close();
    }
    catch ( Exception ex ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Exception occured during zip-idea-saving!\n"
                                     + "=> cant save file!" );
      TalnoVex.editorTabs.reportException( ex );
      return false;
    }
    return true;
  }

  /**
   * Returns the name of the zipped entry (in the directory of the file)
   * and its decrypted, unzipped content.
   */
  private Vector readEncryptedFile( String filename, String password ) {

    byte[] zippedAndEncrypted = null;
    try {
      FileInputStream fileInputStream = new FileInputStream( filename );
      zippedAndEncrypted = new byte[fileInputStream.available()];
      fileInputStream.read( zippedAndEncrypted );
      fileInputStream.close();
    }
    catch ( Exception ex ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "cant read TXT file!" );
      TalnoVex.editorTabs.reportException( ex );
    }
    //decrypt
    IdeaCipher ideaCipher = new IdeaCipher();
    ideaCipher.setKey( password );
    // The decrypted bytes are unzipped. openFile treats null content as a wrong password and asks
    // again.
    byte[] zippedBytes = ideaCipher.decrypt( zippedAndEncrypted );
    //unzip
    byte[] bytes = ZipCodec.decompress( zippedBytes );
    //create output
    String xfilename = filename.substring( 0, filename.lastIndexOf( "/" ) + 1 ) + ZipCodec.getEntryName();
    // Element 0 is the String path, element 1 is the byte array content.
    Vector result = new Vector();
    result.add( xfilename );
    result.add( bytes );
    return result;
  }

  /**
   * Sets both twin controls and the session's twin flag from the arguments. Unlike the action
   * handler, the flag follows the caller here, not the control.
   */
  private void setTwinModeControls( boolean mode, boolean enabled ) {

    JToggleButton modeButton = findToggleButton( twinModeAction );
    JCheckBoxMenuItem modeItem = findCheckBoxItem( twinModeAction );
    modeButton.setSelected( mode );
    modeItem.setSelected( mode );
    modeButton.setEnabled( enabled );
    modeItem.setEnabled( enabled );
    TalnoVex.editorTabs.setTwinMode( mode );
  }

  /**
   * Sets both crypt controls and the session's crypt flag together.
   */
  private void setCryptControls( boolean mode, boolean enabled ) {

    JToggleButton modeButton = findToggleButton( cryptAction );
    JCheckBoxMenuItem modeItem = findCheckBoxItem( cryptAction );
    modeButton.setSelected( mode );
    modeItem.setSelected( mode );
    modeButton.setEnabled( enabled );
    modeItem.setEnabled( enabled );
    TalnoVex.editorTabs.setCryptMode( mode );
  }

  private void openFileDialog() {

    File[] selFiles;
    File selFile;
    // Multi-selection is on only while this dialog is open. It is switched off again because
    // saveAs uses the same chooser and reads a single selected file.
    fileChooser.setMultiSelectionEnabled( true );
    if ( fileChooser.showOpenDialog( TalnoVex.getFrame() ) == JFileChooser.APPROVE_OPTION ) {
      selFiles = fileChooser.getSelectedFiles();
      if ( selFiles.length > 0 ) {
        // Files are opened one after another in selection order, and a non-file entry is reported
        // and skipped without stopping the rest.
        for ( int i = 0; i < selFiles.length; i++ ) {
          selFile = selFiles[i];
          if ( selFile.isFile() ) {
            openFile( selFile );
          }
          else {
            JOptionPane.showMessageDialog(
            TalnoVex.getFrame(), "Error:\n'" + selFile.getAbsolutePath() + "' is not a FILE!"
                                 + "\n\n=> Not loaded!" );
          }
        }
      }
      else {
        JOptionPane.showMessageDialog( TalnoVex.getFrame(), "no file selected." );
      }
    }
    fileChooser.setMultiSelectionEnabled( false );
  }

  /**
   * Opens one file into a new session and sets the file-type, crypt and twin controls to match. An
   * encrypted file is first decrypted in memory and then handled under its inner name. An ".rtf"
   * file whose text twin exists is refused. A text file with an ".rtf" twin is loaded from the RTF
   * as a twin pair. Any other file is read as plain text. A name already open gets a message and
   * no new session.
   */
  public void openFile( File selFile ) {

    if ( selFile == null ) {
      JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Error: openFile(null)" );
      TalnoVex.editorTabs.refresh();
      return;
    }
    // Backslashes become '/' so the suffix checks and readEncryptedFile can split on '/'.
    String filename = selFile.getAbsolutePath().replace( '\\', '/' );
    // The limit is 500*1024 = 512000 bytes. Only an explicit NO aborts, so closing the warning
    // also loads the file.
    if ( selFile.length() > 500 * 1024 ) {
      if ( JOptionPane.showConfirmDialog( TalnoVex.getFrame(), "File:"
                                          + "\n'" + filename + "'\n"
                                          + "is greater than 500 KB !" + "\n\n"
                                          + "Size: " + selFile.length() + " Bytes\n\n"
                                          + "On PCs with low Main-Memory TalnoVex might CRASH while loading!!"
                                          + "\n"
                                          + "Do you want to load it anyway?",
                                          "Load File?", JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE ) == JOptionPane.NO_OPTION ) {
        return;
      }
    }
    byte[] bytes = null;
    String password = null;
    if ( filename.toLowerCase().endsWith( zipIdeaSuffix ) ) {
      // The prompt repeats until the decrypted content is non-null or the user cancels, and a
      // cancel returns without a session. On success, filename becomes the inner name, so the
      // branches below choose by that name and read from bytes instead of the disk.
      while ( true ) {
        password = PasswordDialog.promptPassword( filename );
        if ( password != null ) {
          Vector result = readEncryptedFile( filename, password );
          String xfilename = ( String ) result.elementAt( 0 );
          bytes = ( byte[] ) result.elementAt( 1 );
          if ( bytes != null ) {
            filename = xfilename;
            break;
          }
          else {
            JOptionPane.showMessageDialog( TalnoVex.getFrame(), "ERROR while reading file!\n\n"
                                           + "Possibly a false password!" );
          }
        }
        else {
          return;
        }
      }
    }
    if ( filename.toLowerCase().endsWith( ".rtf" ) ) {
      // Cuts off the 4 characters of ".rtf", so "x.txt.rtf" gives the twin partner "x.txt".
      String twinPartner = filename.substring( 0, filename.length() - 4 );
      File partner = new File( twinPartner );
      if ( partner.exists() == false ) {
        if ( TalnoVex.editorTabs.addSession( filename ) ) {
          if ( bytes == null ) {
            readRtfFile( filename, null );
          }
          else {
            readRtfFile( filename, new ByteArrayInputStream( bytes ) );
          }
          TalnoVex.editorTabs.getDocumentSpecials().imgTextToImages();
          TalnoVex.editorTabs.selectExecuteBlock( "OPEN", TalnoVex.editorTabs.getTextPane() );
          // Standalone RTF sessions are always typed Unix and cannot use twin mode, so both twin
          // controls are disabled.
          setFileType( "Unix" );
          setCryptControls( bytes != null, true );
          setTwinModeControls( false, false );
          TalnoVex.editorTabs.attachListeners();
        }
        else {
          showAlreadyLoaded( filename );
          return;
        }
      }
      else {
        JOptionPane.showMessageDialog( TalnoVex.getFrame(), "File: " + filename + "\n"
                                       + "... is a TwinMode-File !\n"
                                       + "=> not loaded\n\n"
                                       + "Please load: " + twinPartner );
        return;
      }
    }
    else {
      File partner = new File( new StringBuffer( filename ).append( ".rtf" ).toString() ); //assuming TXT file

      if ( partner.exists() == true ) {
        // If the user declines the timestamp warning, no session is added.
        if ( checkTwinConsistency( new File( filename ), partner ) == true ) {
          // The line-ending type is read from the text file on disk, because the document comes
          // from the RTF. A text file that cannot be read gets no tab.
          String type = detectFileTypeFromFile( filename );
          if ( type == null ) {
            return;
          }
          // The document is filled from "<name>.rtf", but the session is named after the text
          // file.
          if ( TalnoVex.editorTabs.addSession( filename ) ) {
            if ( bytes == null ) {
              readRtfFile( new StringBuffer( filename ).append( ".rtf" ).toString(), null );
            }
            else {
              readRtfFile( new StringBuffer( filename ).append( ".rtf" ).toString(), new ByteArrayInputStream( bytes ) );
            }
            TalnoVex.editorTabs.getDocumentSpecials().imgTextToImages();
            TalnoVex.editorTabs.selectExecuteBlock( "OPEN", TalnoVex.editorTabs.getTextPane() );
            SyntaxHighlighter syntaxHighlighter = TalnoVex.editorTabs.getSyntaxHighlighter();
            if ( syntaxHighlighter.hasSyntax( TalnoVex.editorTabs.getModeName() ) ) {
              syntaxHighlighter.highlightPlain( TalnoVex.editorTabs.getModeName(), TalnoVex.editorTabs.getDocument() );
            }
            TalnoVex.editorTabs.attachListeners();
            setFileType( type );
            setCryptControls( bytes != null, true );
            // Both twin controls are selected and enabled, and the session's twin flag is set
            // through setTwinModeControls.
            setTwinModeControls( true, true );
          }
          else {
            showAlreadyLoaded( filename );
            return;
          }
        }
      }
      else {
        String[] result;
        if ( bytes == null ) {
          result = readTxtFile( filename, null );
        }
        else {
          result = readTxtFile( filename, new ByteArrayInputStream( bytes ) );
        }
        // A file that cannot be read gets no tab; readTxtFile has told why.
        if ( result[ 0 ] == null ) {
          return;
        }
        // Plain text is inserted in a monospaced font, and the detected type from readTxtFile
        // becomes the session's file type.
        if ( TalnoVex.editorTabs.addSession( filename ) ) {
          MutableAttributeSet mutableset = new SimpleAttributeSet();
          StyleConstants.setFontFamily( mutableset, "Monospaced" );
          StyledDocument doc = TalnoVex.editorTabs.getDocument();
          try {
            doc.insertString( 0, result[ 1 ], mutableset );
          }
          catch ( BadLocationException ex ) {
            TalnoVex.editorTabs.reportException( ex );
          }
          TalnoVex.editorTabs.getDocumentSpecials().imgTextToImages();
          TalnoVex.editorTabs.selectExecuteBlock( "OPEN", TalnoVex.editorTabs.getTextPane() );
          SyntaxHighlighter syntaxHighlighter = TalnoVex.editorTabs.getSyntaxHighlighter();
          if ( syntaxHighlighter.hasSyntax( TalnoVex.editorTabs.getModeName() ) ) {
            syntaxHighlighter.highlightWhole( TalnoVex.editorTabs.getModeName(), doc );
          }
          TalnoVex.editorTabs.attachListeners();
          setFileType( result[ 0 ] );
          setCryptControls( bytes != null, true );
          // Plain text sessions start with twin mode off but allowed.
          setTwinModeControls( false, true );
        }
        else {
          showAlreadyLoaded( filename );
          return;
        }
      }
    }
    //keep the password for saving the file encrypted again
    if ( bytes != null ) {
      TalnoVex.editorTabs.getCurrentSession().password = password;
    }
    // Status and refresh run for every path that reaches the end, which covers a new session or a
    // declined twin check.
    TalnoVex.editorTabs.setStatusText( new StringBuffer( TalnoVex.editorTabs.getFilePath() ).append( " [loaded: " ).append( formatTime() ).append( "]" ).toString() );
    TalnoVex.editorTabs.refresh();
  }

  private void showAlreadyLoaded( String filename ) {

    JOptionPane.showMessageDialog( TalnoVex.getFrame(), "File:"
                                   + "\n'" + filename + "'\n"
                                   + " already loaded."
                                   + "\n\n"
                                   + " => nothing done." );
  }

  /**
   * Only YES allows the overwrite. NO, CANCEL and closing the dialog all give false.
   */
  private boolean confirmOverwrite( String path ) {

    if ( JOptionPane.showConfirmDialog( TalnoVex.getFrame(), "File:"
                                        + "\n'" + path + "'\n"
                                        + "already exists !" + "\n\n"
                                        + "Overwrite ?",
                                        "Overwrite ?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION ) {
      return true;
    }
    return false;
  }

  /**
   * Returns the raw JOptionPane answer, so promptSaveIfModified can tell YES, NO, CANCEL and a
   * closed dialog apart.
   */
  private int askSaveModified( String filename ) {

    return JOptionPane.showConfirmDialog( TalnoVex.getFrame(), "File:"
                                          + "\n'" + filename + "'\n"
                                          + "not saved (modified) !"
                                          + "\n\n"
                                          + "Do you want to save it ?",
                                          "Save File ?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
  }

  /**
   * Asks before loading a twin pair whose modification times differ by 5 seconds or more.
   */
  private boolean checkTwinConsistency( File txtFile, File rtfFile ) {

    // diff is text time minus RTF time in milliseconds. 3000 or -3000 passes at once, while 7000
    // or exactly 5000 shows the warning, and only YES then accepts.
    long delta = 5000; //5 secs inconsistency
    long diff = txtFile.lastModified() - rtfFile.lastModified();
    if ( Math.abs( diff ) < delta ) { //ok
      return true;
    }
    if ( JOptionPane.showConfirmDialog( TalnoVex.getFrame(),
                                        "  " + txtFile.getName() + " [lastModified]" + "\n"
                                        + "- " + rtfFile.getName() + " [lastModified]" + "\n"
                                        + "= " + diff + "ms > " + delta + "ms !" + "\n"
                                        + "The Files might be inconsistent !" + "\n\n"
                                        + "Proceed loading (as TwinMode) ?",
                                        "TwinMode", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION ) {
      return true;
    }
    return false;
  }

  /**
   * Asks for a target with the current path preselected. A missing selection, a non-approve answer
   * or a refused overwrite gives false. Otherwise the session path is changed to the target before
   * writing, and the result of saveCurrentFile is returned. The path therefore stays changed even
   * when the write then fails.
   */
  private boolean saveAs() {
    fileChooser.setSelectedFile( new File( TalnoVex.editorTabs.getFilePath() ) );
    int answer = fileChooser.showSaveDialog( null );
    File selFile = fileChooser.getSelectedFile();
    if ( selFile == null ) {
      return false;
    }
    if ( answer != JFileChooser.APPROVE_OPTION ) {
      return false;
    }
    String path = selFile.getAbsolutePath();
    path = path.replace( '\\', '/' );
    if ( selFile.exists() ) {
      if ( !confirmOverwrite( path ) ) {
        JOptionPane.showMessageDialog( TalnoVex.getFrame(), "file not saved !" );
        return false;
      }
    }
    TalnoVex.editorTabs.updateFilePath( path );
    // An ".rtf" target forces the Unix type, disables the file-type controls and turns twin mode
    // off in the session. Any other target enables them and keeps the current twin flag.
    if ( path.toLowerCase().endsWith( ".rtf" ) ) {
      setFileType( "Unix" );
      findButton( fileTypeAction ).setEnabled( false );
      fileTypeMenu.setEnabled( false );
      setTwinModeControls( false, false );
    }
    else {
      findButton( fileTypeAction ).setEnabled( true );
      fileTypeMenu.setEnabled( true );
      setTwinModeControls( TalnoVex.editorTabs.isTwinMode(), true );
    }
    TalnoVex.editorTabs.refresh();
    return saveCurrentFile();
  }

  /**
   * Builds paragraph attributes from the session's tab stops and passes them with the text pane to
   * a new PrintManager, which is not kept.
   */
  private void printDocument() {

    SimpleAttributeSet mutableset =
    TalnoVex.editorTabs.buildTabAttributes( TalnoVex.editorTabs.getTextPane(), TalnoVex.editorTabs.getCurrentSession().tabStops );
    new PrintManager( TalnoVex.editorTabs.getTextPane(), mutableset );
  }

  private void showFileInfo() {

    StyledDocument doc = TalnoVex.editorTabs.getDocument();
    int length = doc.getLength();
    // The root element has one child per paragraph, so an empty document counts as 1 line.
    // getLength counts characters without the document's closing newline.
    int lines = doc.getDefaultRootElement().getElementCount();
    String msg =
    new StringBuffer( "Tab-Nr.[0..x]:   " ).append( EditorTabs.currentIndex )
    .append( "\n" ).append( "Filename:        " ).append( TalnoVex.editorTabs.getFilePath() )
    .append( "\n" ).append( "Syntax-Type:     " ).append( TalnoVex.editorTabs.getModeName() )
    .append( "\n" ).append( "File-Type:       " ).append( TalnoVex.editorTabs.getFileType() )
    .append( "\n" ).append( "Modified:        " ).append( TalnoVex.editorTabs.isModified() )
    .append( "\n" ).append( "Styles-Modified: " ).append( TalnoVex.editorTabs.isStylesModified() )
    .append( "\n" ).append( "ZipIdea-Mode:    " ).append( TalnoVex.editorTabs.isCryptMode() )
    .append( "\n" ).append( "Twin-Mode:       " ).append( TalnoVex.editorTabs.isTwinMode() )
    .append( "\n" ).append( "Wrap:            " ).append( TalnoVex.editorTabs.isLineWrap() )
    .append( "\n" ).append( "#Lines:          " ).append( lines )
    .append( "\n" ).append( "Length:          " ).append( length )
    .append( " Characters" )
    .append( "\n" ).toString();
    JOptionPane.showMessageDialog( TalnoVex.getFrame(), msg );
  }

  /**
   * Enables and selects the controls for the current tab.
   */
  public void updateMenuState() {

    //no files loaded:
    if ( EditorTabs.currentIndex < 0 ) {
      for ( Enumeration keys = componentActionIds.keys();
      keys.hasMoreElements(); ) {
        JComponent component =
        ( JComponent ) keys.nextElement();
        switch ( ( ( Integer ) componentActionIds.get( component ) ).intValue() ) {
          case closeAction:
            component.setEnabled( false );
            break;

          case newAction:
            component.setEnabled( true );
            break;

          case openAction:
            component.setEnabled( true );
            break;

          case saveAction:
            component.setEnabled( false );
            break;

          case saveAsAction:
            component.setEnabled( false );
            break;

          case printAction:
            component.setEnabled( false );
            break;

          case fileInfoAction:
            component.setEnabled( false );
            break;

          case hexAction:
            component.setEnabled( false );
            break;

          case executeAction:
            component.setEnabled( false );
            break;
        }
      }
      findButton( fileTypeAction ).setEnabled( false );
      fileTypeMenu.setEnabled( false );
      JToggleButton cryptButton = findToggleButton( cryptAction );
      JCheckBoxMenuItem cryptItem = findCheckBoxItem( cryptAction );
      cryptButton.setSelected( false );
      cryptItem.setSelected( false );
      cryptButton.setEnabled( false );
      cryptItem.setEnabled( false );
      JToggleButton twinButton = findToggleButton( twinModeAction );
      JCheckBoxMenuItem twinItem = findCheckBoxItem( twinModeAction );
      twinButton.setSelected( false );
      twinItem.setSelected( false );
      twinButton.setEnabled( false );
      twinItem.setEnabled( false );
      JToggleButton wrapButton = findToggleButton( lineWrapAction );
      JCheckBoxMenuItem wrapItem = findCheckBoxItem( lineWrapAction );
      wrapButton.setSelected( false );
      wrapItem.setSelected( false );
      wrapButton.setEnabled( false );
      wrapItem.setEnabled( false );
      return;
    }
    //>= one file loaded:
    String filename = TalnoVex.editorTabs.getFilePath();
    for ( Enumeration keys = componentActionIds.keys();
    keys.hasMoreElements(); ) {
      JComponent component =
      ( JComponent ) keys.nextElement();
      switch ( ( ( Integer ) componentActionIds.get( component ) ).intValue() ) {
        case closeAction:
          component.setEnabled( true );
          break;

        case newAction:
          component.setEnabled( true );
          break;

        case openAction:
          component.setEnabled( true );
          break;

        case saveAction:
          // Save follows the session's read-only flag, while save-as stays enabled so a read-only
          // file can be written elsewhere.
          component.setEnabled( !TalnoVex.editorTabs.isReadOnly() );
          break;

        case saveAsAction:
          component.setEnabled( true );
          break;

        case printAction:
          component.setEnabled( true );
          break;

        case fileInfoAction:
          component.setEnabled( true );
          break;

        case hexAction:
          component.setEnabled( true );
          break;

        case executeAction:
          component.setEnabled( true );
          break;
      }
    }
    // Crypt and twin mode exclude each other: each control is enabled only while the other mode is
    // off.
    boolean enableCrypt = !TalnoVex.editorTabs.isTwinMode();
    boolean enableTwin = !TalnoVex.editorTabs.isCryptMode();
    boolean modeCrypt = TalnoVex.editorTabs.isCryptMode();
    JToggleButton cryptButton = findToggleButton( cryptAction );
    JCheckBoxMenuItem cryptItem = findCheckBoxItem( cryptAction );
    cryptButton.setSelected( modeCrypt );
    cryptItem.setSelected( modeCrypt );
    cryptButton.setEnabled( enableCrypt );
    cryptItem.setEnabled( enableCrypt );
    // For an RTF session, the file-type controls are disabled and the twin controls are shown off
    // and disabled. Only the controls change here; the session's twin flag is left as it is.
    if ( filename.toLowerCase().endsWith( ".rtf" ) ) {
      findButton( fileTypeAction ).setEnabled( false );
      fileTypeMenu.setEnabled( false );
      setFileType( TalnoVex.editorTabs.getFileType() );
      JToggleButton twinButton = findToggleButton( twinModeAction );
      JCheckBoxMenuItem twinItem = findCheckBoxItem( twinModeAction );
      twinButton.setSelected( false );
      twinItem.setSelected( false );
      twinButton.setEnabled( false );
      twinItem.setEnabled( false );
    }
    else {
      findButton( fileTypeAction ).setEnabled( true );
      fileTypeMenu.setEnabled( true );
      // setFileType re-syncs the radio items and the toolbar icon with the type stored in the
      // session.
      setFileType( TalnoVex.editorTabs.getFileType() );
      JToggleButton twinButton = findToggleButton( twinModeAction );
      JCheckBoxMenuItem twinItem = findCheckBoxItem( twinModeAction );
      twinButton.setSelected( TalnoVex.editorTabs.isTwinMode() );
      twinItem.setSelected( TalnoVex.editorTabs.isTwinMode() );
      twinButton.setEnabled( enableTwin );
      twinItem.setEnabled( enableTwin );
    }
    // Wrap is available for every open session and mirrors its flag.
    JToggleButton wrapButton = findToggleButton( lineWrapAction );
    JCheckBoxMenuItem wrapItem = findCheckBoxItem( lineWrapAction );
    wrapButton.setSelected( TalnoVex.editorTabs.isLineWrap() );
    wrapItem.setSelected( TalnoVex.editorTabs.isLineWrap() );
    wrapButton.setEnabled( true );
    wrapItem.setEnabled( true );
  }

}
