package talnovex.highlight;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Representation of a language definition. 
 * Holds the definition, style-table, pattern for one lanuage.
 */
public class SyntaxDefinition {

	/** true if the case in the language is not relevant*/
	private boolean caseInsensitive = false;

	/** hashtable of (String, SimpleAttributeSet)*/
	private Hashtable styles;

	/** Vector of regex-words */
	private Vector regexWords;

	/** Vector of regular expressions, prepended to the comment patterns */
	private Vector words;

	/** Regular expression for words */
	private String regExpr;

	/** 
	 * String for start of comment, e.g. C-like comment start "/*"
	 */
	private String commentStart = null;

	/** String for end of comment */
	private String commentEnd = null;

	private SimpleAttributeSet style;

	/** pattern of the normal keywords**/
	private Pattern keywordPattern;

	/** pattern that captures the start of a comment pattern */
	private Pattern pCommentStart;

	/** pattern that captures the end of a comment pattern */
	private Pattern pCommentEnd;

	/*------METHODS: Set-Methods-------- */

	public void setCaseInsensitive(boolean b) {
		caseInsensitive = b;
	}

	public void setStyle(SimpleAttributeSet style) {
		this.style = style;
	}

	public void setStyles(Hashtable styles) {
		this.styles = styles;
	}

	public void setRegexWords(Vector r) {
		regexWords = r;
	}

	public void setWords(Vector w) {
		words = w;
	}

	public void setRegExpr(String r) {
		regExpr = r;
	}

	public void setCommentDelimiters(String start, String end) {
		this.commentStart = start;
		this.commentEnd = end;
	}

	/*------METHODS: Get-Methods-------- */

	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}

	public SimpleAttributeSet getStyle() {
		return style;
	}

	public Hashtable getStyles() {
		return styles;
	}

	public Vector getRegexWords() {
		return regexWords;
	}

	public Vector getWords() {
		return words;
	}

	public String getRegExpr() {
		return regExpr;
	}

	public String getCommentStart() {
		return commentStart;
	}

	public String getCommentEnd() {
		return commentEnd;
	}

	public Pattern getKeywordPattern() {
		return keywordPattern;
	}

	public Pattern getCommentStartPattern() {
		return pCommentStart;
	}

	public Pattern getCommentEndPattern() {
		return pCommentEnd;
	}

	/** compiles all the regex-pattern into Pattern-objects */
	public void compilePatterns() {
		// make the comment color differ from the colors of all other styles
		if (commentStart != null) {
			// Requires a style keyed by the comment start; its foreground is changed in place.
			SimpleAttributeSet as = (SimpleAttributeSet) styles
			        .get(commentStart);
			Color c = StyleConstants.getForeground(as);

			boolean b;
			do {
				b = false;

				for (Enumeration e = styles.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();

					if (!key.equals(commentStart)) {
						Color cc = StyleConstants
						        .getForeground((SimpleAttributeSet) styles
						                .get(key));
						int red = cc.getRed();
						int green = cc.getGreen();
						int blue = cc.getBlue();

						// A clash with any other style's color nudges the comment color by one
						// step, green first, then blue, and the scan repeats until a full pass
						// finds no clash.
						if ((c.getRed() == red) && (c.getGreen() == green)
						        && (c.getBlue() == blue)) {
							// E.g. a clash at (0, 255, 0) moves to (0, 255, 1) because green is
							// already at 255.
							if (green < 255) {
								green++;
							} else if (blue < 255) {
								blue++;
							} else if (green > 0) {
								green--;
							} else if (blue > 0) {
								blue--;
							}

							cc = new Color(red, green, blue);
							c = cc;
							StyleConstants.setForeground(as, cc);
							b = true;
						}
					}
				}
			} while (b);
		}

		// words->Pattern
		keywordPattern = Pattern.compile(getRegExpr());

		// comment-start->Pattern
		String s = "";
		// Every word regex becomes an alternative ahead of the comment tokens, e.g. words [a, b]
		// give "a|b|/\*".
		for (Enumeration e = words.elements(); e.hasMoreElements();) {
			s = new StringBuffer(String.valueOf(s)).append((String) e
			        .nextElement()).append("|").toString();
		}

		if ("/*".equals(commentStart)) {
			pCommentStart = Pattern.compile(new StringBuffer(String.valueOf(s))
			        .append("/\\*").toString());
		} else if ("<!--".equals(commentStart)) {
			pCommentStart = Pattern.compile(new StringBuffer(String.valueOf(s))
			        .append("<!--").toString());
		}

		if ("*/".equals(commentEnd)) {
			// The end pattern also matches the comment start.
			pCommentEnd = Pattern.compile(new StringBuffer(String.valueOf(s))
			        .append("/\\*|\\*/").toString());
		} else if ("-->".equals(commentEnd)) {
			pCommentEnd = Pattern.compile(new StringBuffer(String.valueOf(s))
			        .append("<!--|-->").toString());
		}
	}

	/** for debugging purposes */
	public void dumpConfig() {
		String s;

		s = "\nWORDS:\n";
		for (Enumeration e = styles.elements(); e.hasMoreElements();) {
			Object key = e.nextElement();
			s = new StringBuffer(String.valueOf(s)).append(" ").append(key)
			        .toString();
		}
		s = new StringBuffer(String.valueOf(s)).append("\nREGEXPR-WORDS:\n")
		        .toString();
		for (Enumeration e = regexWords.elements(); e.hasMoreElements();) {
			Object key = e.nextElement();
			s = new StringBuffer(String.valueOf(s)).append(" ").append(key)
			        .toString();
		}
		s = new StringBuffer(String.valueOf(s)).append("\nREGEXPR:\n")
		        .toString();
		for (Enumeration e = words.elements(); e.hasMoreElements();) {
			Object key = e.nextElement();
			s = new StringBuffer(String.valueOf(s)).append(" ").append(key)
			        .toString();
		}
		s = new StringBuffer(String.valueOf(s)).append("\nREG-EXPR:\n").append(
		        regExpr).toString();
		System.out.println(s);
	}
}
