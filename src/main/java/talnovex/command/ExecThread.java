/*
 * Runs an external command as a child process, shows its progress in a small window and, once it
 * ends, opens its error and output streams as editor tabs and marks javac error lines in open
 * files. The constructor stores the command and builds the window unless withoutThread is set.
 * run() then executes with no time limit, while setTimeout(seconds) executes at once in the
 * calling thread with a limit of roughly that many one-second polls. execute() starts two reader
 * threads on the process streams, polls the process every second and refreshes the status text. It
 * stops on exit, on timeout or when the Destroy button is pressed, then clears old javac
 * highlights, marks new ones and closes the window.
 */
package talnovex.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.StyledDocument;

import talnovex.EditorTabs;
import talnovex.FileSession;
import talnovex.TalnoVex;
import talnovex.StreamReaderThread;
import talnovex.highlight.ColoredHighlightPainter;

/**
 * Überwacht die Ausführung eines Kommandos
 */
public class ExecThread extends Thread implements ActionListener {

  EditorTabs workspace;

  String[]   command;
  String[]   environment;
  File       directory;

  StreamReaderThread errorReader;
  StreamReaderThread inputReader;

  JFrame     window;
  JTextArea  outputArea;
  JButton    destroyButton;

  /**
   * Set by the button on the event thread and read by the polling loop in execute(), hence
   * volatile.
   */
  volatile boolean stopRequested;
  /**
   * Polls left before the process is destroyed; it drops by one per roughly one-second poll, and
   * Long.MAX_VALUE means no limit.
   */
  long       remainingSeconds;

  /**
   * Light red fill for javac error lines; clearHighlights removes them by their painter class, not
   * by this colour.
   */
  private Color highlightColor = new Color(255, 200, 200);

  /**
   * With withoutThread true no window is built, so setOutput and setButtonText do nothing and
   * run() refuses to start; such an instance is driven through setTimeout or execute directly.
   */
  public ExecThread(boolean withoutThread, EditorTabs workspace, String[] command, String[] environment, File directory) {
    this.workspace = workspace;
    this.command = command;
    this.environment = environment;
    this.directory = directory;
    this.stopRequested  = false;
    errorReader  = null;
    inputReader  = null;
    remainingSeconds = Long.MAX_VALUE;
    window      = null;

    if (!withoutThread) createWindow();
  }

  private void createWindow() {
    window = new JFrame();
    // The close box is ignored; only execute() disposes the window, after the process has ended.
    window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    Container container = window.getContentPane();

    String cmdstr = "Executing program...\n\n";
    for (int i=0; i<command.length; i++) {
      cmdstr += command[i]+" ";
    }

    outputArea = new JTextArea(cmdstr, 5, 1);
    outputArea.setEditable(false);
    destroyButton = new JButton("Destroy Process");
    destroyButton.addActionListener(this);

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(outputArea, BorderLayout.CENTER);
    panel.add(destroyButton, BorderLayout.SOUTH);

    container.add(panel, BorderLayout.CENTER);

    window.setTitle("Programm-Manager");
    Rectangle rect = TalnoVex.getFrame().getBounds();
    // Placed at the main frame's top-left corner with a fixed 320 by 140 size.
    window.setBounds(rect.x+0, rect.y+0, 320, 140);
    window.setVisible(true);
  }

  public void run() {
    if (window == null) {
      JOptionPane.showMessageDialog(
            TalnoVex.getFrame(),
            "Error: ExeThread.run()\n" );
      return;
    }
    // Resets any limit set earlier, so a threaded run waits until the process ends or the button
    // is pressed.
    remainingSeconds = Long.MAX_VALUE;
    execute();
  }

  /**
   * Runs synchronously in the caller's thread; e.g. setTimeout(3) ends the loop after the third
   * poll, about three seconds in, and destroys the process if it is still alive.
   */
  public void setTimeout(long seconds) {
    remainingSeconds = seconds;
    execute();
  }

  /**
   * Wired to the Destroy button; the loop sees the flag after its current sleep, so the process is
   * destroyed within about a second.
   */
  public void actionPerformed(ActionEvent e) {
    stopRequested = true;
  }

  public void setOutput(String str) {
    if (window != null)
      outputArea.setText(str);
  }

  public void setButtonText(String str) {
    if (window != null)
      destroyButton.setText(str);
  }

