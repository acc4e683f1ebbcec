/*
 * Turns syntax files found in the install directory's highlight folder into SyntaxDefinition
 * tables and uses them to restyle a StyledDocument. Each RTF file is split into
 * whitespace-separated tokens, and each token's own text style becomes the style for matches of
 * that token. The tokens are joined into one alternation regex. The public highlight entries set
 * shared mode flags (replace, whole-document, bounded) and then call highlightRange.
 * highlightRange handles an enclosing block comment, walks the alternation's matches, and hands
 * each styled span or gap to applyAttributes. In jit mode tables are parsed on first use through
 * ensureLoaded; otherwise all are parsed when the object is built.
 */
package talnovex.highlight;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.TalnoVex;
import talnovex.trace.Trace;

/** Class to handle syntax highlighting in talnovex
 *
 */
public class SyntaxHighlighter {

    /** Paths of the syntax files, loaded on demand in jit mode */
    private Hashtable pathTable;
    /**
     * Parsed definitions keyed by the upper-cased file base name; only files that parsed
     * successfully get an entry.
     */
    private Hashtable loadedTables;
    private SimpleAttributeSet defaultAttributes;
    /**
     * Base style of the table in use, set from the table's Standard entry on each highlightRange
     * call; gaps between matches get it, and every match style is layered on a copy of it.
     */
    private SimpleAttributeSet baseAttributes = null;
    /**
     * Passed as the replace flag to setCharacterAttributes; when true, applyAttributes restyles
     * characters regardless of the changed mark.
     */
    private boolean replaceMode = false;
    /**
     * When true, applyAttributes sets attributes directly without comparing them to the existing
     * ones.
     */
    private boolean wholeDocumentMode = false;
    /**
     * Set only by highlightLine; lets applyAttributes stop the run once it meets already-styled
     * text past rangeEnd.
     */
    private boolean boundedMode = false;
    /**
     * Document offset past which the early stop may trigger; highlightRange adds one to it on
     * entry.
     */
    private int rangeEnd = 0;
    /**
     * Set by applyAttributes when it stops early; highlightRange checks it after each apply and
     * then returns without styling the rest.
     */
    private boolean rangeReached = false;

    /** Setup function */
    public SyntaxHighlighter() {
        Trace.indent();
        loadTables();
        defaultAttributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily(defaultAttributes, "Monospaced");
        StyleConstants.setFontSize(defaultAttributes, 12);
        // A red component of 1 is odd, which applyAttributes reads as the changed mark, so text in
        // the default style still counts as changed for later runs.
        StyleConstants.setForeground(defaultAttributes, new Color(1, 0, 0));
        StyleConstants.setItalic(defaultAttributes, false);
        StyleConstants.setBold(defaultAttributes, false);
        StyleConstants.setUnderline(defaultAttributes, false);
        Trace.outdent();
    }

    /** Returns the identified syntax-definition */
    public SyntaxDefinition getSyntax(String syntax) {
        // Returns null for an unknown or not yet loaded name; unlike hasSyntax, this does no
        // loading.
        return (SyntaxDefinition)loadedTables.get(syntax);
    }

    /** Load syntax-definitions into loadedTables (or only their paths in jit mode) */
    public void loadTables() {
        String fileName;
        Trace.log("loadSyntaxHighlightTable (jitLoad=" + TalnoVex.jitLoad + ")");
        Trace.indent();
        loadedTables = new Hashtable();
        if (TalnoVex.jitLoad) {
            pathTable = new Hashtable();
        }
        // A missing or unreadable directory leaves the tables empty, so hasSyntax then reports
        // false for every name.
        File dir = new File(TalnoVex.installPath + "highlight/");
        if (!dir.exists()) {
            Trace.outdent();
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            Trace.outdent();
            return;
        }
        for (int i = 0; i < files.length; i++) {
            fileName = files[i].getAbsolutePath();
            String name = files[i].getName();
            // A file name without a dot is no syntax file.
            if (name.lastIndexOf(".") < 0) {
                continue;
            }
            // The key is the name up to the last dot, upper-cased: java.rtf gives JAVA and a.b.rtf
            // gives A.B.
            String syntax = name.substring(0, name.lastIndexOf(".")).toUpperCase();
            if (!TalnoVex.jitLoad) {
                Trace.log("load: " + fileName);
                // Files that fail to parse are skipped, so a file can be in the directory yet have
                // no entry in loadedTables.
                registerTable(syntax, fileName);
            }
            else {
                pathTable.put(syntax, fileName);
            }
        }
        Trace.outdent();
    }

