/*
 * Shows modal Swing dialogs over the application frame to ask for a file's password, returning it
 * as a String, or null when the user does not confirm. The label shows only the part of the path
 * after the last '/'. Both methods zero the char arrays they convert into the returned String.
 */
package talnovex.crypto;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import talnovex.TalnoVex;

public class PasswordDialog {

    public static String promptNewPassword(String filename, String oldPassword) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(new JLabel("File: '" + filename.substring(filename.lastIndexOf("/") + 1) + "'"));
        panel.add(new JLabel("Password"));
        // Both fields start with the old password, so confirming without typing keeps it.
        JPasswordField password = new JPasswordField(oldPassword);
        panel.add(password);
        panel.add(new JLabel("Reenter password:"));
        JPasswordField password2 = new JPasswordField(oldPassword);
        panel.add(password2);
        String title = "Enter password";
        // Shows the same panel again until the two fields match or the user cancels; typed text
        // stays in the fields between attempts and only the title changes.
        do {
            int returnCode = JOptionPane.showConfirmDialog(TalnoVex.getFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION);
            if (returnCode == JOptionPane.OK_OPTION) {
                char[] pass1 = password.getPassword();
                char[] pass2 = password2.getPassword();
                if (Arrays.equals(pass1, pass2)) {
                    String pass = new String(pass1);
                    // The arrays are equal here, so both have pass1.length entries.
                    for (int i = 0; i < pass1.length; i++) {
                        pass1[i] = 0;
                        pass2[i] = 0;
                    }
                    return pass;
                } else {
                    title = "Input was different: enter again";
                }
            } else {
                // Any result other than OK, including closing the window, gives null.
                return null;
            }
        } while (true);
    }

    public static String promptPassword(String filename) {
        String title = "Enter password";
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(new JLabel("File: '" + filename.substring(filename.lastIndexOf("/") + 1) + "'"));
        panel.add(new JLabel("Password"));
        final JPasswordField password = new JPasswordField();
        panel.add(password);
        int returnCode = JOptionPane.showConfirmDialog(TalnoVex.getFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION);
        if (returnCode == JOptionPane.OK_OPTION) {
            char[] pass = password.getPassword();
            String result = new String(pass);
            for (int i = 0; i < pass.length; i++) {
                pass[i] = 0;
            }
            return result;
        }
        return null;
    }
}
