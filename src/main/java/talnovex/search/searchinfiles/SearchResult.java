package talnovex.search.searchinfiles;

public class SearchResult implements Comparable {

    private String name;
    private int index;
    private String path;

    private String displayText;

    public SearchResult (String name, int index, String path) {
        this.name = name;
        this.index = index;
        this.path = path;
        this.displayText = null;
    }

    public String getName() { return name; }
    public int getIndex() { return index; }
    public String getPath() { return path; }

    public String getDisplayText() { return displayText; }

    public void setDisplayText(String d) { displayText = d; }

    /**
     * Results with display text sort before those without; texts compare case-insensitively, so
     * "abc" and "ABC" count as equal, and two results without text are equal.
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
