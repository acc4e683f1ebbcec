/*
 * Wraps a byte array as the single entry of an in-memory ZIP archive and unwraps it again. The
 * entry name is static state shared by both methods: decompress stores the name it finds, so a
 * later compress writes its entry under that name.
 */
package talnovex.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipCodec {

    private static String entryName = "$";

    public static void setEntryName(String name) {
        entryName = name;
    }

    public static String getEntryName() {
        return entryName;
    }

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        ZipEntry entry;
        try {
            entry = new ZipEntry(entryName);
            entry.setSize(data.length);
            zos.putNextEntry(entry);
            zos.write(data);
            zos.closeEntry();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ZipInputStream zis = new ZipInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int size = 512;
        byte[] buf = new byte[size];
        try {
            // Only the first entry is read, since read returns -1 at the end of it. If the archive
            // has no entry, getNextEntry returns null and the resulting exception makes the method
            // return null.
            entryName = zis.getNextEntry().getName();
            int bytesRead = 0;
            while ((bytesRead = zis.read(buf, 0, size)) >= 0) {
                baos.write(buf, 0, bytesRead);
            }
            zis.close();
            baos.close();
        } catch (Exception e) {
            return null;
        }
        return baos.toByteArray();
    }
}
