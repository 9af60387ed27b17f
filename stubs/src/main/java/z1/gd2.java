// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// split-archive and obb folders.
package z1;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class gd2 {

    /** Unpacks the apk files of an apks/xapk archive into a folder beside it; its path, or null. */
    public static String b(String path) {
        File dir = new File(path.substring(0, path.lastIndexOf('.')));
        dir.mkdirs();
        try (ZipFile zip = new ZipFile(path)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = new File(entry.getName()).getName();
                if (!entry.isDirectory() && name.endsWith(".apk")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        xc2.B(in, new File(dir, name));
                    }
                }
            }
            return dir.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String c() {
        File dir = new File(VirtualCore.h().l().getFilesDir(), "obb");
        dir.mkdirs();
        return dir.getPath();
    }
}
