/*
 * Holds one special regular expression, unchanged after construction: key and description form its
 * label, and resolveSearchString in SearchOptions swaps that label for the pattern.
 */
package talnovex.search.searchinfiles;

/**
Objectified entries of the Regular Expression file 'regex/regex.txt'
*/

public class RegexEntry {

    private String key;
    private String description;
    private String pattern;

    public RegexEntry(String key, String description, String pattern) {
        this.key = key;
        this.description = description;
        this.pattern = pattern;
    }

    public String getKey() { return(key); }
    public String getDescription() { return(description); }
    public String getPattern() { return(pattern); }


}
