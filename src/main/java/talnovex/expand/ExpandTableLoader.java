/*
 * Reads expansion files from the "expand/" folder under TalnoVex.installPath into ExpandTables
 * keyed by upper-cased base file name, and answers findExpansion queries from the editor. Each
 * file is a run of whitespace-separated triples: length, name, replacement. The ALL table's
 * entries are appended to every other table. With TalnoVex.jitLoad set, only ALL is read up front;
 * other paths wait in jitTables until ensureTableLoaded reads them on first request. findExpansion
 * checks the character at pos (newline, space or underscore) and returns [start, length, text,
 * cursor] for the edit, or null.
 */
package talnovex.expand;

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
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import talnovex.TalnoVex;
import talnovex.trace.Trace;

public class ExpandTableLoader {

	/**
	 * ISO-8859-1 decodes one char per byte.
	 */
	private String encoding  = "ISO-8859-1";	// Latin 1
	/**
	 * Base name to file path for tables not yet read; exists only when jitLoad is set and is
	 * rebuilt by each loadTables.
	 */
	private Hashtable jitTables;
	/**
	 * Base name to ExpandTable for every table read so far; each loadTables replaces it, so a
	 * reload drops all earlier tables.
	 */
	private Hashtable tables;

	
	
	public ExpandTableLoader() {
		Trace.indent();
		loadTables();
		Trace.outdent();
	}
	
	
	
	public void loadTables() {
		Trace.log("loadContentExpanderTable (jitLoad="+TalnoVex.jitLoad+")");
		Trace.indent();
		/* Alle Expand-Dateien einlesen:
		 *  ...je Datei eine Tabelle mit Laengen / Such-Woertern / Replacements einrichten
		 * - wird in findExpansion benutzt -
         */

		File expandDir = new File(TalnoVex.installPath+"expand/");
		// With no folder the tables stay empty, so findExpansion finds nothing.
		tables = new Hashtable();
		if (TalnoVex.jitLoad) jitTables = new Hashtable();
		// A missing folder leaves both maps empty, so any later findExpansion that reaches the
		// table lookup returns null.
		if ( !expandDir.exists()) { Trace.outdent(); return; }	// keine Expand-Dateien vorhanden
		File[] files = expandDir.listFiles();   // alle enthaltenen Dateien holen
		if (files == null) { Trace.outdent(); return; }
		for (int i=0; i<files.length; i++) {
			String path = files[i].getAbsolutePath();
			String name = files[i].getName();
			// A file name without a dot is no table.
			if (name.lastIndexOf( "." ) < 0) continue;
			// The name is cut at the last dot and upper-cased, e.g. "java.txt" gives "JAVA" and
			// "a.b.txt" gives "A.B"; "all.txt" becomes the shared ALL table.
			name = name.substring( 0, name.lastIndexOf( "." ) ).toUpperCase();
			// ALL is read at once in both modes, because the other tables need it merged in.
			if (name.equals("ALL")) {
				registerTable(name, path);
			} else {
				if ( !TalnoVex.jitLoad)	// without jitLoad the whole table is loaded now, else only its path is remembered
					registerTable(name, path);
				else
					jitTables.put(name, path);
			}
		}
		// merge all-Table to all other tables
		ExpandTable all = (ExpandTable)tables.get("ALL");
		// Tables read lazily later receive ALL's entries in registerTable instead.
		if (all != null) {
			for (Enumeration e1 = tables.keys(); e1.hasMoreElements(); ) {
				String key = (String)e1.nextElement();
				if ( !key.equals("ALL"))
					mergeTables( all, (ExpandTable)tables.get(key));
			}
		}
		Trace.outdent();
	}

	
	
	/**
	 * A null result (a bad length token) leaves the name unregistered. If ALL is already present,
	 * its entries are appended before the table is stored.
	 */
	private void registerTable(String name, String path) {
		ExpandTable table = readTable(path);
		if (table != null) {
			ExpandTable all = (ExpandTable)tables.get("ALL");
			if (all != null) mergeTables( all, table);
			tables.put(name, table);
		}
	}
	
	
	
