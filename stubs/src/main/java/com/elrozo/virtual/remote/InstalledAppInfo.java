// Stands in for the virtual engine's record of an installed app (com.elrozo.virtual, not rebuilt
// here).
package com.elrozo.virtual.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;

import z1.xg2;

public class InstalledAppInfo {

    /** Package name. */
    public String a;
    /** Install mode: 1 when installed for the box alone, else 0. */
    public int b;
    /** Download channel (the install's source name). */
    public String e;
    /** Tab it shows in: the install's origin, -1 when none was given. */
    public int f;
    /** Also installed on the device when it was installed in the box. */
    public boolean g;
    /** Version code. */
    public int h;
    /** The engine's copy of the archive. */
    public String path;

    public String a() {
        return path;
    }

    public ApplicationInfo c(int userId) {
        PackageInfo info = xg2.a(path, 0);
        return info == null ? null : info.applicationInfo;
    }

    /** Ids of the users holding the app, ascending; read anew on each call. */
    public int[] d() {
        return VirtualCore.h().y(a);
    }
}
