/*
 * Carries one device app's icon, label, APK paths and package name for import into the box; the
 * constructor sets only these five, and the other public fields keep their defaults.
 */
package support;

import android.graphics.drawable.Drawable;

/**
 * A device app offered for import into the box.
 */
public class AppData {

    public Drawable icon;
    public String name;
    public String path;
    public String[] splitPaths;
    public String packageName;
    public boolean needData;
    public String installPath;
    public int targetSdkVersion;
    public String[] requestedPermissions;
    public int priority;

    public AppData(Drawable icon, String name, String path, String[] splitPaths, String packageName) {
        this.icon = icon;
        this.name = name;
        this.path = path;
        this.splitPaths = splitPaths;
        this.packageName = packageName;
    }

    /**
     * True only when at least one split path exists; a null array and an empty array both count as
     * a single-APK app.
     */
    public boolean isSplitApk() {
        return splitPaths != null && splitPaths.length > 0;
    }

    public String getPath() {
        return path;
    }
}
