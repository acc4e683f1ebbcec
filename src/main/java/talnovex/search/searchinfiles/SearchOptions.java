package talnovex.search.searchinfiles;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stores a list of the latest parameters used for searching in files
 */

public class SearchOptions {

    /**
     * Every history keeps its newest entry at index 0 and holds at most 10 entries.
     */
    private Vector directoryHistory = new Vector();
    private Vector suffixHistory = new Vector();
    private Vector searchStringHistory = new Vector();
    boolean recursive = true;
    boolean pathSearch = true;
    boolean regexEnabled = false;
    Vector regexSpecials = new Vector();

    // setter
    public void setRegexSpecials(Vector regexSpecials) { this.regexSpecials = regexSpecials; }

    // getter
    public Vector getDirectoryHistory() { return directoryHistory; }
    public Vector getSuffixHistory() { return suffixHistory; }
    public Vector getSearchStringHistory() { return searchStringHistory; }
    public boolean isRecursive() { return recursive; }
    public boolean isPathSearch() { return pathSearch; }
    public boolean isRegexEnabled() { return regexEnabled; }
    public Vector getRegexSpecials() { return regexSpecials; }

    public String getDirectory() {
        // An empty history falls back to the current working directory, unnormalised, so the path
        // ends in ".".
        if (directoryHistory.size()==0) return (new File(".")).getAbsolutePath();
        return (String)directoryHistory.elementAt(0);
    }
    public String getDefaultSuffix() {
        if (suffixHistory.size()==0) return "RTF";
        return (String)suffixHistory.elementAt(0);
    }
    /**
     * Works both ways: a stored "key-description" label yields the pattern, and a stored pattern
     * yields its label. The first matching entry wins. An empty history gives "TalnoVex".
     */
    public String resolveSearchString() {
        // resolve regular expression if possible:
        if (searchStringHistory.size()==0) return "TalnoVex";

        String text = (String)searchStringHistory.elementAt(0);
        Enumeration elems = regexSpecials.elements();
        while (elems.hasMoreElements()) {
            RegexEntry entry = (RegexEntry) elems.nextElement();
            String key = entry.getKey() + "-" + entry.getDescription();
            if (key.equals(text))
                return entry.getPattern();
            if (entry.getPattern().equals(text))
                return key;
        }
        return text;
    }

    public boolean isRecursiveEnabled() { return recursive; }

    public boolean isRegexSearch() { return regexEnabled;
    }

    public void setRecursive(boolean recursive) { this.recursive = recursive; }
    public void setPathSearch(boolean pathSearch) { this.pathSearch = pathSearch; }
    public void setRegexEnabled(boolean regexEnabled) { this.regexEnabled = regexEnabled; }

    /**
     * With path search, a non-directory entry is cut at its last '/' or '\', e.g. "C:/docs/a.rtf"
     * gives "C:/docs". With no separator the result is "".
     */
    public String getSearchDirectory() {
        // first: Path or directory?
        String directory = getDirectory(); // returns the Directory or File to open
        if (pathSearch && !(new File(directory)).isDirectory()) {
            // Path-search....
            int i = directory.lastIndexOf("/");
            int j = directory.lastIndexOf("\\");
            if (j>i) i=j;
            if (i==-1) return "";
            return directory.substring(0,i); // returns directory
        } else return directory;
    }
    /**
     * Filters only when path search is on. The suffix is split on whitespace, so "rtf txt" accepts
     * "a.TXT"; a blank suffix accepts everything.
     */
    public boolean matchesSuffix(String name) {
        if (!pathSearch) return true;
        // check against allowed Extensions:
        StringTokenizer st = new StringTokenizer(getDefaultSuffix().toUpperCase());
        if (!st.hasMoreTokens()) return true;
        while (st.hasMoreTokens()) {
            String suffix = st.nextToken();
            if (name.toUpperCase().endsWith("."+suffix)) return true;
        }
        return false;
    }

    // History ComboBox
    public void rememberSearch(String directory, String suffix, String searchString, boolean moveToFront) {
        addToHistory(directoryHistory,directory,moveToFront);
        addToHistory(suffixHistory,suffix.toUpperCase(),moveToFront);
        // Search-String could be save a few ASCII-Chars,
        // but not several thousands:
        if (searchString.length()>100)
            searchString = searchString.substring(0,100);
        addToHistory(searchStringHistory,searchString,moveToFront);
    }

    /**
     * A new entry goes to the front. An existing one moves to the front only when moveToFront is
     * set. Each call adds at most one element, so removing index 10 keeps the size at 10.
     */
    private void addToHistory(Vector history, String entry, boolean moveToFront) {
        // newest entry first, at most max entries kept
        int max = 10;
        if (!history.contains(entry))
            history.add(0,entry);
        else if (moveToFront)
            history.add(0,history.remove(history.indexOf(entry)));
        if (history.size()>max) history.remove(max);
    }
}