		/**
		 * Safe to call for any content type: it returns early when jitLoad is off, when the table
		 * is already loaded, or when no file had that name.
		 */
		private void ensureTableLoaded(String name) {
			if ( !TalnoVex.jitLoad) return;	// without jitLoad all tables are already loaded ==> nothing to do here
			if (tables.containsKey(name)) return;
			String path = (String)jitTables.get(name);
			if (path == null) return;
			registerTable(name, path);
		}


	
		/**
		 * A read failure shows an error and parses empty content, which gives an empty table, not
		 * null.
		 */
		private ExpandTable readTable(String path) {
			if (path == null) return null;
			ExpandTable table = new ExpandTable();
			String content = "";
			try {
				FileInputStream fis = new FileInputStream(path);
				InputStreamReader isr = new InputStreamReader(fis, encoding); // charsetname
				BufferedReader in = new BufferedReader(isr);
				int l = fis.available();
				char chars[] = new char[l];
				in.read(chars, 0, chars.length);
				in.close();
				isr.close();
				fis.close();
				content = new String(chars);
			}
			catch (Exception ex) {
				showReadError("cant read Expand-TXT file!", ex);
			}
			// Tokens are runs of non-whitespace, so a replacement cannot hold literal blanks; it
			// writes them as !SPACE!, !LF! or !TAB!, which expandWhitespaceTokens turns back.
			Matcher matcher = Pattern.compile("\\S+").matcher(content);

			int valueNr = 0;
			Vector lengths = new Vector();
			Vector names = new Vector();
			Vector replacements = new Vector();
			int len = 0;
			String name = "";
			String repl = "";
			while (matcher.find()) {
				matcher.start();
				String value = matcher.group();
				if (valueNr == 0) {
					// A non-numeric first token makes the whole file no table.
					try {
						len = Integer.parseInt(value);
					} catch (NumberFormatException ex) {
						// This check runs at every length position, not only the first, so a bad
						// length in any triple discards the whole file.
						showReadError("no length in Expand-TXT file!", ex);
						return null;
					}
				}
				if (valueNr==1) {
					name = value;
				}
				if (valueNr==2) {
					// "%" copies the name, e.g. "3 while %" stores the replacement "while".
					if (value.equals("%")) {
						repl = name;
					} else {
						repl = value;
					}
				}
				valueNr++;
				// A triple is complete once three tokens are read; it is stored and the count
				// restarts. Trailing one or two tokens are dropped. Example: "2 sy
				// System.out!SPACE!" stores length 2, name "sy" and replacement "System.out ".
				if (valueNr > 2) {
					lengths.add(new Integer(len));
					names.add(name);
					replacements.add(expandWhitespaceTokens(repl));
					valueNr = 0;
				}
			}
			table.setLengths(lengths);
			table.setNames(names);
			table.setReplacements(replacements);
			table.finish();
			return table;
		}



		/**
		 * table1's entries go after table2's own, so table2's entries are tried first by
		 * findExpansion's first-match search; table1 is not changed.
		 */
		private void mergeTables(ExpandTable table1, ExpandTable table2) {
			int len = table1.getLengths().size();
			for (int i=0; i<len; i++) {
				table2.getLengths().add(table1.getLengths().elementAt(i));
				table2.getNames().add(table1.getNames().elementAt(i));
				table2.getReplacements().add(table1.getReplacements().elementAt(i));
			}
		}



		/**
		 * replacements is a flat list of pairs [search, result, ...] applied in order to the whole
		 * string. Each search resumes after the inserted result, so a result that contains its own
		 * search text is not rescanned. An odd last element is ignored.
		 */
		private String applyReplacements(String content, Vector replacements) {
			int len = replacements.size()/2;
			for (int i=0; i<len; i++) {
				String replaceThis = (String)replacements.elementAt(i*2);
				String replaceResult = (String)replacements.elementAt(i*2+1);
				int pos = 0;	// starting point for string searching
				while (true) {
					pos = content.indexOf(replaceThis, pos);
					if (pos < 0) break;
					// Example: "a!TAB!b" with the pair ("!TAB!", "\t") gives "a\tb", and the
					// search resumes at index 2.
					content = content.substring(0, pos)+replaceResult+content.substring(pos+replaceThis.length());
					pos += replaceResult.length();
				}
			}
			return content;
		}



