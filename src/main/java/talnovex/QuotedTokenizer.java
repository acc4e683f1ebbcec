package talnovex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

// =========================================================================
/**
 * tokenizer similar to java.util.StringTokenizer that keeps quoted strings
 * together, based on java.io.StreamTokenizer
 */
public class QuotedTokenizer {
	int tokenType = Integer.MIN_VALUE;
	String currentToken;
	java.io.Reader reader;
	java.io.StreamTokenizer tokenizer;
	String input;
	
	/** default-ctor.
	 * @param input String to be parsed*/
	public QuotedTokenizer( String input ) {
		super();
		this.input = input;
		reset();
	}

	/** starts processing from beginning again*/
	public void reset() {
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));
		tokenizer = new java.io.StreamTokenizer( reader );
		
		tokenizer.resetSyntax();
		tokenizer.whitespaceChars('\u0000', '\u0020');
		tokenizer.wordChars('\u0021', '\u0021');
		tokenizer.quoteChar('"');
		tokenizer.wordChars('\u0023', '\u00ff');
		currentToken = null;
	}
	
	/** @return boolean if there are more tokens*/
	public boolean hasMoreTokens(){
	    if( currentToken != null )
	        return true;
		try {
			tokenType = tokenizer.nextToken();
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		if (tokenType == java.io.StreamTokenizer.TT_EOF) {
			try {
				reader.close(); /* close the input */
			} catch(IOException ex) {
			}
			return false;
		} else {
			if (tokenType == java.io.StreamTokenizer.TT_WORD || tokenType == '"') {
				currentToken = tokenizer.sval;
			} else {
				JOptionPane.showMessageDialog( TalnoVex.getFrame(),
					"ERROR: MyStringTokenizer.hasMoreTokens()"+
					"ttype = "+tokenType+"\n"+
					"token = "+currentToken+"\n"+
					"streamTokenizer.sval = "+tokenizer.sval+"\n"
				);
				currentToken = "!ERROR!";
			}
		}
		return true;
	}

	/** @return next token*/
	public String nextToken(){
	    if (currentToken == null)
	        hasMoreTokens();
	    String s = currentToken;
	    currentToken = null;
	    return s;
	}

	/** counts the tokens
	 * @return int token-amount*/
	public int countTokens(){
		int counter = 0;
		while(hasMoreTokens()){
			nextToken();
			counter++;
		}
		reset();
		return counter;
	}
}
