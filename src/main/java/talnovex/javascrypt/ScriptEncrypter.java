package talnovex.javascrypt;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import talnovex.TalnoVex;

/**
 * Obfuscates a JavaScript text: every function and variable name that is not to be kept gets a
 * short new name, comments and surplus white space are removed, lines are broken at the maximum
 * line length and the watermark is put at the top.
 */
public class ScriptEncrypter {

	/**
	 * Codes stored in types, one per token, at the same index as the token.
	 */
	private static final int WORD = 0, STRING = 1, COMMENT = 2, SPACE = 3, NEWLINE = 4, OTHER = 5;

	/**
	 * Padded with spaces so that indexOf(" " + word + " ") matches whole words only; "in" is not
	 * found inside "instanceof".
	 */
	private static final String KEYWORDS = " break case catch class const continue debugger default delete do else export extends false finally for function if import in instanceof let new null return super switch this throw true try typeof undefined var void while with yield arguments ";

	private String script;
	private HashSet keptFunctions = new HashSet();
	private HashSet keptVariables = new HashSet();
	private String watermark = null;
	private int maxLineLength = 80;

	private String result = "";
	private StringBuffer log = new StringBuffer();
	private StringBuffer replacements = new StringBuffer();

	// the tokens of the script and their types
	private Vector tokens = new Vector();
	/**
	 * Always grows together with tokens, so index k of both refers to the same token.
	 */
	private Vector types = new Vector();

	public ScriptEncrypter(String script) {
		this.script = script;
	}

	/** the function names that keep their names */
	public void setFunctionNames(HashSet names) {
		keptFunctions = names;
	}

