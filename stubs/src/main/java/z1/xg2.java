// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the archive parser.
package z1;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.parser.VPackage;

import java.io.File;

public class xg2 {

    public static VPackage r(File apk) {
        VPackage pkg = new VPackage();
        pkg.r = a(apk.getPath(), 0).versionCode;
        return pkg;
    }

    /** The device's reading of an archive, its paths set so label and icon load; null if unreadable. */
    public static PackageInfo a(String path, int flags) {
        PackageInfo info = VirtualCore.h().l().getPackageManager().getPackageArchiveInfo(path, flags);
        if (info != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
        }
        return info;
    }
}
