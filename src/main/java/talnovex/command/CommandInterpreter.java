/*
 * Runs the editor's text commands, in which the first word picks a handler and the rest are its
 * parameters. Each handler first matches the whole trimmed command against its own regular
 * expression through checkSyntax; on a mismatch it shows a help dialog and does nothing else.
 * Handlers then tokenize the text and act on the open file sessions, toolbars, main frame or
 * look-and-feel, start an external program, or hand script files to the script encrypter. Most
 * scope parameters read THIS as the static EditorTabs.currentIndex, ALL as every session, or a
 * numeric session index. Color commands go through parseColor, which forces the red component to
 * be even or odd depending on the caller.
 */
package talnovex.command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.util.AbstractCollection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.EditorTabs;
import talnovex.FileSession;
import talnovex.TalnoVex;
import talnovex.QuotedTokenizer;
import talnovex.clipboard.StyleClipboard;
import talnovex.highlight.SyntaxHighlighter;
import talnovex.highlight.SyntaxDefinition;
import talnovex.undoredo.EditHistory;

/**
 * Execute a String-based Command.
 */
public class CommandInterpreter {

    /**
     * Editor whose sessions, tab pane, colors and tab stops the handlers change; some handlers
     * read the static TalnoVex.editorTabs instead of this field.
     */
    private EditorTabs editor;

    public CommandInterpreter(EditorTabs editor) {
        this.editor = editor;
    }

    /**
     * Returns 'true' if and only if command is a known command-word.
     */
    public static boolean isKnownCommand(String cmd) {
        // Only the first whitespace-separated word is checked, so a known word with bad parameters
        // still counts as known; a blank or empty command yields false.
        StringTokenizer tokens = new StringTokenizer(cmd);
        if (!tokens.hasMoreTokens()) return false;

        String word = tokens.nextToken();
        return (word.equals("RUN") || word.equals("JAVASCRYPT") ||
            word.equals("MOVETAB") || word.equals("ADDSH") ||
            word.equals("BGCOLOR") || word.equals("FGCOLOR") ||
            word.equals("COLORBUTTON") ||
            word.equals("PARENTHESISMARKCOLOR") ||
            word.equals("FRAMEBOUNDS") || word.equals("TOOLBAR") ||
            word.equals("LOOKANDFEEL") || word.equals("PATTERN") ||
            word.equals("TABSTOPS") || word.equals("CONVERTSPC2TAB") ||
            word.equals("SHALL"));
    }

    /**
     * Dispatcher for TalnoVex-Commands. We use a styled Clipboard as command-text
     * -variable, because we want to support attributes (see addSyntax-Command).
     */
    public void dispatch(StyleClipboard clipboard) {
        // The first word is taken without a hasMoreTokens check, so a blank command makes
        // StringTokenizer throw NoSuchElementException; isKnownCommand returns false for that
        // case.
        String cmd = clipboard.getText();
        
        // branch for command-dispatching
        String firstWord = new StringTokenizer(cmd).nextToken();
        // ADDSH and PATTERN receive the whole clipboard because they read the character attributes
        // of each word; every other handler gets only the plain text.
        if (firstWord.equals("ADDSH")) addSyntaxType(clipboard);
        else if (firstWord.equals("PATTERN")) setPatterns(clipboard);
        else {
            // The first word equals at most one of these literals, so at most one handler runs,
            // and an unknown word does nothing.
            if (firstWord.equals("RUN")) runCommand(cmd);
            if (firstWord.equals("JAVASCRYPT")) encryptFiles(cmd);
            if (firstWord.equals("MOVETAB")) moveTab(cmd);
            if (firstWord.equals("BGCOLOR")) setBackgroundColor(cmd);
            if (firstWord.equals("FGCOLOR")) setForegroundColor(cmd);
            if (firstWord.equals("COLORBUTTON")) setColorButton(cmd);
            if (firstWord.equals("PARENTHESISMARKCOLOR")) setParenthesisMarkColor(cmd);
            if (firstWord.equals("FRAMEBOUNDS")) setFrameBounds(cmd);
            if (firstWord.equals("TOOLBAR")) setToolbarVisible(cmd);
            if (firstWord.equals("LOOKANDFEEL")) setLookAndFeel(cmd);
            if (firstWord.equals("TABSTOPS")) setTabStops(cmd);
            if (firstWord.equals("CONVERTSPC2TAB")) convertSpacesToTabs(cmd);
            if (firstWord.equals("SHALL")) applySyntaxHighlighting(cmd);
        }
    }


    /**
     * Wrapper of dispatch(StyleClipboard aStyleClipadoard)
     * if the command only consists out of simple text (no formatting)
     */
    public void execute(String cmd) {
        // The command is wrapped in a clipboard without formatting, so the attributes that ADDSH
        // and PATTERN read come from that wrapper rather than from styled text.
        dispatch(new StyleClipboard(cmd));
    }