	/** the variable names that keep their names */
	public void setVariableNames(HashSet names) {
		keptVariables = names;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public String getResult() {
		return result;
	}

	public String getLog() {
		return log.toString();
	}

	public String getReplacements() {
		return replacements.toString();
	}

	/**
	 * Finds the names, lets the user choose the names to keep and the line length, then builds the
	 * result.
	 */
	public void encrypt() {
		tokenize();
		HashSet allFunctions = new HashSet();
		HashSet allVariables = new HashSet();
		findNames(allFunctions, allVariables);

		ReplacementCheckboxes checkboxes = new ReplacementCheckboxes(allVariables, allFunctions,
				keptVariables, keptFunctions, maxLineLength);
		// On Cancel the result is the script unchanged and no name is replaced.
		if (JOptionPane.showConfirmDialog(TalnoVex.getFrame(), checkboxes, "JavaScrypt",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			log.append("Cancelled, nothing replaced.\n");
			result = script;
			return;
		}
		maxLineLength = checkboxes.getMaxLineLength();

		HashSet kept = new HashSet(checkboxes.getSelectedFunctions());
		kept.addAll(checkboxes.getSelectedVariables());
		HashSet names = new HashSet(allFunctions);
		names.addAll(allVariables);
		// A name kept in either list is kept, even when it occurs both as function and as
		// variable.
		names.removeAll(kept);
		Hashtable newNames = createNewNames(names);

		result = buildResult(newNames);
		log.append("Functions found: ").append(allFunctions.size()).append("\n")
			.append("Variables found: ").append(allVariables.size()).append("\n")
			.append("Names kept: ").append(kept.size()).append("\n")
			.append("Names replaced: ").append(newNames.size()).append("\n")
			.append("Maximum line length: ").append(maxLineLength).append("\n")
			.append("Characters before: ").append(script.length()).append("\n")
			.append("Characters after: ").append(result.length()).append("\n");
	}

	// splits the script into words, strings, comments, white space, line breaks and other chars
	private void tokenize() {
		int n = script.length();
		int i = 0;
		while (i < n) {
			char c = script.charAt(i);
			int start = i;
			int type;
			// Identifier parts include digits, so numbers like 12 also become WORD tokens; isName
			// rejects those.
			if (Character.isJavaIdentifierPart(c)) {
				while (i < n && Character.isJavaIdentifierPart(script.charAt(i))) i++;
				type = WORD;
			} else if (c == '"' || c == '\'' || c == '`' || (c == '/' && startsRegex(i))) {
				i = skipQuoted(i, c);
				// flags of a regular expression belong to it
				while (c == '/' && i < n && Character.isLetter(script.charAt(i))) i++;
				type = STRING;
			} else if (script.startsWith("//", i)) {
				while (i < n && script.charAt(i) != '\n') i++;
				type = COMMENT;
			} else if (script.startsWith("/*", i)) {
				int end = script.indexOf("*/", i + 2);
				// An unclosed block comment runs to the end of the script.
				i = end < 0 ? n : end + 2;
				type = COMMENT;
			} else if (c == '\n' || c == '\r') {
				while (i < n && Character.isWhitespace(script.charAt(i))) i++;
				type = NEWLINE;
			} else if (Character.isWhitespace(c)) {
				while (i < n && Character.isWhitespace(script.charAt(i))
						&& script.charAt(i) != '\n' && script.charAt(i) != '\r') i++;
				type = SPACE;
			} else {
				i++;
				type = OTHER;
			}
			tokens.add(script.substring(start, i));
			types.add(Integer.valueOf(type));
		}
	}

	// a slash starts a regular expression where no value stands before it
	private boolean startsRegex(int pos) {
		// This test comes before the comment branches in tokenize, so comment starts are excluded
		// here.
		if (script.startsWith("//", pos) || script.startsWith("/*", pos)) return false;
		for (int k = tokens.size() - 1; k >= 0; k--) {
			int type = typeAt(k);
			if (type == SPACE || type == NEWLINE || type == COMMENT) continue;
			String token = (String) tokens.elementAt(k);
			// After a word a slash divides, as in a / b, except after return or typeof.
			if (type == WORD) return token.equals("return") || token.equals("typeof");
			// OTHER tokens are single chars; after ")" or "]" a slash divides, after "(" or "=" it
			// starts a regex.
			return type == OTHER && "(,=:[!&|?{};+-*%<>~^".indexOf(token) >= 0;
		}
		// A slash with nothing before it starts a regex.
		return true;
	}

	// returns the position after the closing quote, escaped quotes skipped
	private int skipQuoted(int pos, char quote) {
		int i = pos + 1;
		boolean inClass = false;
		while (i < script.length()) {
			char c = script.charAt(i);
			// A backslash skips the next char, so \" or \/ does not close.
			if (c == '\\') i++;
			else if (quote == '/' && c == '[') inClass = true;
			else if (quote == '/' && c == ']') inClass = false;
			else if (c == quote && !inClass) return i + 1;
			i++;
		}
		// An unclosed string or regex runs to the end of the script.
		return script.length();
	}

	private int typeAt(int k) {
		return ((Integer) types.elementAt(k)).intValue();
	}

	// the index of the next token that is no white space or comment, or -1
	private int nextCode(int k) {
		for (k++; k < tokens.size(); k++) {
			int type = typeAt(k);
			if (type != SPACE && type != NEWLINE && type != COMMENT) return k;
		}
		return -1;
	}

	private boolean isName(int k) {
		if (k < 0 || typeAt(k) != WORD) return false;
		String token = (String) tokens.elementAt(k);
		return !Character.isDigit(token.charAt(0)) && KEYWORDS.indexOf(" " + token + " ") < 0;
	}

	/**
	 * A function name follows "function"; its parameters, the names declared by var, let and
	 * const and the names after a comma in such a declaration are variables.
	 */
	private void findNames(HashSet functions, HashSet variables) {
		boolean inDeclaration = false;
		int depth = 0;
		for (int k = nextCode(-1); k >= 0; k = nextCode(k)) {
			String token = (String) tokens.elementAt(k);
			int next = nextCode(k);
			if (token.equals("function")) {
				if (isName(next)) {
					functions.add(tokens.elementAt(next));
					next = nextCode(next);
				}
				// the parameter list
				if (next >= 0 && tokens.elementAt(next).equals("(")) {
					// Every name up to the first ")" counts as a parameter.
					for (int p = nextCode(next); p >= 0 && !tokens.elementAt(p).equals(")"); p = nextCode(p)) {
						if (isName(p)) variables.add(tokens.elementAt(p));
					}
				}
			} else if (token.equals("var") || token.equals("let") || token.equals("const")) {
				if (isName(next)) variables.add(tokens.elementAt(next));
				inDeclaration = true;
				// depth counts brackets, so commas inside f(a, b) or [1, 2] are not declaration
				// commas.
				depth = 0;
			} else if (inDeclaration) {
				if ("([{".indexOf(token) >= 0) depth++;
				else if (")]}".indexOf(token) >= 0) depth--;
				// A closing bracket at depth 0 ends the declaration, as in for (var a in b).
				if (depth < 0 || token.equals(";")) inDeclaration = false;
				else if (depth == 0 && token.equals(",") && isName(next)) variables.add(tokens.elementAt(next));
			}
		}
	}

	// gives each name a short new name that does not yet stand in the script
	private Hashtable createNewNames(HashSet names) {
		HashSet used = new HashSet();
		for (int k = 0; k < tokens.size(); k++) {
			if (typeAt(k) == WORD) used.add(tokens.elementAt(k));
		}
		String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Hashtable newNames = new Hashtable();
		int counter = 0;
		Vector sorted = new Vector(names);
		// Sorting makes the new names independent of the HashSet order.
		java.util.Collections.sort(sorted);
		for (int i = 0; i < sorted.size(); i++) {
			String newName;
			do {
				newName = "";
				// Counts in bijective base 52: 0 gives a, 51 gives Z, 52 gives aa, 104 gives ba.
				int c = counter++;
				do {
					newName = letters.charAt(c % letters.length()) + newName;
					c = c / letters.length() - 1;
				} while (c >= 0);
			} while (used.contains(newName) || KEYWORDS.indexOf(" " + newName + " ") >= 0);
			newNames.put(sorted.elementAt(i), newName);
			replacements.append(sorted.elementAt(i)).append(" -> ").append(newName).append("\n");
		}
		return newNames;
	}

	/**
	 * Comments are dropped, a space is kept only between two words (and in "+ +", "- -"), a line
	 * break only where the line does not end with ';', '{' or ','; a line is broken after one of
	 * these at the maximum line length. A name after a dot is a property and keeps its name.
	 */
	private String buildResult(Hashtable newNames) {
		StringBuffer out = new StringBuffer();
		if (watermark != null) out.append("/* ").append(watermark).append(" */\n");
		// The watermark line does not count towards the first line's length.
		int lineStart = out.length();
		String last = "";
		// Starting as NEWLINE keeps a leading line break from being written.
		int lastType = NEWLINE;
		boolean pendingSpace = false, pendingNewline = false;
		for (int k = 0; k < tokens.size(); k++) {
			int type = typeAt(k);
			String token = (String) tokens.elementAt(k);
			if (type == COMMENT || type == SPACE) {
				pendingSpace = true;
				continue;
			}
			if (type == NEWLINE) {
				pendingNewline = true;
				continue;
			}
			// After a dot the word is a property and keeps its name, as in obj.beta.
			if (type == WORD && newNames.containsKey(token) && !last.equals(".")) {
				token = (String) newNames.get(token);
			}
			boolean safeBreak = lastType == OTHER && ";{,".indexOf(last) >= 0;
			// && binds before ||. Example: with 80 allowed, 78 chars on the line and "abc" after a
			// ",", 78 + 3 > 80 breaks the line.
			if (pendingNewline && !safeBreak && lastType != NEWLINE
					|| safeBreak && out.length() - lineStart + token.length() > maxLineLength) {
				out.append('\n');
				lineStart = out.length();
			} else if ((pendingSpace || pendingNewline) && (lastType == WORD && type == WORD
					|| "+-".indexOf(token) >= 0 && token.equals(last))) {
				out.append(' ');
			}
			out.append(token);
			last = token;
			lastType = type;
			pendingSpace = pendingNewline = false;
		}
		return out.toString();
	}
}