    private void registerTable(String syntax, String fileName) {
        SyntaxDefinition newTable = parseSyntaxFile(fileName);
        if (newTable != null) {
            loadedTables.put(syntax, newTable);
        }
    }

    /** Check that the syntax-table is loaded.
     *  To be called before all highlighting-operations */
    public void ensureLoaded(String syntax) {
        // Outside jit mode loadTables already parsed every file, so there is nothing left to load.
        if (!TalnoVex.jitLoad)  {
            return;
        }
        if (loadedTables.containsKey(syntax)) {
            return;
        }
        String fileName = ((String)pathTable.get(syntax));
        if (fileName == null)  {
            return;
        }
        // A file that fails to parse gets no entry, so every later call for that name parses it
        // again.
        registerTable(syntax, fileName);
    }

    /** Return if it is possible to highligth a document of a given type. */
    public final boolean hasSyntax(String syntax) {
        // TWINMODE-JAVA, for example, is looked up as JAVA; the 9 is the prefix length.
        if (syntax.startsWith("TWINMODE-")) {   // workaround for twinmode
            syntax = syntax.substring(9);
        }
        ensureLoaded(syntax);
        return loadedTables.containsKey(syntax);
    }

    ////////////////////////////////////////
    // Highlight-methods

    /** Do syntax-highlighting replacing existing attributes.
     *  It doesnt recognize pre-existing attributes.
     *  Without a syntax-table the whole document gets the default attributes.
     */
    public final void highlight(String syntax, StyledDocument doc) {
        int len = doc.getLength();
        if (len == 0) {
            return;
        }
        // hasSyntax strips a twin-mode prefix and loads the table; highlightRange sets the table's
        // base style.
        if (!hasSyntax(syntax)) {
            // Passing true as the replace flag clears the earlier styling before the defaults are
            // set.
            doc.setCharacterAttributes(0,len,getDefaultAttributes(),true);
        } else {
            // Replace mode restyles every character that differs from its target, ignoring the
            // changed mark.
            replaceMode = true;
            wholeDocumentMode = false;
            boundedMode = false;
            highlightRange(syntax, doc, 0, len);
        }
    }

    public SimpleAttributeSet getDefaultAttributes() {
        return defaultAttributes;
    }

    /** Highlights without replacing attributes; only characters marked as changed are restyled. */
    public final void highlightPlain(String syntax, StyledDocument doc) {
        int len = doc.getLength();
        if (len == 0) {
            return;
        }
        ensureLoaded(syntax);
        replaceMode = false;
        wholeDocumentMode = false;
        boundedMode = false;
        highlightRange(syntax, doc, 0, len);
    }

    /** Mode without recognizing of changes. */
    public final void highlightWhole(String syntax, StyledDocument doc) {
        int len = doc.getLength();
        if (len == 0) {
            return;
        }
        ensureLoaded(syntax);
        replaceMode = false;
        // In whole-document mode applyAttributes sets each span without comparing it to the
        // current attributes.
        wholeDocumentMode = true;
        boundedMode = false;
        highlightRange(syntax, doc, 0, len);
    }

    /** Highlights from the start of the line containing newLineOffset,
        stopping once unchanged text after the edited range is reached. */
    public final void highlightLine(String syntax,
                                    StyledDocument doc,
                                    int newLineOffset, int lineLength) {
        ensureLoaded(syntax);
        Element map = doc.getDefaultRootElement();
        // The root's child element holding newLineOffset is its paragraph, so highlighting starts
        // at the beginning of that line.
        Element line = map.getElement(map.getElementIndex(newLineOffset));
        int start = line.getStartOffset();
        line.getEndOffset();
        replaceMode = false;
        wholeDocumentMode = false;
        // Example: an edit at offset 40 with length 5 gives rangeEnd 45, which highlightRange
        // raises to 46; the early stop applies only beyond it.
        rangeEnd = newLineOffset + lineLength;
        boundedMode = true;
        rangeReached = false;
        // The range runs to the end of the document; the bounded-mode stop in applyAttributes is
        // what can end the run sooner.
        highlightRange(syntax, doc, start, doc.getLength() - 1);
    }


