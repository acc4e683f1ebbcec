package talnovex.search.searchinfiles;

public class SearchResult implements Comparable {

    private String path;
    private int lineNumber;
    private String line;

    private String groupMatch;

    public SearchResult (String path, int lineNumber, String line) {
        this.path = path;
        this.lineNumber = lineNumber;
        this.line = line;
        this.groupMatch = null;
    }

    public String getPath() { return path; }
    public int getLineNumber() { return lineNumber; }
    public String getLine() { return line; }

    public String getGroupMatch() { return groupMatch; }

    public void setGroupMatch(String d) { groupMatch = d; }

    /**
     * Results with display text sort before those without; texts compare case-insensitively, so
     * "abc" and "ABC" count as equal, and two results without text are equal.
     */
    public int compareTo(Object obj) {
        SearchResult compared = (SearchResult) obj;
        if (groupMatch==null && compared.getGroupMatch()!=null) return 1;
        if (groupMatch!=null && compared.getGroupMatch()==null) return -1;
        if (groupMatch!=null && compared.getGroupMatch()!=null)
            return groupMatch.toLowerCase().compareTo(compared.getGroupMatch().toLowerCase());
        return 0;
    }
}
