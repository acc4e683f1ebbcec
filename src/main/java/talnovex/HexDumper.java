/*
 * Formats a string as a hex dump with eight characters per row. Each character is printed as at
 * least two hex digits, followed by the row's characters 32 to 126 as text, with every other
 * character shown as '.'.
 */
package talnovex;



public class HexDumper {

	public String toHexDump (String data) {

        StringBuffer sb = new StringBuffer();
        StringBuffer text = new StringBuffer();
		int l = data.length();
 
		int i;
        for (i = 0; i < l; i++) {
			int c = data.charAt (i);
			if (c < 0) {
				c = c + 0x100;
			}
			String s = Integer.toHexString(c);
			
			if (s.length()==1) {
				s = "0" + s;
			}			
			sb.append(s);
			
			if (c > 31 && c < 127) {
                text.append (data.charAt (i));
            } else {
                text.append (".");
            }
			
            // Each full row ends with two spaces and its text; every other character is followed
            // by one space.
            if ((i + 1) % 8 == 0) {
                sb.append ("  " + text.toString() + "\n");
                text = new StringBuffer();
			} else {
				sb.append(" ");
			}
		}

        // pad the last, incomplete row so the text column lines up
        if (i % 8 != 0) {
            for (int j = 0; j < 8 - i % 8; j++) {
                sb.append ("   ");
            }
            sb.append (" " + text + "\n");
		}
		
		return sb.toString();
	}
}