    // Highlights the text between startPos and endPos
    private final void highlightRange(String syntax,
                                      StyledDocument doc,
                                      int startPos, int endPos)  {

        // The prefix is stripped here as well because highlightPlain, highlightWhole and
        // highlightLine pass the name as given.
        if (syntax.startsWith("TWINMODE-")) {   // workaround for twinmode
            syntax = syntax.substring(9);
        }
        SyntaxDefinition syntaxTable = (SyntaxDefinition)loadedTables.get(syntax);
        if (syntaxTable == null) {
            return;
        }
        rangeEnd = rangeEnd + 1;
        String docString = "";
        try  {
            // The whole text is read, not just the range, because block-comment openers and
            // closers are searched for across the document.
            docString = doc.getText(0,doc.getLength());
        }
        catch (BadLocationException e) {
            reportError("syntaxHighlight(): BadLocationException", e);
            return;
        }
        // Lowercasing makes matching case-insensitive, while attributes are still applied by
        // offset to the original document.
        if (syntaxTable.isCaseInsensitive()) {
            docString = docString.toLowerCase();
        }
        String bcOpen = syntaxTable.getCommentStart();
        String bcClose = syntaxTable.getCommentEnd();
        // New start/endPos to recognize prev/next char
        if (startPos > 0) {
            startPos--;
        }
        if (endPos < doc.getLength())  {
            endPos++;
        }
        baseAttributes = syntaxTable.getStyle();
        // Block comments are only handled when both delimiters are defined
        if (bcOpen != null && bcClose != null) {
            // find (begin) of comment-block ...
            int bcIndex = findBlockStart(syntaxTable, docString, startPos, endPos);
            // ... if found, then use comment-style
            if (bcIndex >= 0) {
                int i;
                i = docString.indexOf(bcClose, bcIndex + bcOpen.length());
                // An unclosed comment extends to the end of the document.
                if (i < 0) {
                    i = docString.length();
                } else {
                    i = i + bcClose.length();
                }
                // Example: with a comment from 10 to 30 and startPos 20, offsets 20 to 29 get the
                // comment style and parsing resumes at 30.
                if (i > startPos) {
                    SimpleAttributeSet bocAttr =
                        (SimpleAttributeSet)syntaxTable.getStyles().get(bcOpen);
                    SimpleAttributeSet newAttr =
                        (SimpleAttributeSet)baseAttributes.copyAttributes();
                    newAttr.addAttributes(bocAttr);
                    applyAttributes(doc, startPos, i - startPos, newAttr);
                    startPos = i;
                }
            }
        }
        // The leading space gives a word at the very start of the slice a non-word character to
        // serve as its leading delimiter; index k here is document offset startPos + k - 1.
        String stringToParse = " " + docString.substring(startPos, endPos);
        Matcher stringMatcher = syntaxTable.getKeywordPattern().matcher(stringToParse);
        // Main highlighting loop starts here
        String matchingString;
        SimpleAttributeSet attr;
        int adjust = 0, len = 0, matchStart = 0, matchBegin = 0, matchEnd = 0, lastOffset;
        // lastEnd is one past the last styled character in those shifted coordinates, so lastEnd -
        // 1 is the document offset where the next gap begins.
        int lastEnd = startPos + 1;
        String lastMatch = "";
        // Each search resumes at adjust, the end of the last styled span, so a delimiter that
        // closed one keyword can open the next.
        while (adjust < (endPos - startPos) && stringMatcher.find(adjust)) {
            try {
                matchStart = stringMatcher.start();
                matchEnd = stringMatcher.end();
                matchingString = stringMatcher.group();
            } catch (IllegalStateException e) {
                reportError("syntaxHighlight(): IllegalStateException",
                            e);
                return;
            }
            attr = null;
            if (attr == null) {
                // Search for blockcomment-start tag:
                if (bcOpen != null  && matchingString.equals(bcOpen)) {
                    // The comment runs from the opener to the end of its closer, or to the end of
                    // the slice when no closer follows.
                    int bcEndPos = stringToParse.indexOf(bcClose, matchStart);
                    if (bcEndPos < 0) {
                        bcEndPos = stringToParse.length();
                    } else {
                        bcEndPos = bcEndPos + bcClose.length();
                    }
                    matchBegin = matchStart;
                    len = bcEndPos - matchStart;
                    attr = (SimpleAttributeSet)syntaxTable.getStyles().get(bcOpen);
                }
            }
            if (attr == null) {
                // Match against the word patterns:
                matchBegin = matchStart;
                len = matchEnd - matchStart;
                boolean found = false;
                Enumeration enumeration = syntaxTable.getWords().elements();
                while (enumeration.hasMoreElements() && found == false) {
                    lastMatch = (String)enumeration.nextElement();
                    if (matchingString.matches(lastMatch)) {
                        found = true;
                    }
                }
                if (found) {
                    attr = (SimpleAttributeSet)syntaxTable.getStyles().get(lastMatch);
                } else {
                    attr = null;
                }
            }
            if (attr == null) {
                // Look up the match without its surrounding delimiter characters:
                matchBegin = matchStart + 1;
                len = matchEnd - matchStart - 2;
                String innerString = matchingString.substring(1, matchingString.length() - 1);
                attr = (SimpleAttributeSet)syntaxTable.getStyles().get(innerString);
            }
            if (attr == null) {
                // Match against the regex patterns:
                matchBegin = matchStart + 1;
                len = matchEnd - matchStart - 2;
                boolean found = false;
                Enumeration enumeration = syntaxTable.getRegexWords().elements();
                while (enumeration.hasMoreElements() && found == false) {
                    lastMatch = (String)enumeration.nextElement();
                    if (matchingString.matches(lastMatch)) {
                        found = true;
                    }
                }
                if (found) {
                    attr = (SimpleAttributeSet)syntaxTable.getStyles().get(lastMatch);
                } else {
                    attr = null;
                }
            }
            if (attr == null) {
                // No style found for the match
                JOptionPane.showMessageDialog(TalnoVex.getFrame(),"SyntaxHighlighter." +
                                              "syntaxHighlight(...):\n" +
                                              "matchingString=" +
                                              matchingString + "\n" +
                                              "=> NullPointerException: attr=null!!!");
            }
            // Example: with startPos 0, lastEnd 3 and matchBegin 7, lastOffset is 4, so offsets 2
            // to 5 get the base style and the match begins at offset 6.
            lastOffset = startPos + matchBegin - lastEnd;
            if (lastOffset > 0) {
                applyAttributes(doc, lastEnd - 1, lastOffset, baseAttributes);
            }
            // A stop signalled while the gap was restyled ends the loop before the match itself is
            // styled.
            if (boundedMode) {
                if (rangeReached) {
                    break;
                }
            }
            // The match style is layered over a copy, so the shared base set stays unchanged.
            SimpleAttributeSet newAttr = (SimpleAttributeSet)baseAttributes.copyAttributes();
            newAttr.addAttributes(attr);
            applyAttributes(doc, startPos + matchBegin - 1, len, newAttr);
            if (boundedMode) {
                if (rangeReached) {
                    break;
                }
            }
            // adjust is the slice index just past the styled span; lastEnd is that same position
            // shifted by startPos.
            adjust = matchBegin + len;
            lastEnd = startPos + adjust;
            // If the span ended with a newline, as an unterminated quoted string does, the search
            // steps back one so the newline can be the leading delimiter of a keyword on the next
            // line.
            char endChar = stringToParse.charAt(adjust - 1);
            if (endChar == '\n') {
                adjust--;
            }
        }
        // After an early stop the rest of the range is not restyled.
        if (boundedMode) {
            if (rangeReached)  {
                return;
            }
        }
        // Whatever follows the last match up to endPos gets the base style.
        int rest = endPos - lastEnd;
        if (rest > 0) {
            applyAttributes(doc, lastEnd - 1, rest, baseAttributes);
        }
    }

