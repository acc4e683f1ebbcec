/*
 * Loads icons and images from the class path, resolving names relative to this class through
 * Class.getResource, so a plain name is looked up in the talnovex/resources package and a name
 * with a leading slash from the class-path root. The class object is looked up once and cached in
 * callerClass. loadImage uses the toolkit stored by setToolkit, which must have run first because
 * the toolkit starts null.
 */
package talnovex.resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class ResourceLoader {

  private static Toolkit toolkit = null;

  static Class callerClass = null;

  public static ImageIcon loadIcon(String file) {


    Class cls = callerClass;

    if (cls==null)
    try {
      cls = callerClass = Class.forName("talnovex.resources.ResourceLoader");
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

    URL url = cls.getResource(file);

    if (url != null) {
      return new ImageIcon(url);
    } else {
      System.err.println("Couldn't find file: " + file);
      // A missing icon logs its name to stderr and yields null rather than throwing.
      return null;
    }
  }

  public static void setToolkit(JFrame frame) {
    toolkit = frame.getToolkit();
  }

  public static Image loadImage(String file) {
    Class cls = callerClass;
    if (cls==null)
    try {
      cls = callerClass = Class.forName("talnovex.resources.ResourceLoader");
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

    URL url = cls.getResource(file);
    return toolkit.createImage(url);
  }

}
