/*
 * Starts the editor. main derives installPath from the class path and sorts the command-line
 * arguments into option flags and file names. It builds a new window only when
 * SingleInstanceServer.sendToRunningInstance returns false. The constructor wires the editor tabs,
 * three toolbars and the menu bar from action objects kept in static fields. It then opens the
 * start text or refreshes the tabs, runs config.rtf, opens the file arguments and starts the
 * instance server. The frame is shown on the event dispatch thread while main, unless -nocanci is
 * given, runs the inherited sprite animation; afterwards the trace report is collected.
 */
package talnovex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.clipboard.ClipboardActions;
import talnovex.expand.ContentExpanderToolBar;
import talnovex.highlight.SyntaxHighlightActions;
import talnovex.resources.ResourceLoader;
import talnovex.search.SearchController;
import talnovex.splashscreen.SplashScreen;
import talnovex.splashscreen.SplashScreenIcon;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.FontFamilyButtons;
import talnovex.styleedit.FontSizeButtons;
import talnovex.styleedit.FontStyleButtons;
import talnovex.styleedit.PatternButtons;
import talnovex.trace.Trace;
import talnovex.undoredo.UndoRedoControls;

public class TalnoVex extends CanciJFrame
{

    /**
     * Replaced by main with a path derived from the class path before the frame is built; the
     * start file and config.rtf are read relative to it.
     */
    public static String installPath = "./";
    private static final String version = "2.31";

    private static int windowX = 10;
    private static int windowY = 100;
    private static int windowWidth = 780;
    private static int windowHeight = 450;

    private static final String startFileName = "starttext.rtf";

    /**
     * The static toolbar and tab fields are assigned in the constructor, so they stay null when
     * main hands its arguments to a running instance.
     */
    public static EditorTabs editorTabs;


    public static boolean jitLoad = false;

    public static JToolBar topToolBar = new JToolBar("Top-ToolBar");
    public static JToolBar bottomToolBar = new JToolBar("Bottom-ToolBar");
    public static JToolBar rightToolBar = new JToolBar("Right-ToolBar", javax.swing.SwingConstants.VERTICAL);

    public static EditorActions fileToolBar = null;
    public static UndoRedoControls undoRedoToolBar = null;
    public static ClipboardActions clipboardToolBar = null;
    public static SearchController searchToolBar = null;
    public static FontFamilyButtons fontToolBar = null;
    public static FontSizeButtons fontSizeToolBar = null;
    public static ColorButtons colorToolBar = null;
    public static FontStyleButtons styleToolBar = null;
    public static SyntaxHighlightActions syntaxHighlightToolBar = null;
    public static ContentExpanderToolBar contentExpanderToolBar = null;
    public static TabToolBar tabToolBar = null;
    public static PatternButtons patternToolBar = null;

    /**
     * Assigned first in the constructor, so getFrame already works for dialogs raised during
     * construction, such as the config.rtf error.
     */
    private static javax.swing.JFrame mainFrame = null;

    /**
     * Stays null until the constructor's last step starts the server.
     */
    private static SingleInstanceServer instanceChecker = null;