    // Applies the attributes; outside whole-document mode only characters that differ
    // (and, unless replacing, are marked as changed) are restyled.
    private final void applyAttributes(StyledDocument doc,
                                       int startPos, int len,
                                       SimpleAttributeSet newAttr) {
        if (wholeDocumentMode) {
            doc.setCharacterAttributes(startPos, len, newAttr, replaceMode);
            return;
        }
        // The loop splits the span into runs that need restyling and steps over characters that do
        // not.
        int iterPos = startPos;
        int endPos = startPos + len;
        AttributeSet oldAttr;
        int chunkLen;
        Element charElement;
        // Holds the last position past rangeEnd that already had its target style while marked
        // changed; -2 can never be one less than a valid position.
        int counter = -2;               // for bounded mode
        while (iterPos < endPos) {
            int i = iterPos;
            charElement = doc.getCharacterElement(iterPos);
            oldAttr = charElement.getAttributes();
            // an odd red component marks a changed character
            boolean changed = (StyleConstants.getForeground(oldAttr).getRed() % 2==1);
            // A character joins the run if it differs from newAttr and either replace mode is on
            // or its foreground red component is odd.
            while (iterPos < endPos && (replaceMode || changed) &&
                   !oldAttr.isEqual(newAttr)) {
                iterPos++;
                charElement = doc.getCharacterElement(iterPos);
                oldAttr = charElement.getAttributes();
                changed = (StyleConstants.getForeground(oldAttr).getRed() % 2==1);
            }
            chunkLen = iterPos - i;
            if (chunkLen > 0) {
                doc.setCharacterAttributes(i, chunkLen, newAttr, replaceMode);
            } else {
                // An empty run with changed set means the character already equals newAttr, which
                // can only happen when newAttr's foreground red component is odd.
                if (changed && boundedMode && iterPos > rangeEnd)  {
                    // Two such characters in a row past rangeEnd end the bounded run, taken as the
                    // point where the edit no longer affects the styling.
                    if (iterPos == counter + 1) {
                        rangeReached = true;
                        return;
                    }
                    counter = iterPos;
                }
                // A character left alone is stepped over one position at a time.
                iterPos++;
            }
        }
    }