    /**
     * Checks if the given screen-user-command fits the required syntax.
     * If wrong syntax is used, a message-dialog with a regular-expression
     * and some syntax-help is shown.
     */
    private boolean checkSyntax(String cmd, String reExpr, String helpText) {
        // The result is inverted: false means the command is valid. String.matches must match the
        // whole trimmed command, and callers return when this method yields true.
        if (cmd.trim().matches(reExpr)) return false;

        // syntax-wrong --> show some syntax-help...
        StringBuffer messageBuffer = new StringBuffer("Your Command:     '");
        messageBuffer.append(cmd.trim()).append("'\n");
        messageBuffer.append("Required Syntax:  '");
        messageBuffer.append(helpText).append("'\n");
        messageBuffer.append("Reg-Expr (check): '");
        messageBuffer.append(reExpr).append("'");
        String message = messageBuffer.toString();

        // The monospaced, read-only area keeps the three labelled lines aligned so the command can
        // be compared column by column with the expected syntax and the regular expression.
        JTextArea tf = new JTextArea(message, 3, 1);
        tf.setEditable(false);
        tf.setFont(new Font("Monospaced", Font.PLAIN, 12));
        tf.setBackground(new Color(200,200,200));
        tf.setBorder(BorderFactory.createTitledBorder("Wrong command syntax!"));
        // The message dialog is modal, so the caller's return happens only after the user closes
        // it.
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), tf);

        return true;
    }

    /**
     * Executes a call to ExecThread by using sent command-parameter.
     * The only visual-change this command has is the usage of !SPACE!
     * markers for representing the Space-Character in commands.
     */
    private void runCommand(String cmd) {
        // check for correct syntax
        if (checkSyntax(cmd, "RUN\\s+\\S+\\s+.*",
            "RUN [NOTHREAD TimeToDestroySeconds] WorkingDirectory Programm [Parameter1 Parameter2 ...]"))
            return;

        // building commandline-parameters for programm-execution with Tokenizer
        QuotedTokenizer tk = new QuotedTokenizer(cmd);            
        // Example: "RUN /tmp ls -l" gives 4 tokens, and tcount becomes 3 after RUN is skipped. The
        // working directory is later read without decrementing tcount, so the argument loop runs
        // tcount-1 times, here twice, for ls and -l.
        int tcount = tk.countTokens();
        if (tcount < 2) return;
        String nextTok = "";
        tk.nextToken(); tcount--;           // Ignore RUN .. 
        nextTok = tk.nextToken();           // Get next Token ..
        
        // check of NOTHREAD is set
        boolean withoutThread = false;
        long deleteTimeout = 0;
        // With NOTHREAD the next two tokens are the timeout and the working directory. "RUN
        // NOTHREAD 10 /tmp ls" leaves tcount at 2, so one argument, ls, is read.
        if (nextTok.equals("NOTHREAD")) {
            withoutThread = true;
            deleteTimeout = Long.parseLong(tk.nextToken());
            nextTok = tk.nextToken();
            tcount -= 2;
        }

        // replace !SPACE! markers and set program-start-path (current dir)
        String WorkingDir = replaceSpaceMarkers(nextTok);
        String afPath = TalnoVex.editorTabs.getDirectory();   // activeFilePath
        // "FILEPATH" is 8 characters, so "FILEPATH/sub" becomes the active session's directory
        // followed by "/sub".
        if (WorkingDir.startsWith("FILEPATH")) WorkingDir = afPath + WorkingDir.substring(8);

        // Commandline-Parameters for the process:
        //     - replacing !SPACE! Tokens Commandline-Parameter by spaces.
        //     - replace ALLINWD* Parameters by all Filenames in WorkingDir that ends with *
        //     - replace FILEPATH/ by the directory of Active-FileSession
        //     - replace WORKDIR/ by the WorkingDir
        File WorkingDirFile = new File(WorkingDir);
        // A missing path or a plain file stops the command with a dialog that shows both checks,
        // before any argument is built.
        if ((!WorkingDirFile.exists()) || (!WorkingDirFile.isDirectory())) {
            String emsg = "Command:\n" + cmd + " failed\n";
            emsg += "WorkingDirectory does not exists\n\n";
            emsg += "Working-Directory = '" + WorkingDir + "'\n";
            emsg += "--> exists = " + WorkingDirFile.exists() + "\n";
            emsg += "--> isDirecotry = " + WorkingDirFile.isDirectory() + "\n";
            JOptionPane.showMessageDialog(TalnoVex.getFrame(), emsg);
            return;
        }
        Vector cmdVect = new Vector();
        // Each remaining token is one argument. ALLINWD expands into several arguments, and the
        // FILEPATH/ and WORKDIR/ prefixes are resolved before the token is added.
        for (int i=0; i < tcount-1; i++) {
            String nextPart = replaceSpaceMarkers(tk.nextToken());
            if (nextPart.startsWith("ALLINWD")) {
                // "ALLINWD.java" gives the suffix ".java", and it is replaced by the bare names of
                // every regular file in the working directory whose name ends that way. An empty
                // suffix matches every file.
                String suffix = nextPart.substring(7);
                File[] allFiles = WorkingDirFile.listFiles();
                // File.listFiles guarantees no order, so expanded names are added in whatever
                // order the file system returns them.
                for (int k=0; k<allFiles.length; k++) {
                    String fileName = allFiles[k].getName();
                    boolean isTrueFile = allFiles[k].isFile();
                    if ((isTrueFile) && (fileName.endsWith(suffix))) {
                        cmdVect.add(fileName);
                    }
                }
            } else {
                if (nextPart.startsWith("FILEPATH/")) {
                    // The substring keeps the slash, so "FILEPATH/a.txt" becomes the directory
                    // followed by "/a.txt".
                    nextPart = afPath + nextPart.substring(8);
                    cmdVect.add(nextPart);
                } else {
                    if (nextPart.startsWith("WORKDIR/")) {
                        // "WORKDIR" is 7 characters, so "WORKDIR/out" becomes the resolved working
                        // directory followed by "/out".
                        nextPart = WorkingDir + nextPart.substring(7);
                        cmdVect.add(nextPart);
                    } else {
                        cmdVect.add(nextPart);
                    }
                }
            }
        }
        String[] cmdArray = new String[cmdVect.size()];
        
        // set the commands into String-Array, errors are reported
        try { cmdVect.toArray(cmdArray); }
        catch (Exception ex) { TalnoVex.editorTabs.reportException(ex); }

        // NOTHREAD-parameter detected? Then run with the given timeout,
        // otherwise start a new Thread.
        ExecThread et = new ExecThread(withoutThread, TalnoVex.editorTabs,
            cmdArray, null, WorkingDirFile);
        // The NOTHREAD flag is passed to ExecThread. In that mode only setTimeout is called, with
        // the parsed seconds; otherwise the thread is started.
        if (withoutThread) et.setTimeout(deleteTimeout);
        else et.start();
    }

    /**
     * Replace every !SPACE! by a ' ' - String in source-String and return the
     * conversion.
     */
    private String replaceSpaceMarkers(String source) {
        // Works on a local copy and returns the first string in which indexOf finds no further
        // marker.
        String sourceString = source;
        String marker = "!SPACE!", space = " ";
        int last = 0;
        while (true) {
            last = sourceString.indexOf(marker, last);
            if (last < 0) return sourceString;
            sourceString = sourceString.substring(0, last) + space +
                sourceString.substring(last+marker.length());
            // The search resumes one character after the inserted space, so "a!SPACE!!SPACE!b"
            // becomes "a  b" with two spaces.
            last++;
        }
    }

    /**
     * Command: CONVERTSPC2TAB
     * Parameters:
     *  1. Scope (THIS | ALL | int-Index)
     *  2. Convertion-Trigger count of white (minimal) spaces
     */
    private void convertSpacesToTabs(String cmd) {
        // Scope and space count must both be present, the count at least 1 (an empty run would
        // match everywhere); index scopes are checked against the open sessions further down.
        if (checkSyntax(cmd, "CONVERTSPC2TAB\\s+(THIS|ALL|\\d+)\\s+0*[1-9]\\d*",
            "CONVERTSPC2TAB (THIS | ALL | index) spacecount"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken();     // ---> CONVERTSPC2TAB

        // get internal-parameters, editor and command-parameters
        String scopeStr = tokens.nextToken();   // scopeStr
        // The scope becomes the half-open range startIndex to endIndex over the session vector.
        // THIS and an index cover one session, and ALL covers all of them.
        Vector scopeVect = editor.getSessions();
        int startIndex = 0, endIndex = 0;
        if (scopeStr.equals("THIS")) {
            startIndex = EditorTabs.currentIndex;
            endIndex = startIndex+1;
        }
        else if (scopeStr.equals("ALL")) {
            startIndex = 0;
            endIndex = scopeVect.size();
        }
        else {
            // The regular expression guarantees digits, but a number beyond int range still makes
            // parseInt throw NumberFormatException.
            startIndex = Integer.parseInt(scopeStr);
            if ((startIndex < 0) || (startIndex >= scopeVect.size())) {
                JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                    new StringBuffer("Index out of Range: ").append(startIndex).toString());
                return;
            }
            endIndex = startIndex+1;
        }
        int convSpaceCount = Integer.parseInt(tokens.nextToken());
        String spaceString = "";
        // Example: a count of 4 builds a four-space string, and each such run at a line start
        // becomes one tab.
        for (int i=0; i < convSpaceCount; i++) spaceString = spaceString + " ";

        // ---------------------------------------------------------------------
        for (int fileSessionIndex = startIndex; 
                 fileSessionIndex < endIndex; fileSessionIndex++) {
            
            FileSession fileSession = (FileSession) scopeVect.elementAt(fileSessionIndex);
            StyledDocument doc = (StyledDocument) fileSession.textPane.getDocument();
            StringBuffer fileBuffer = null;
            try {
                int docLength = doc.getLength();
                fileBuffer = new StringBuffer(doc.getText(0, docLength));                
            }
            catch (BadLocationException bex) { editor.reportException(bex); }
            // If reading the text failed, the whole command stops, and later sessions in the scope
            // are not converted.
            if (fileBuffer == null) return;
            EditHistory undoManager = fileSession.undoManager;
            // Every remove and insert for this session falls between beginGroup and endGroup of
            // its EditHistory.
            undoManager.beginGroup();
            
            // only leading space-groups of each line are converted
            for (int idx=0; idx < fileBuffer.length(); idx++) {
                while (true) {
                    // A run must have at least one character after it, so a run of spaces that
                    // reaches the very end of the text is left as is.
                    if ((idx+convSpaceCount >= fileBuffer.length()) ||
                        (!fileBuffer.substring(idx, idx+convSpaceCount).equals(spaceString))) break;

                    try {
                        // The document and fileBuffer get the same replacement, so indices into
                        // the buffer stay valid for the document. Example with a count of 4: eight
                        // leading spaces become two tabs, and six become one tab followed by two
                        // spaces.
                        doc.remove(idx, convSpaceCount);
                        doc.insertString(idx, "\t", null);
                    }
                    catch (BadLocationException bex) {
                        editor.reportException(bex);
                        return;
                    }
                    fileBuffer.replace(idx, idx+convSpaceCount, "\t");
                    // Steps past the inserted tab so the next run is checked right after it. The
                    // loop stops at the first position that does not start a full run, which
                    // limits conversion to leading spaces.
                    idx++;
                }
                // Jumps to the line's newline; the for-loop increment then moves to the first
                // character of the next line, and when no newline remains the session is done.
                idx = fileBuffer.indexOf("\n", idx);
                if (idx < 0) break;
            }
            undoManager.endGroup();
        }
    }

    /**
     * Command: TABSTOPS
     * Parameters:
     *  1. Scope (DEFAULT | THIS | ALL | int-Index)
     *  2. ParagraphAttributes (CONSTANT a | POSITIONS aStops)
     */
    private void setTabStops(String cmd) {
        if (checkSyntax(cmd, "TABSTOPS\\s+(DEFAULT|THIS|ALL|\\d+)\\s+" +
            "(CONSTANT\\s+\\d+|POSITIONS\\s+[\\d\\s]*)",
            "TABSTOPS (DEFAULT | THIS | ALL | index) " +
            "(CONSTANT a)|(POSITIONS a b c d e f ...)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        // Counted before any token is consumed. TABSTOPS, the scope and the mode take three
        // tokens, so "TABSTOPS ALL POSITIONS 10 20 40" yields 6-3 = 3 stops: 10, 20 and 40.
        int parameterCount = tokens.countTokens();
        tokens.nextToken();     // ---> TABSTOPS

        // get internal-parameters, editor and command-parameters
        String scopeStr = tokens.nextToken();
        String stopMode = tokens.nextToken();
        int tabStops[] = null;
        if (stopMode.equals("POSITIONS")) {
            tabStops = new int[parameterCount-3];
            for (int i=0; i < parameterCount-3; i++)
                tabStops[i] = Integer.parseInt(tokens.nextToken());
        }
        if (stopMode.equals("CONSTANT")) {
            // 30 evenly spaced tab-stops
            int constld = Integer.parseInt(tokens.nextToken());
            // CONSTANT a gives stops at a, 2a, ... 30a. For example, 8 gives 8, 16, ... 240.
            tabStops = new int[30];
            for (int i=0; i < 30; i++)
                tabStops[i] = (i+1)*constld;
        }

        // abort if no tabStops specified
        if (tabStops == null) {
            JOptionPane.showMessageDialog(TalnoVex.getFrame(), "no kind of number-parameters specified");
            return;
        }      

        Vector scopeVect = editor.getSessions();
        int startIndex = 0, endIndex = 0;
        // DEFAULT passes the stops to the editor and returns; no open session's paragraphs are
        // changed here.
        if (scopeStr.equals("DEFAULT")) {
            editor.setTabStops(tabStops);
            return;
        }
        
        // ---------------------------------------------------------------------
        if (scopeStr.equals("THIS")) {
            startIndex = EditorTabs.currentIndex;
            endIndex = startIndex+1;
        }
        else if (scopeStr.equals("ALL")) {
            startIndex = 0;
            endIndex = scopeVect.size();
        }
        else {
            startIndex = Integer.parseInt(scopeStr);
            if ((startIndex < 0) || (startIndex >= scopeVect.size())) {
                JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                    new StringBuffer("Index out of Range: ").append(startIndex).toString());
                return;
            }
            endIndex = startIndex+1;
        }
        
        // ---------------------------------------------------------------------
        for (int fileSessionIndex = startIndex; fileSessionIndex < endIndex; fileSessionIndex++) {
            FileSession fileSession = (FileSession) scopeVect.elementAt(fileSessionIndex);
            JTextPane textPane = fileSession.textPane;
            StyledDocument doc = (StyledDocument) textPane.getDocument();
            // The document listener is turned off while the paragraph attributes of the whole text
            // are replaced, so it does not react to that change, and it is turned back on right
            // after.
            editor.getDocumentListener().setEnabled(false);
            doc.setParagraphAttributes(0, doc.getLength(),
                editor.buildTabAttributes(textPane, tabStops), false);
            editor.getDocumentListener().setEnabled(true);
            // The session keeps the same array that was applied, so each session in the scope
            // refers to one shared int array.
            fileSession.tabStops = tabStops;
        }
    }

    /**
     * This command switches-off / switches-on the Visibility of the top/right/bottom
     * toolbar.
     */
    private void setToolbarVisible(String cmd) {
        if (checkSyntax(cmd, "TOOLBAR\\s+(TOP|BOTTOM|RIGHT)\\s+(HIDE|SHOW|TOGGLE)",
            "TOOLBAR (TOP | BOTTOM | RIGHT) (HIDE | SHOW | TOGGLE)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); //= TOOLBAR
        String propToChange = tokens.nextToken(); // = TOP | BOTTOM | RIGHT
        String setValue = tokens.nextToken(); // = HIDE | SHOW | TOGGLE
        JComponent changeComponent = null;
        // The regular expression allows only TOP, BOTTOM or RIGHT, so one of these three
        // assignments always sets the component.
        if (propToChange.equals("TOP")) changeComponent = TalnoVex.topToolBar;
        if (propToChange.equals("BOTTOM")) changeComponent = TalnoVex.bottomToolBar;
        if (propToChange.equals("RIGHT")) changeComponent = TalnoVex.rightToolBar;
        if (changeComponent == null) return;

        boolean newStateVisible = true;
        if (setValue.equals("HIDE")) newStateVisible = false;
        // TOGGLE inverts the current visibility; SHOW keeps the default of true.
        if (setValue.equals("TOGGLE")) newStateVisible = !(changeComponent.isVisible());
        changeComponent.setVisible(newStateVisible);
    }

    /**
     * Sets the Swing look-and-feel given by its class name.
     */
    private void setLookAndFeel(String cmd) {
        if (checkSyntax(cmd, "LOOKANDFEEL\\s+.+", "LOOKANDFEEL look&feel"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken();     // = LOOKANDFEEL
        // Only the first token after the command word is used as the look-and-feel class name, and
        // extra tokens are ignored.
        String feelName = tokens.nextToken();
        try {
            UIManager.setLookAndFeel(feelName);
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Set Look&Feel Error");
            return;
        }
        // Reapplies the UI delegates to the frame's whole component tree; it runs only when
        // setting the look-and-feel did not throw.
        SwingUtilities.updateComponentTreeUI(TalnoVex.getFrame());
    }

    /**
     * Execute Syntax-Highlighting for current active FileSession.
     * Syntax-File must already exists.
     */
    private void applySyntaxHighlighting(String cmd) {
        if (checkSyntax(cmd, "SHALL\\s*", "SHALL")) return;

        // Acts only on the active session; its mode name selects the syntax definition that must
        // already be known to the highlighter.
        SyntaxHighlighter highlighter = TalnoVex.editorTabs.getSyntaxHighlighter();
        String modeName = TalnoVex.editorTabs.getModeName();
        if (!highlighter.hasSyntax(modeName)) {
            JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                "The actual File cannot be highlighted.\n" +
                "No Syntax-Highlighting available for this File-Type.");
            return;
        }
        EditHistory eh = TalnoVex.editorTabs.getUndoManager();
        // All highlighting changes to the active document fall between one beginGroup and endGroup
        // of the active EditHistory.
        eh.beginGroup();
        highlighter.highlightPlain(modeName, TalnoVex.editorTabs.getDocument());
        eh.endGroup();
    }

    /**
     * Adds words to an existing syntax-type. Every word following the
     * syntax-type is added with the attributes it has in the command-text;
     * words already defined only get their attributes overwritten.
     */
    private void addSyntaxType(StyleClipboard clipboard) {
        String cmd = clipboard.getText();
        if (checkSyntax(cmd, "ADDSH\\s+\\w+\\s+\\w+[\\w\\s]*",
            "ADDSH SyntaxType Word1 Word2 ...")) return;

        // Walks the command word by word over the same text as the clipboard, so each match start
        // is also the clipboard offset of that word's attributes.
        Matcher aMatcher = Pattern.compile("\\S+").matcher(cmd);
        aMatcher.find();    // --> ADDSH
        aMatcher.find();    // --> SyntaxTypeToEdit
        String sourceSyntaxType = aMatcher.group();
        SyntaxHighlighter highlighter = editor.getSyntaxHighlighter();
        // The syntax type is loaded first so getSyntax can find it; a null result means no such
        // type exists and the command stops.
        highlighter.ensureLoaded(sourceSyntaxType);
        SyntaxDefinition definition = highlighter.getSyntax(sourceSyntaxType);
        if (definition == null) {
            JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                "ADDSH can only applied to existing Syntax-Types in the highlight-Directory");
            return;
        }
        Hashtable styles = definition.getStyles();
        String regExpr = definition.getRegExpr();

        // every following word is stored with its own attributes; an even red
        // component of the foreground is made odd
        while (aMatcher.find()) {
            String markWord = aMatcher.group();
            // Each word takes the attributes of its first character in the styled command.
            SimpleAttributeSet wattr = clipboard.getAttributeAt(aMatcher.start());
            Color foreColor = StyleConstants.getForeground(wattr);
            // An even red component is raised by one, so the stored foreground always has odd red.
            // 254 becomes 255, and the black default from StyleConstants.getForeground, red 0,
            // becomes 1.
            if (foreColor.getRed() % 2 == 0) {
                StyleConstants.setForeground(wattr, new Color(foreColor.getRed()+1,
                    foreColor.getGreen(), foreColor.getBlue()));
            }
            // Only a new word extends the alternation, as "|\\Wfoo\\W" for foo. A word already
            // present keeps its pattern and only has its attributes replaced.
            if (!styles.containsKey(markWord)) regExpr = regExpr + "|\\W" + markWord + "\\W";
            styles.put(markWord, wattr);
        }
        definition.setStyles(styles);
        definition.setRegExpr(regExpr);
        // The changed styles and expression are stored on the definition and then recompiled.
        definition.compilePatterns();
    }

    /**
     * Assigns styled texts to the pattern-buttons. Each word ends with the
     * index of the button it belongs to.
     */
    private void setPatterns(StyleClipboard clipboard) {
        String cmdText = clipboard.getText();
        // Every word after PATTERN must end in a digit; letters, slashes, colons and German
        // umlauts may come before it.
        if (checkSyntax(cmdText, "PATTERN\\s+([\\w/:äöüÄÖÜ]+\\d|\\s)+",
            "PATTERN [TEXT0] [TEXT1] [TEXT2] [TEXT3]"))
            return;
        
        Matcher aMatcher = Pattern.compile("\\S+").matcher(cmdText);
        aMatcher.find();    // --> PATTERN command passed 
        while (aMatcher.find()) {
            String tid = aMatcher.group();
            int tidl = tid.length();
            // Only the last character is the button index, so "Hello2" puts "Hello" on button 2
            // and "Hello12" puts "Hello1" on button 2.
            int idx = Integer.parseInt(tid.substring(tidl-1));
            SimpleAttributeSet wattr = clipboard.getAttributeAt(aMatcher.start());
            TalnoVex.patternToolBar.setPattern(tid.substring(0, tidl-1), idx, wattr);
        }
    }

    /**
     * Modify the Application-Bounds.
     */
    private void setFrameBounds(String cmd) {
        if (checkSyntax(cmd, "FRAMEBOUNDS\\s+(\\d+\\s+\\d+\\s+\\d+\\s+\\d+|SHOW)",
            "FRAMEBOUNDS (x y width height | SHOW)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); // --> FRAMEBOUNDS
        String token = tokens.nextToken();
        if (token.equals("SHOW")) {
            // SHOW reports the current bounds in the same x y width height order the set form
            // expects, so the output can be reused as a command.
            Rectangle aRect = TalnoVex.getFrame().getBounds();
            int na = (int) aRect.getX();
            int nb = (int) aRect.getY();
            int nc = (int) aRect.getWidth();
            int nd = (int) aRect.getHeight();
            JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                "Actual Bounds:\n" + na + " " + nb + " " + nc + " " + nd);
            return;
        }

        // default
        int x = Integer.parseInt(token);
        int y = Integer.parseInt(tokens.nextToken());
        int width = Integer.parseInt(tokens.nextToken());
        int height = Integer.parseInt(tokens.nextToken());
        TalnoVex.getFrame().setBounds(x, y, width, height);
        // Invalidating and then validating the frame lays out its children again for the new size.
        TalnoVex.getFrame().invalidate();
        TalnoVex.getFrame().validate();
    }

    /**
     * use given or selected color as new Highlighting-Color
     */
    private void setParenthesisMarkColor(String cmd) {
        if (checkSyntax(cmd, "PARENTHESISMARKCOLOR\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
            "PARENTHESISMARKCOLOR (red green blue | CHOOSER)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); // PARENTHESISMARKCOLOR
        Color currentColor = editor.getHighlightColor();
        // True forces an even red component on the parenthesis highlight color; the old color is
        // used only as the chooser's starting value.
        currentColor = parseColor(currentColor, tokens, true);
        editor.setHighlightColor(currentColor);
    }

    /**
     * Sets the color of a button in the color-toolbar.
     */
    private void setColorButton(String cmd) {
        if (checkSyntax(cmd, "COLORBUTTON\\s+\\d+\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
            "COLORBUTTON index (red green blue | CHOOSER)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); // Ignore token COLORBUTTON
        int colorButtonNr = Integer.parseInt(tokens.nextToken());
        Color currentColor = TalnoVex.colorToolBar.getColor(colorButtonNr);
        // If getColor yields null for the index, nothing changes and the command ends silently.
        if (currentColor == null) return;
        currentColor = parseColor(currentColor, tokens, true);
        TalnoVex.colorToolBar.setColor(colorButtonNr, currentColor);
    }

    /**
     * Sets the background-color of the default or of the given tabs.
     */
    private void setBackgroundColor(String cmd) {
        if (checkSyntax(cmd, "BGCOLOR\\s+(DEFAULT|THIS|ALL|\\d+)\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
            "BGCOLOR (DEFAULT | THIS | ALL | index) (red green blue | CHOOSER)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); // Ignore BGCOLOR-Token
        String targetRef = tokens.nextToken();

        // Scope-Settings
        Vector scopeVect = editor.getSessions();
        int startIndex = 0, endIndex = 0;
        boolean affectDefault = false;
        
        // DEFAULT changes the editor's default tab background and no open session; the index range
        // stays empty.
        if (targetRef.equals("DEFAULT")) affectDefault = true;
        else {
            if (targetRef.equals("THIS")) {
                startIndex = EditorTabs.currentIndex;
                endIndex = startIndex+1;
            }
            else if (targetRef.equals("ALL")) {
                startIndex = 0;
                endIndex = scopeVect.size();
            }
            else {
                startIndex = Integer.parseInt(targetRef);
                if ((startIndex < 0) || (startIndex >= scopeVect.size())) {
                    JOptionPane.showMessageDialog(TalnoVex.getFrame(),
                        new StringBuffer("Index out of Range: ").append(startIndex).toString());
                    return;
                }
                endIndex = startIndex+1;
            }
        }   // COLOR EVALUATION
            Color currentColor = null;
            // The starting color for the chooser comes from the editor default or from the first
            // session in the scope, even when the scope is ALL.
            if (affectDefault) currentColor = editor.getTabBackground();
            else currentColor = ((FileSession) scopeVect.elementAt(startIndex)).textPane.getBackground();

            currentColor = parseColor(currentColor, tokens, true);

            // Color Assignement
            if (affectDefault) editor.setTabBackground(currentColor);
            else for (int i = startIndex; i < endIndex; i++)
                ((FileSession) scopeVect.elementAt(i)).textPane.setBackground(currentColor);
    }

    /**
     * Sets the text foreground-color.
     */
    private void setForegroundColor(String cmd) {
        if (checkSyntax(cmd, "FGCOLOR\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
            "FGCOLOR (red green blue | CHOOSER)"))
            return;

        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken(); // Ignore FGCOLOR-Token
        Color currentColor = editor.getTextForeground();
        // False forces an odd red component on the text foreground, the same parity ADDSH gives to
        // its word colors.
        currentColor = parseColor(currentColor, tokens, false);
        editor.setTextForeground(currentColor);
    }

    /**
     * Evaluate the Color command part of a color command.
     * The only possible kinds of parameters are "r g b" or "CHOOSER".
     * The red component is made even or odd as requested by evenRed.
     */
    private Color parseColor(Color currentColor, StringTokenizer tokens, boolean evenRed) {

        // Color Evaluation
        String token = tokens.nextToken();
        // The components start from the current color so that cancelling the chooser returns that
        // color, with red parity still applied.
        int r = currentColor.getRed(), g = currentColor.getGreen(), b = currentColor.getBlue();
        if (token.equals("CHOOSER")) {
            // JColorChooser.showDialog returns null when the dialog is cancelled, and the current
            // components are then kept.
            Color newColor = JColorChooser.showDialog(TalnoVex.getFrame(), "Choose Color", currentColor);
            if (newColor != null) {
                r = newColor.getRed(); g = newColor.getGreen(); b = newColor.getBlue();
            }
        }
        else {
            r = Integer.parseInt(token);
            g = Integer.parseInt(tokens.nextToken());
            b = Integer.parseInt(tokens.nextToken());
        }
        // True makes red even by stepping down, so 255 becomes 254. False makes it odd by stepping
        // up, so 0 becomes 1 and 200 becomes 201. Numeric values above 255 make the Color
        // constructor throw IllegalArgumentException.
        if ((evenRed) && (r % 2 == 1)) r--;
        if ((!evenRed) && (r % 2 == 0)) r++;
        return new Color(r,g,b);
    }

    /**
     * Implements the moving of a tab within the tabbedPane and the 
     * destinated vector. Indices out of range wrap around.
     */
    private void moveTab(String cmd) {
        // command-syntax-check
        if (checkSyntax(cmd, "MOVETAB\\s+(\\d+\\s+\\d+|THIS\\s+(\\-1|\\+1))",
            "MOVETAB (qindex zindex) | (THIS (-1|+1))"))
            return;

        // make index-conversion for vector and tabbedTane
        StringTokenizer tokens = new StringTokenizer(cmd);
        tokens.nextToken();     // IGNORE MOVETAB
        String qstr = tokens.nextToken();
        String zstr = tokens.nextToken();
        
        // translate index-references to int-values
        int qindex = 0, zindex = 0;
        // THIS refers to the static current index; otherwise the source is a literal index.
        if (qstr.equals("THIS")) qindex = EditorTabs.currentIndex;
        else qindex = Integer.parseInt(qstr);

        // The -1 and +1 forms are relative to the source, so "MOVETAB THIS -1" on tab 0 gives -1,
        // which wraps below.
        if (zstr.equals("-1")) zindex = qindex + -1;
        else if (zstr.equals("+1")) zindex = qindex + 1;
        else zindex = Integer.parseInt(zstr);

        // if negative values specified, the last element is addressed
        Vector scopeVect = editor.getSessions();
        int maxIndex = scopeVect.size();
        // Out-of-range indices do not wrap by modulo. Negative becomes the last tab, and too large
        // becomes tab 0. With 5 tabs, -1 becomes 4 and 7 becomes 0.
        if (qindex < 0) qindex = maxIndex-1;
        if (qindex >= maxIndex) qindex = 0;
        if (zindex < 0) zindex = maxIndex-1;
        if (zindex >= maxIndex) zindex = 0;

        // start moving the tab and make relational-index-recalculation
        JTabbedPane tabbedPane = editor.getTabbedPane();
        FileSession fileTab = (FileSession) scopeVect.elementAt(qindex);
        Component fileComp = tabbedPane.getComponentAt(qindex);
        int activeIndex = EditorTabs.currentIndex;
        
        // Keeps the active tab selected after the move. Example with 5 tabs and "MOVETAB 1 3": an
        // active 1 becomes 3, an active 2 shifts to 1, and an active 4 stays 4.
        if (activeIndex == qindex) activeIndex = zindex;
        else {
            if ((activeIndex > qindex) && (activeIndex <= zindex)) activeIndex--;
            if ((activeIndex < qindex) && (activeIndex >= zindex)) activeIndex++;
        }
        // Removal comes first, so zindex is an index into the shortened list. Moving 1 to 3 turns
        // sessions 0,1,2,3,4 into 0,2,3,1,4. The vector and the tab pane get the same remove and
        // insert so their indices stay aligned.
        scopeVect.removeElementAt(qindex);
        tabbedPane.removeTabAt(qindex);

        // INSERTION !
        scopeVect.insertElementAt(fileTab, zindex);
        // "MOVED" is only a temporary title, replaced when the loop below updates every tab title.
        tabbedPane.insertTab("MOVED", null, fileComp, null, zindex);
        tabbedPane.setSelectedIndex(activeIndex);

        // update titles of all tabs
        for (int i=0; i < scopeVect.size(); i++) editor.updateTabTitle(i);
        editor.refresh();
    }

    /**
     * Command JAVASCRYPT: encodes the given script files and hands the result,
     * the log and the replacement list to the editor.
     */
    private void encryptFiles(String cmd) {
        // The keys double as section keywords. JAVASCRYPT and DESTFILE keep order and duplicates
        // in Vectors, while FUNCTIONS and VARIABLES drop duplicates in HashSets.
        Hashtable section = new Hashtable();
        section.put("JAVASCRYPT", new Vector());
        section.put("FUNCTIONS", new HashSet());
        section.put("VARIABLES", new HashSet());
        section.put("DESTFILE", new Vector());
        section.put("WATERMARK", new Vector());

        // Sort every token into the section named by the last section-keyword
        QuotedTokenizer tk = new QuotedTokenizer(cmd);
        // The first token is the command word itself, so the tokens right after it go to the
        // JAVASCRYPT section.
        String acs = tk.nextToken();
        while (tk.hasMoreTokens()) {
            String r = tk.nextToken();
            // A keyword switches the target section and is not stored. "JAVASCRYPT a.js b.js
            // FUNCTIONS f1 DESTFILE out.js" gives the scripts a.js and b.js, the function f1 and
            // the output out.js.
            if (section.containsKey(r)) acs = r;
            else ((AbstractCollection) section.get(acs)).add(r);
        }

        // Get the Path to the active file and evaluate full-path names
        String afPath = editor.getDirectory();
        StringBuffer jsBuffer = new StringBuffer();
        StringBuffer logBuffer = new StringBuffer();    // contains used files
        Enumeration en = ((Vector) section.get("JAVASCRYPT")).elements();
        while (en.hasMoreElements()) {
            String scriptFileName = (String) en.nextElement();
            // As in RUN, "FILEPATH" is 8 characters, so the prefix is replaced by the active
            // file's directory and its slash is kept.
            if (scriptFileName.startsWith("FILEPATH"))
                scriptFileName = afPath + scriptFileName.substring(8);

            boolean bfound = false;
            Enumeration ofe = editor.getSessions().elements();
            // The text of an open session whose path matches exactly takes priority over the file
            // on disk, so unsaved edits are included; the search stops at the first match.
            while ((bfound == false) && (ofe.hasMoreElements())) {
                FileSession fileSession = (FileSession) ofe.nextElement();
                if (fileSession.path.equals(scriptFileName)) {
                    logBuffer.append("Append text of opened file: ").
                        append(scriptFileName).append("\n");
                    bfound = true;
                    StyledDocument doc = (StyledDocument) fileSession.textPane.getDocument();
                    try {
                        int docLength = doc.getLength();
                        StringBuffer aText = new StringBuffer(
                            doc.getText(0, docLength));
                        jsBuffer.append(aText);
                    }
                    catch (BadLocationException bex) {
                        editor.reportException(bex);
                    }
                }
            }
            if (!bfound) {
                logBuffer.append("Open and read file: ").append(scriptFileName).append("\n");
                // Otherwise the file is read through the file toolbar, and element 1 of the
                // returned array is appended as its text.
                String[] dat = TalnoVex.fileToolBar.readTxtFile(scriptFileName, null);
                jsBuffer.append(dat[1]);
            }
        }

        // Evaluate output-File
        String outFilename = "CRYPT.js";
        Vector destFile = ((Vector) section.get("DESTFILE"));
        // Only exactly one DESTFILE entry replaces the default CRYPT.js; zero or several entries
        // keep the default.
        if (destFile.size() == 1) {
            outFilename = (String) destFile.elementAt(0);
            if (outFilename.startsWith("FILEPATH")) outFilename = afPath + outFilename.substring(8);
        }
        logBuffer.append("\nOut-Filename: ").append(outFilename);
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), logBuffer.toString());

        talnovex.javascrypt.ScriptEncrypter jse = new talnovex.javascrypt.ScriptEncrypter(jsBuffer.toString());
        jse.setVariableNames((HashSet) section.get("VARIABLES"));
        jse.setFunctionNames((HashSet) section.get("FUNCTIONS"));
        
        // evaluate watermark
        String watermark = "";
        en = ((Vector) section.get("WATERMARK")).elements();
        while (en.hasMoreElements()) watermark += " " + ((String) en.nextElement());
        // Words are joined with a leading space each, and the first space is cut off, so
        // "WATERMARK my mark" gives "my mark". With no words the watermark is not set.
        if (watermark.length() > 0) jse.setWatermark(watermark.substring(1));
        // The result, the log and the replacement list each open as a new editor tab once encrypt
        // has run; the output tab is named after the resolved output file name.
        jse.encrypt();
        editor.openTab(outFilename, jse.getResult());
        editor.openTab("LOG.txt", jse.getLog());
        editor.openTab("REPLACE.txt", jse.getReplacements());
    }
}
