/*
 * Holds one match as file path, line number and line text, plus an optional display text that is
 * set later and decides the sort order.
 */
package talnovex.search.searchinfiles;

public class SearchResult implements Comparable {

    private String path;
    private int lineNumber;
    private String line;

    private String displayText;

    public SearchResult (String path, int lineNumber, String line) {
        this.path = path;
        this.lineNumber = lineNumber;
        this.line = line;
        this.displayText = null;
    }

    public String getPath() { return path; }
    public int getLineNumber() { return lineNumber; }
    public String getLine() { return line; }

    public String getDisplayText() { return displayText; }

    public void setDisplayText(String d) { displayText = d; }

    /**
     * Results with display text sort before those without, and two texts compare
     * case-insensitively; two results without text are equal. Example: 'b' against 'A' compares
     * 'b' with 'a', giving a positive value, so 'A' comes first.
     */
    public int compareTo(Object obj) {
        SearchResult compared = (SearchResult) obj;
        if (displayText==null && compared.getDisplayText()!=null) return 1;
        if (displayText!=null && compared.getDisplayText()==null) return -1;
        if (displayText!=null && compared.getDisplayText()!=null)
            return displayText.toLowerCase().compareTo(compared.getDisplayText().toLowerCase());
        return 0;
    }
}
