// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// file helpers.
package z1;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class xc2 {

    public static void B(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            in.transferTo(os);
        }
    }

    public static void e(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean k(String path) {
        return new File(path).delete();
    }

    public static boolean n(String path) {
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    public static boolean o(String path) {
        return path != null && path.toLowerCase().endsWith(".apks");
    }

    public static boolean t(String path) {
        return path != null && path.toLowerCase().endsWith(".xapk");
    }
}
