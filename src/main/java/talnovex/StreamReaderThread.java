/*
 * Copies a character stream into a shared StringBuffer on its own thread until end of stream, and
 * appends a read-error note if reading fails. length and tailText expose the output read so far.
 */
package talnovex;

import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReaderThread extends Thread {
  private StringBuffer output;
  private InputStreamReader reader;

  public StreamReaderThread(InputStream inputStream, StringBuffer output) {
    this.output = output;
    reader = new InputStreamReader(inputStream);      
  }

  public void run() {
    try {
      int c;
      while (-1 != (c = reader.read())) {
        output.append((char) c);
      }
    } catch  (Exception e) {
      output.append("\nRead error:" + e.getMessage());      
    }
  }

  public int length() {
    return output.length();
  }
 
  // returns the last characters read, with line breaks shown as '@'
  public String tailText(int len) {
    int end = length();
    // With len 5 on "ab\ncdef" this gives "@cdef"; a len beyond the length returns everything.
    String tail = output.substring(end-Math.min(len,end), end);      
    return tail.replace('\n', '@');
  }

}