    public TalnoVex(Vector parameters)
    {


      TalnoVex.mainFrame = this;

      ResourceLoader.setToolkit(this);


      Trace.log("generate FileSession");

      editorTabs = new EditorTabs();


      Trace.log("generate MyWindowListener");

      // Closing does nothing by itself; the reaction is left to WindowCloseListener, which
      // receives editorTabs.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowCloseListener(editorTabs));


      Trace.log("generate toolbars");

      Trace.indent();

      Container contentPane = getContentPane();

      Trace.log("FileToolBar");
      // Every toolbar object is created before any is populated, and the same objects later supply
      // the menu items.
      fileToolBar = new EditorActions();
      Trace.log("UndoRedoToolBar");
      undoRedoToolBar = new UndoRedoControls();
      Trace.log("ClipboardToolBar");
      Clipboard clipboard = getToolkit().getSystemClipboard();
      clipboardToolBar = new ClipboardActions(clipboard);
      Trace.log("SearchToolBar");
      searchToolBar = new SearchController();

      Trace.log("FontToolBar");
      fontToolBar = new FontFamilyButtons();
      Trace.log("FontSizeToolBar");
      fontSizeToolBar = new FontSizeButtons();
      Trace.log("ColorToolBar");
      colorToolBar = new ColorButtons();
      Trace.log("StyleToolBar");
      styleToolBar = new FontStyleButtons();
      Trace.log("SyntaxHighlightToolBar");
      syntaxHighlightToolBar = new SyntaxHighlightActions();
      Trace.log("ContentExpanderToolBar");
      contentExpanderToolBar = new ContentExpanderToolBar();
      Trace.log("TabToolBar");
      tabToolBar = new TabToolBar();
      Trace.log("PatternToolBar");
      patternToolBar = new PatternButtons();

      Trace.outdent();

      Trace.log("populate toolbars");

      Trace.indent();


      Trace.log("topToolBar FileToolBar");
      // A separator follows each group except the last one in each bar.
      fileToolBar.addToolBarButtons(topToolBar);
      topToolBar.addSeparator();

      Trace.log("topToolBar UndoRedoToolBar");
      undoRedoToolBar.addButtons(topToolBar);
      topToolBar.addSeparator();

      Trace.log("topToolBar ClipboardToolBar");
      clipboardToolBar.addButtons(topToolBar);
      topToolBar.addSeparator();

      Trace.log("topToolBar SearchToolBar");
      searchToolBar.addToolBarButtons(topToolBar);
      topToolBar.addSeparator();

      Trace.log("topToolBar SyntaxHighlightToolBar");
      syntaxHighlightToolBar.addButtons(topToolBar);
      topToolBar.addSeparator();

      Trace.log("topToolBar ContentExpanderToolBar");
      contentExpanderToolBar.addToolBarButtons(topToolBar);

      Trace.log("bottomToolBar FontToolBar");
      fontToolBar.addButtons(bottomToolBar);
      bottomToolBar.addSeparator();

      Trace.log("bottomToolBar FontSizeToolBar");
      fontSizeToolBar.addButtons(bottomToolBar);
      bottomToolBar.addSeparator();

      Trace.log("bottomToolBar ColorToolBar");
      colorToolBar.addButtons(bottomToolBar);
      bottomToolBar.addSeparator();

      Trace.log("bottomToolBar StyleToolBar");
      styleToolBar.addButtons(bottomToolBar);
      bottomToolBar.addSeparator();

      Trace.log("bottomToolBar TabToolBar");
      tabToolBar.addNavigationButtons(bottomToolBar);

      Trace.log("rightToolBar PatternToolBar");
      patternToolBar.addButtons(rightToolBar);

      Trace.outdent();

      Trace.log("generate Menu");

      javax.swing.JMenuBar mb = new JMenuBar();

      javax.swing.JMenu fileMenu = new JMenu("File");
      fileToolBar.addMenuItems(fileMenu);
      mb.add(fileMenu);

      javax.swing.JMenu editMenu = new JMenu("Edit");
      undoRedoToolBar.addMenuItems(editMenu);
      editMenu.addSeparator();
      clipboardToolBar.addMenuItems(editMenu);
      mb.add(editMenu);

      javax.swing.JMenu searchMenu = new JMenu("Search");
      searchToolBar.addMenuItems(searchMenu);
      mb.add(searchMenu);

      javax.swing.JMenu syntaxHighlightMenu = new JMenu("Syntax-Highlighting");
      syntaxHighlightToolBar.addMenuItems(syntaxHighlightMenu);
      mb.add(syntaxHighlightMenu);

      javax.swing.JMenu extrasMenu = new JMenu("Extras");
      contentExpanderToolBar.addMenuItems(extrasMenu);
      extrasMenu.addSeparator();
      tabToolBar.addMenuItems(extrasMenu);
      mb.add(extrasMenu);

      setJMenuBar(mb);


      // With no file arguments the start text is opened with the splash icon at its top;
      // the tab is marked unmodified and the undo history is cleared so the inserted icon cannot be
      // undone.
      if (parameters.size() == 0)
      {
        Trace.log("open startfile");
        File f = new File(installPath + startFileName);
        fileToolBar.openFile(f);
        JTextPane tp=editorTabs.getTextPane();
        tp.setCaretPosition(0);
        tp.insertIcon(new SplashScreenIcon("splashscreen.jpg",version));
        editorTabs.setModified(false);

        editorTabs.getUndoManager().clear();

      }
      else
      {
        Trace.log("fileSession.updateAll");
        // With file arguments no start text is opened; the files themselves are opened further
        // below, after config.rtf has run.
        editorTabs.refresh();
      }

      Trace.log("generate full layout");


      JPanel lay=new JPanel();
      lay.setLayout(new BorderLayout());
      lay.add(topToolBar,BorderLayout.NORTH);
      lay.add(editorTabs.getContainer(),BorderLayout.CENTER);
      lay.add(rightToolBar,BorderLayout.EAST);
      lay.add(bottomToolBar,BorderLayout.SOUTH);
      contentPane.add(lay,BorderLayout.CENTER);

      setBounds(windowX,windowY,windowWidth,windowHeight);



      Trace.log("open configfile");


      // the config file is read into an off-screen pane and run as a whole
      RTFEditorKit pie = editorTabs.getRtfEditorKit();
      JTextPane abstractPane = new JTextPane();
      StyledDocument abstractDoc = (StyledDocument)abstractPane.getDocument();
      try
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(installPath + "config.rtf")));
        // After reading, the caret is set to 0 and moved to the end, so the selection covers the
        // whole config text that executeHighlighted receives.
        pie.read(br,abstractDoc,0);
        br.close();
        abstractPane.setCaretPosition(0);
        abstractPane.moveCaretPosition(abstractDoc.getLength());
        fileToolBar.executeHighlighted(abstractPane);
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Error while loading config.rtf");
        e.printStackTrace();
      }


      Trace.log("open parameterfiles");


      Enumeration e = parameters.elements();
      while (e.hasMoreElements())
      {
        String fn = (String)e.nextElement();
        File f = new File(fn);
        // Names that do not exist as files are skipped silently.
        if (f.exists())
        {
          fileToolBar.openFile(f);
        }
      }

      Trace.log("generate instancechecker");

      // Started only after the config and parameter files are handled.
      instanceChecker = SingleInstanceServer.startServer(fileToolBar);
    }

  /**
   * Null until a TalnoVex constructor has run.
   */
  public static JFrame getFrame()
  {
    return mainFrame;
  }

  public static SingleInstanceServer getInstanceChecker()
  {
    return instanceChecker;
  }


  /**
   * Queued on the event dispatch thread, so the frame is shown there. The splash, null when
   * disabled, is closed only after the frame becomes visible.
   */
  private static class FrameShower implements Runnable
  {
    final Frame frame;
    final SplashScreen splash;
    public FrameShower(Frame frame,SplashScreen splash)
    {
      this.frame=frame;
      this.splash=splash;
    }

    public void run()
    {
      frame.setVisible(true);
      if(splash != null)
        splash.close();
    }
  }

    public static void main(String[] args)
    {

      Trace.autoFlush = false;
      Trace.maxDepth = 4;

      Trace.begin("main");

      Trace.indent();



      Trace.log("get classpath (=> installPath)");

      // install path is the class path up to "/bin", else the class path's directory
      String classPath = System.getProperty("java.class.path").replace('\\','/');
      int binPos = classPath.indexOf("/bin");
      String startPath = null;
      if (binPos > 0)
      {
        startPath = classPath.substring(0,binPos+1) ;
      }
      else
      {
        startPath = classPath.substring(0,classPath.lastIndexOf("/")+1);
      }

      installPath = startPath;


      Trace.log("parse parameters");


      Vector parameters = new Vector();
      boolean doSplashscreen = true;
      boolean doCanci = true;
      // Single-instance handling stays off unless -oneinstance is given.
      SingleInstanceServer.enabled = false;

      for (int i = 0; i < args.length; i++)
      {
        String param = args[i];
        if (param.equals("-dt"))
        {
          DateFormat df = DateFormat.getDateTimeInstance();
          String systemDT = df.format(new Date());
          System.out.println("\n\n====== TalnoVex started: "+systemDT+" ======");
        }
        else if (param.equals("-nosplashscreen") || param.equals("-nss"))
        {
          doSplashscreen = false;
        }
        else if (param.equals("-nocanci"))
        {
          doCanci = false;
        }
        else if(param.startsWith("-oneinstance"))
        {

          SingleInstanceServer.enabled = true;

          // "-oneinstance" is 12 characters, so any suffix is read as the port: -oneinstance5000
          // sets port 5000, and a non-numeric suffix makes parseInt throw NumberFormatException.
          if(param.length() > 12)
          {
            SingleInstanceServer.port = Integer.parseInt(param.substring(12));
          }
        }
        else if(param.startsWith("-jitload"))
        {

          jitLoad = true;
        }
        else
        {
          // Every other argument, including unknown dash options, is treated as a file name.
          parameters.add(param);
        }
      }

      Trace.log("check for existing instance");

      // When this returns true, main skips straight to the trace report with editorTabs still
      // null.
      if(!SingleInstanceServer.sendToRunningInstance(parameters))
      {

        SplashScreen splash = null;
        if (doSplashscreen)
        {
          Trace.log("show splashscreen");
          splash = new SplashScreen("splashscreen.jpg", version);
        }

        Trace.log("new TalnoVex");

        Trace.indent();


        CanciJFrame pie=new TalnoVex(parameters);


        // Stopping before the frame appears makes paint draw only the normal frame content, and
        // animate is never called.
        if (doCanci == false)
        {
          pie.requestStop();
        }

        pie.setTitle("TalnoVex V"+version+" by Alex Sample");

        Trace.log("generate FrameShower");

        // Queued before animate because animate blocks this thread until stop is set.
        EventQueue.invokeLater(new FrameShower(pie,splash));

        if (doCanci)
        {
          // Runs the sprite loop on the main thread, so the trace report below is produced only
          // after it returns.
          pie.animate();
        }

        Trace.outdent();
      }

      Trace.outdent();

      Trace.end("end of main");

      String report = Trace.flush();

      String msg = "PERFORMANCE-TEST -> Results:\n\n";

      msg += report;

      // The performance report only appears when tracing has been switched on by Trace.enable().
      if(Trace.isEnabled())
      {
        // editorTabs is null when the arguments went to a running instance, so no tab is opened
        // then.
        if (editorTabs != null)
          editorTabs.openTab("PTest.txt",msg);
      }
    }

    public static void bringToFront()
    {
      // Setting NORMAL restores the frame from an iconified or maximized state before toFront
      // raises it.
      TalnoVex.getFrame().setExtendedState(Frame.NORMAL);
      TalnoVex.getFrame().toFront();
    }

}