		/**
		 * Applied once per entry at load time.
		 */
		private String expandWhitespaceTokens(String content) {
			Vector vec = new Vector();
			vec.add("!SPACE!"); vec.add(" ");
			vec.add("!LF!"); vec.add("\n");
			vec.add("!TAB!"); vec.add("\t");
			return applyReplacements(content, vec);
		}



		/**
		 * Applied on every lookup, so the date, time and memory figures are current when the
		 * expansion happens; date and time use the default locale formats, memory is in bytes.
		 */
		private String expandDateAndMemoryTokens(String content) {
			Vector vec = new Vector();
			vec.add("!ACTUALDATE!"); vec.add(java.text.DateFormat.getDateInstance().format(new java.util.Date()));
			vec.add("!ACTUALTIME!"); vec.add(java.text.DateFormat.getTimeInstance().format(new java.util.Date()));
			Runtime rt = Runtime.getRuntime();
			long free = rt.freeMemory();
			long total = rt.totalMemory();
			long max = rt.maxMemory();
			vec.add("!FREEMEMORY!"); vec.add(free+"");
			vec.add("!TOTALMEMORY!"); vec.add(total+"");
			vec.add("!MAXMEMORY!"); vec.add(max+"");
			return applyReplacements(content, vec);
		}



	/**
	 * pos must index an existing character, the one just typed. The returned Vector holds: start
	 * offset, number of chars to replace, replacement text, and an absolute caret offset or -1.
	 */
	public Vector findExpansion(String contenttype, Document doc, int pos) throws BadLocationException {
		if (doc.getLength() == 0) return null;
		if (contenttype.startsWith("TWINMODE-")) {
			// Strips the 9-char prefix, so twin mode uses the same table as the plain content
			// type.
			contenttype = contenttype.substring(9);
		}
		ensureTableLoaded(contenttype); // load if necessary
		String repl = null;
		String word = null;
		int cursor = -1;
		int start = pos;

		String s = doc.getText(start, 1);
		int replLen = 0;
		// Auto-indent. Scanning backwards to the previous newline, blanks are counted only after a
		// non-blank has been seen and the count resets at each non-blank, so it ends as the line's
		// leading indent. Example: "    foo" then Enter gives indentchars 4 and the replacement
		// "\n    " for the 1 typed char; tabs are copied as they are. A line of only blanks gives
		// 0 and null.
		if (s.equals("\n")) {	// autoindent
			String soFar = doc.getText(0, start);
			boolean inWord = false;
			int indentchars = 0;
			int i;
			for (i=start-1; i>=0; i--) {
				if (soFar.charAt(i) == '\n') break;
				if ((soFar.charAt(i) == ' ') || (soFar.charAt(i) == '\t')) {
					if (inWord) indentchars++;
				} else {
					inWord = true;
					indentchars = 0;
				}
			}
			if (indentchars == 0) return null;
			repl = "\n"+soFar.substring(i+1, i+1+indentchars);
			replLen = 1;
		}
		else if (s.equals(" ")) {
			// Use table for the requested part, the rest (speech...) will use "all" table			
			ExpandTable table = (ExpandTable)tables.get(contenttype);
			if (table == null) {
				table = (ExpandTable)tables.get("ALL");
			}
			if (table == null) {
				return null;
			}

			Element rootElem = doc.getDefaultRootElement();
			Element lineElem = rootElem.getElement( rootElem.getElementIndex(pos));
			int newPos = lineElem.getStartOffset();
			// A space typed at the very start of a line expands nothing.
			if (pos == newPos) return null;
			String text = doc.getText(0, pos);
			if (text.endsWith(" ")) return null;	// Word already searched, no expansion. 
			int wordStartPos = 0;
			// The word starts after the last space, tab or '(' before pos, clamped to the line
			// start, e.g. "f(sy" followed by a space gives the word "sy". replLen covers the word
			// plus the typed space at pos.
			for (int i=pos-1; i >= 0; i--) {
				if ((text.charAt(i) == ' ') || (text.charAt(i) == '\t') || (text.charAt(i) == '(')) {
					wordStartPos = i + 1;
					break;
				}
			}
			if (wordStartPos < newPos) wordStartPos = newPos;
			word = text.substring(wordStartPos);
			pos = wordStartPos;
			replLen = word.length() + 1;	// Space before word + word.
			Vector lengths = table.getLengths();
			Vector names = table.getNames();
			Vector replacements = table.getReplacements();
			int len = lengths.size();
			for (int i=0; i<len; i++) {
				// An entry is eligible only if the typed word is at least its minimum length. A
				// match is a prefix test: an entry "3 sysout ..." matches "sys" or "syso" but not
				// "sy". The first matching entry wins.
				if (replLen-1 >= ((Integer)lengths.elementAt(i)).intValue()) {
					String name = (String)names.elementAt(i);
					String repl2 = (String)replacements.elementAt(i);
					repl2 = expandDateAndMemoryTokens(repl2);
					// The "!CUR!" marker (5 chars) is removed and its index kept, then turned into
					// a document offset by adding wordStartPos.
					cursor = repl2.indexOf("!CUR!");
					// remove !CUR!-Marker (if any):
					if (cursor >= 0) {
						repl2 = repl2.substring(0, cursor)+repl2.substring(cursor+5);
					}
					// This check comes before the prefix test, so any eligible entry whose
					// replacement equals the typed word ends the search with null, even if its
					// name does not match.
					if (repl2.equals(word)) {
						// in diesem Fall wird kein Replacement durchgefuehrt.
						return null;
					}
					if (name.startsWith(word)) {
						repl = repl2;
						if (cursor >= 0) cursor += wordStartPos;
						// Setting i past len ends the loop after the first match.
						i = len+1;	// end search for loop
					}
				}
			}
			if (repl == null) return null;
		}
		else if (s.equals("_")) {	// fuer Betastuecke "_oe_"
			// Underscore: checks the four chars ending at pos, e.g. "_oe_" becomes "ö", with start
			// moved back 3 and replLen 4; other sequences return null.
			start -= 3;
			if (start < 0) return null;
			int res = -1;
			String s2 = doc.getText(start, 4);	// + "_"
			if (s2.equals("_ue_")) res = 'ü';
			if (s2.equals("_Ue_")) res = 'Ü';
			if (s2.equals("_ae_")) res = 'ä';
			if (s2.equals("_Ae_")) res = 'Ä';
			if (s2.equals("_oe_")) res = 'ö';
			if (s2.equals("_Oe_")) res = 'Ö';
			if (s2.equals("_ss_")) res = 'ß';
			if (res < 0) return null;
			repl = new Character((char)res).toString();
			pos = start;
			replLen = 4;
		}
		else return null;

		// Each leading "!BS!" is stripped and widens the replaced range one char to the left (when
		// pos > 0), also lowering cursor by 5. Example: "!BS!x" at pos 10 with replLen 3 becomes
		// pos 9, replLen 4, text "x". A "!BS!" later in the text stays in it.
		int bspos = repl.indexOf("!BS!");	// delete chars
		while (bspos == 0) {	// anfang
			if (pos > 0) {
				pos--;
				replLen++;
				cursor -= 5;
			}
			repl = repl.substring(4);
			bspos = repl.indexOf("!BS!");
		}
		Vector vec = new Vector();
		vec.add(new Integer(pos));
		vec.add(new Integer(replLen));
		vec.add(repl);
		vec.add(new Integer(cursor));	// typically -1
		return vec;

	}
	
	
	
		/**
		 * Shows the message in a dialog over the main frame and prints the stack trace.
		 */
		private void showReadError(String msg, Exception  e) {
			JOptionPane.showMessageDialog(TalnoVex.getFrame(), "Exception in SpeechExpand."+msg);
			e.printStackTrace();
		}

	 
}// ExpandTableLoader