  public void execute() {
    String cmdname = command[0];
    Process process;
    Runtime runtime = Runtime.getRuntime();

    try {
      StringBuffer errorBuffer = new StringBuffer();
      StringBuffer inputBuffer = new StringBuffer();

      // erzeuge den Befehl und fuehre ihn aus
      process = runtime.exec(command, environment, directory);
      long startTime = System.currentTimeMillis();

      errorReader = new StreamReaderThread(process.getErrorStream(), errorBuffer);
      inputReader = new StreamReaderThread(process.getInputStream(), inputBuffer);

      errorReader.start();
      inputReader.start();

      // Warte nun, bis das Kommando beendet ist
      int exitValue = -9999;

      while (!stopRequested && exitValue==-9999) {
        try { Thread.sleep(1000); } catch (Exception ignored) {}

        // stoppe die Zeit
        try {
          exitValue = process.exitValue();
        } catch (IllegalThreadStateException ignored) {
          exitValue = -9999;
        }

        // Whole seconds since the start, plus each stream's length and, when that is non-zero, its
        // tailText(25).
        long secFromStart = (System.currentTimeMillis() - startTime)/1000;
        int  errorLength  = errorReader.length();
        int  inputLength  = inputReader.length();
        String infoMsg = "Programm \"" + cmdname + "\" runs...\n\n" +
                         "Time elapsed: \t" + secFromStart + "s\n" +
                         "Error-Stream: \t" + errorLength + (errorLength==0? "":"   -> '"+errorReader.tailText(25)+"'") + "\n" +
                         "Input-Stream: \t" + inputLength + (inputLength==0? "":"   -> '"+inputReader.tailText(25)+"'") + "\n";

        setOutput(infoMsg);

        // Pre-decrement: with remainingSeconds at 1, this poll is the last one.
        if (--remainingSeconds<=0) stopRequested = true;
      }

      if (stopRequested) {
        process.destroy();
        String stmsg = "Programm \"" + cmdname + "\" destroyed.\n\n" +
                       "Closing window...";
        setOutput(stmsg);
        setButtonText("OK");
      } else {
        String stmsg = "Programm \"" + cmdname + "\" terminated.\n\n" +
                       "Closing window...";
        setOutput(stmsg);
        setButtonText("OK");
      }

      // Warte, bis die Threads fertig sind
      errorReader.join();
      inputReader.join();
      errorReader = null;
      inputReader = null;

      // Old javac highlights go before new ones are added, so lines fixed since the last compile
      // lose their mark even when this run prints no errors.
      clearHighlights();
      if (errorBuffer.length() > 0) {
        String cStream = errorBuffer.toString();
        String ext = "txt";

        // Both checks ignore case, so JAVAC also gives the tab name Process-Error.javacerr.
        if (command[0].toLowerCase().equals("javac")) ext = "javacerr";
        if (command[0].toLowerCase().equals("java")) ext = "javaerr";

        markErrors(cStream);
        workspace.openTab
        ("Process-Error." + ext,
         "Error-Stream of Process: " + cmdname + "\n\n" + cStream);

        CommandInterpreter cmdInterpreter = new CommandInterpreter(workspace);
        cmdInterpreter.execute("TABSTOPS THIS CONSTANT 8");
      }

      if (inputBuffer.length() > 0) {
        String cStream = inputBuffer.toString();
        String ext = "txt";
        // Standard output is scanned for error lines the same way as the error stream.
        markErrors(cStream);
        workspace.openTab
        (
         "Process-Input." + ext,
         "Input-Stream of Process: " + cmdname + "\n\n" + cStream);
        CommandInterpreter cmdInterpreter = new CommandInterpreter(workspace);
        cmdInterpreter.execute("TABSTOPS THIS CONSTANT 8");
      }

    } catch (Exception e) {
      // Any failure, including exec rejecting the command, is reported, and the window is still
      // closed below.
      setOutput("Exception occured!");
      setButtonText("OK");
      workspace.reportException(e);
    }

    if (window != null) window.toFront();
    // Leaves the final message readable for 1.5 seconds before the window goes.
    try { Thread.sleep(1500); } catch (Exception ignored) {}
    if (window != null) window.dispose();
    // On the event thread: validating the editor's frame from this thread while the event thread
    // edits a document deadlocks on the document and tree locks.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        TalnoVex.getFrame().setVisible(true);
      }
    });
  }

  /**
   * Collects file and line pairs from javac output and highlights those lines in the open,
   * unmodified sessions whose path equals the file's; for any other command it returns at once.
   */
  private void markErrors(String stream) {
    String pattern = "NULL";

    if (command[0].toLowerCase().equals("javac"))
      pattern = "\\n\\S+?\\.java:|:\\d+:";

    if (pattern.equals("NULL")) return;

    String path = directory.getAbsolutePath();
    // Backslashes become slashes so the key can equal session.path, which is compared as an exact
    // string; e.g. directory /home/u/proj gives the prefix /home/u/proj/.
    String prefix = path.replace('\\', '/') + "/";
    Pattern expression = Pattern.compile(pattern);
    // The added leading newline lets a file name on the stream's first line match the \n in the
    // pattern.
    Matcher matcher = expression.matcher("\n" + stream + "\n");

    Hashtable tab2errlines = new Hashtable();

    while (matcher.find()) {
      // hole Dateiname
      String file = matcher.group();
      // Strips the leading newline and the trailing colon, e.g. "\nsub/Foo.java:" becomes prefix +
      // "sub/Foo.java"; an absolute name is taken as it is.
      String name = file.substring(1, file.length()-1).replace('\\', '/');
      String key  = new File(name).isAbsolute() ? name : prefix + name;

      // hole Zeile, hinter der ein String in der Form ':123:' auftaucht.

      matcher.find(matcher.end() - 1);
      String line = matcher.group();
      // Strips both colons, leaving only the digits.
      line = line.substring(1, line.length()-1);

      // Tragen den File und die Zeilennummer in einen Hashtable ein.
      // key ist der Pfad (als String), value ein Vektor, der die Zeilen enthaelt

      Integer lin = null;
      int number = -1;
      try {
        number = Integer.parseInt(line);
        lin = new Integer(number);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(
            TalnoVex.getFrame(),
            "Exception: ExeThread.markErrorsInTabs(...): line = Integer.parseInt(...)\n\n" +
            "Parsing-Error"
        );
        workspace.reportException(e);
        // A number that fails to parse abandons the whole pass, so nothing is highlighted, not
        // even lines already collected.
        return;
      }

      if (!tab2errlines.containsKey(key)) {
        Vector vec = new Vector();
        vec.add(lin);
        tab2errlines.put(key, vec);
      } else {
        Vector vec = (Vector) tab2errlines.get(key);
        // A line reported several times is stored once, so it gets a single highlight.
        if (!vec.contains(lin)) vec.add(lin);
      }
    }

    // Gehen nun alle Sessions der Reihe nach durch und markieren die
    // Fehler-Zeilen (NOCH INEFFIZIENT)

    Enumeration sessionElements = workspace.getSessions().elements();
    ColoredHighlightPainter painter = new ColoredHighlightPainter(highlightColor);

    while (sessionElements.hasMoreElements()) {
      FileSession session = (FileSession) sessionElements.nextElement();

      String sessPath = session.path;
      // Modified sessions are left unmarked.
      if (session.modified) continue;
      if (!tab2errlines.containsKey(sessPath)) continue;

      JTextPane textPane = session.textPane;
      StyledDocument document = (StyledDocument) textPane.getDocument();
      Highlighter highlighter = textPane.getHighlighter();

      Vector errlines = (Vector) tab2errlines.get(sessPath);
      Enumeration lineElements = errlines.elements();
      Element root = document.getDefaultRootElement();

      while (lineElements.hasMoreElements()) {
        Integer lin = (Integer) lineElements.nextElement();

        Element line = root.getElement(lin.intValue() - 1);
        // A line beyond the document (the file changed since it was compiled) is not marked.
        if (line == null) continue;
        try {
          highlighter.addHighlight(line.getStartOffset(), line.getEndOffset(), painter);
        } catch (BadLocationException e) {
          JOptionPane.showMessageDialog(
              TalnoVex.getFrame(),
              "Exception: ExeThread.markErrorsInTabs()"
          );
          // The failure is reported and the remaining lines are still marked.
          workspace.reportException(e);
        }
      }
    }
  }

  private void clearHighlights() {
    // Only a javac run removes highlights, matching markErrors, which only adds them for javac.
    if (!command[0].toLowerCase().equals("javac")) return;

    Enumeration sessionElements = workspace.getSessions().elements();

    while (sessionElements.hasMoreElements()) {
      FileSession session = (FileSession) sessionElements.nextElement();

      JTextPane textPane = session.textPane;
      Highlighter highlighter = textPane.getHighlighter();
      Highlighter.Highlight[] array = highlighter.getHighlights();

      // Highlights from any ColoredHighlightPainter are removed in every session, modified or not;
      // highlights from other painters stay.
      for (int i=0; i < array.length; i++) {
        if (array[i].getPainter() instanceof ColoredHighlightPainter)
          highlighter.removeHighlight(array[i]);
      }
    }
  }
}