    // Returns the start of a block comment enclosing startPos, or -1.
    private final int findBlockStart(SyntaxDefinition table,
                                     String docString,
                                     int startPos, int endPos) {
        int i = 0;
        String bcOpen = table.getCommentStart();
        String bcClose = table.getCommentEnd();
        Matcher m = table.getCommentStartPattern().matcher(docString);
        // Only openers starting before startPos are considered; i moves past each match, so the
        // scan always advances.
        while (i < startPos && m.find(i)) {
            int begin = 0;
            String s = "";
            try {
                begin = m.start();
                i = m.end();
                s = m.group();
            } catch (IllegalStateException e) {
                reportError("findBCopen(): IllegalStateException", e);
                return -1;
            }
            // Only matches equal to the opener are followed to a closer; other matches are passed
            // over.
            if (s.equals(bcOpen)) {
                int j = docString.indexOf(bcClose, begin);
                if (j < 0) {
                    j = docString.length();
                } else {
                    j = j + bcClose.length();
                }
                // An opener whose comment spans startPos is the enclosing one; otherwise scanning
                // resumes after its closer, so openers inside that comment are not counted.
                if (begin < startPos && j > startPos) {
                    return begin;
                } else {
                    i = j;
                }
            }
        }
        return -1;
    }

    /** Parses a syntax definition from an RTF file */
    private final SyntaxDefinition parseSyntaxFile(String path) {
        Trace.indent();
        SyntaxDefinition table = new SyntaxDefinition();
        if (path == null)  {
            return null;
        }
        StyledDocument docOfRTFFile =
            (StyledDocument)(new JTextPane()).getDocument();
        RTFEditorKit rtfKit = new RTFEditorKit();
        String docString = "";
        // Read RTF-file:
        try {
            Trace.log("rtf-read: " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            rtfKit.read(in, docOfRTFFile, 0);
            in.close();
            docString = docOfRTFFile.getText(0, docOfRTFFile.getLength());
        } catch (Exception e) {
            reportError("getHighlightSyntax(): Exception (cant read RTF-File!)",
                        e);
            return null;
        }
        Trace.log("parsing file");
        // Each run of non-whitespace is one entry, and its style is the character style at its
        // first offset, so an entry cannot contain spaces.
        Matcher m = Pattern.compile("\\S+").matcher(docString);
        StringBuffer regExSB = new StringBuffer();
        Hashtable stylesTable = new Hashtable();
        Vector regexWordsTable = new Vector();
        Vector regexpTable = new Vector();
        String word = "";
        String endWord = "";
        // Default delimiters for plain keywords; CMD:REGEXPR-PRE= and CMD:REGEXPR-POS= replace
        // them for the entries that follow in the file.
        String pre = "\\W";
        String post = "\\W";
        while (m.find()) {
            int docOff = m.start();
            String docS = m.group();
            // Commands only set options and add no pattern or style; the 4 and 12 cut off the
            // command prefixes.
            if (docS.startsWith("CMD:")) {
                // found CMD-command:
                docS = docS.substring(4, docS.length());
                if (docS.equals("GLOBAL:case-insensitive")) {
                    table.setCaseInsensitive(true);
                }
                else if (docS.startsWith("REGEXPR-PRE=")) {
                    pre = docS.substring(12, docS.length());
                }
                else if (docS.startsWith("REGEXPR-POS=")) {
                    post = docS.substring(12, docS.length());
                }
                continue;
            }
            String pattern;
            // A REGEX: entry has the form REGEX:KEY=...EXP=...END, and the text between EXP= and
            // END becomes both the pattern and its style key.
            if (docS.startsWith("REGEX:"))  {
                String line = docS;
                word = line.substring(line.indexOf("KEY=") + 4, line.indexOf("EXP="));
                pattern = line.substring(line.indexOf("EXP=") + 4, line.indexOf("END"));
                word = pattern;
                regexWordsTable.add(word);
            } else if (docS.equals("\"..\"")) {
                String matchString =
                    "(\"(\\\\\\\\|\\\\\"|[^\"\n])*[\"\n])";
                word = matchString;
                pattern = matchString;
                regexpTable.add(pattern);
            } else if (docS.equals("'..'")) {
                String matchString =
                    "('(\\\\\\\\|\\\\'|[^'\n])*['\n])";
                word = matchString;
                pattern = matchString;
                regexpTable.add(pattern);
            } else if (docS.endsWith("..EOL")) {
                String matchString = docS.substring(0, docS.indexOf("..EOL"));
                matchString += "[^\\n]*";
                word = matchString;
                pattern = matchString;
                regexpTable.add(pattern);
            } else if (docS.equals("0..9")) {
                String matchString = "\\W" + "\\d+" + "\\W";
                word = matchString;
                pattern = matchString;
                regexWordsTable.add(word);
            } else if (docS.equals("/*..*/")) {
                pattern = "/\\*";
                table.setCommentDelimiters("/*", "*/");
                word = "/*";
            } else if (docS.equals("<!--..-->")) {
                pattern = "<!--";
                table.setCommentDelimiters("<!--", "-->");
                word = "<!--";
            } else {
                // The token goes into the regex as written, so any regex metacharacters in it keep
                // their meaning; with the default delimiters, while becomes \Wwhile\W.
                pattern = pre + docS + post;
                word = docS;
            }
            SimpleAttributeSet sas =
                new SimpleAttributeSet(
                                       docOfRTFFile.getCharacterElement(docOff).getAttributes());
            // The Standard entry becomes the base style and adds no pattern.
            if (!docS.equals("Standard")) {
                stylesTable.put(word, sas);
                // Alternatives keep the file order, and Java regex tries them left to right, so at
                // a given position an earlier entry wins.
                regExSB.append(pattern + "|");
            } else table.setStyle(sas);
        }
        // A file with no highlighting entries (only commands or Standard) is no syntax table.
        if (regExSB.length() == 0) {
            return null;
        }
        // Drops the trailing | left by the last append.
        regExSB.deleteCharAt(regExSB.length() - 1);
        table.setStyles(stylesTable);
        table.setRegexWords(regexWordsTable);
        table.setWords(regexpTable);
        table.setRegExpr(regExSB.toString());
        table.compilePatterns();
        Trace.outdent();
        return table;
    }

    /**
     * Shows the message in a dialog over the main frame and prints the stack trace; each caller
     * then returns from its own method.
     */
    private final void reportError(String where, Exception e) {
        JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Exception in SyntaxHighlighter."+where);
        e.printStackTrace();
    }
}
