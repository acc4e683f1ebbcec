/*
 * Collects indented, timed trace lines in a static buffer: each logged line is padded to 40
 * columns, and the next log call ends it with the milliseconds between the two. begin and end
 * bracket a run and add its total. indent, outdent, suspend and resume control what gets written,
 * and nothing is recorded until enable() is called.
 */
package talnovex.trace;

/**
 * Static, process-wide tracer: log lines accumulate in one buffer and are only printed by flush(),
 * except when autoFlush is set, which flushes after every line.
 */
public class Trace {

  public static boolean   autoFlush  = false;
  /**
   * Lines logged deeper than this indent level are dropped.
   */
  public static int       maxDepth   = Integer.MAX_VALUE;

  private static long     startTime  = 0;
  private static long     endTime    = 0;
  private static boolean  firstLine  = true;

  private static final String padding = "                                        ";

  private static boolean  active     = false;
  /**
   * Counts nested suspend calls; logging resumes only once every suspend has a matching resume.
   */
  private static int      suspendDepth = 0;

  private static long           lastTime = 0;
  private static final int      indentStep = 2;

  private static StringBuffer   buffer = new StringBuffer();
  private static int            indent = 0;

  public static final void begin(String msg) {
    startTime = System.currentTimeMillis();
    log(msg);
  }

  public static final void end(String msg) {
    log(msg);
    endTime = System.currentTimeMillis();
    long sum = (endTime - startTime);
    // The SUM line is appended even when tracing is off or suspended; it reaches stdout only
    // through flush, which needs tracing enabled.
    buffer.append("\n\nSUM: " + sum + " ms\n");
  }

  public static final void log(String msg) {

    if (!active) return;
    if (suspendDepth > 0) return;
    if (indent > maxDepth) return;

    long time = System.currentTimeMillis();

    // The gap since the previous line is written here, right-aligned in 7 columns, to end that
    // line; e.g. lines at 0 and 15 ms put '     15' after the first. firstLine is never reset, so
    // only the first line of the process lacks a gap.
    if (!firstLine) {
      long diffTime = time - lastTime;

      String msDif = String.valueOf(diffTime);
      int len = msDif.length();
      if (len < 7) buffer.append(padding.substring(0, 7-len));
      buffer.append(msDif + "\n");
    } else {
      firstLine = false;
    }

    // indent must stay between 0 and 20, since the two spaces per level are cut from the 40-space
    // padding.
    buffer.append(padding.substring(0, indent*indentStep));
    buffer.append(msg);
    int len = msg.length();
    if (len < 40) buffer.append(padding.substring(0, 40 - len));

    if (Trace.autoFlush) Trace.flush();

    lastTime = time;
  }

  public static final void indent() {
    indent++;
  }

  public static final void outdent() {
    indent--;
  }

  // displays output on stdout and clears the buffer
  public static final String flush() {
    if (!active) return null;
    String bufferString = buffer.toString();
    System.out.print(bufferString);
    int capacity = buffer.capacity();
    // Deleting up to the capacity empties the buffer, as StringBuffer.delete caps the end at the
    // current length.
    buffer.delete(0, capacity);
    return bufferString;
  }

  public static final void enable() {
    active = true;
  }

  public static final boolean isEnabled() {
    return active;
  }

  public static final void suspend() {
    suspendDepth++;
  }

  public static final void resume() {
    suspendDepth--;
  }


}
