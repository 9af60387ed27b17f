// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the box's activity manager. The stand-in runs the apps in the host's own process.
package z1;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Process;

import com.elrozo.virtual.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class la2 {

    private static final la2 INSTANCE = new la2();
    /** Running apps and the users they run for, in launch order. */
    private final Map<String, Set<Integer>> running = new LinkedHashMap<>();
    /** The app last brought to the front, and the user it runs for. */
    public String current;
    private int currentUser;

    public static la2 m() {
        return INSTANCE;
    }

    /** A provider of an app in the box, run from the class its manifest names; null if none. */
    public IInterface b(int userId, ProviderInfo info) {
        try {
            return (IInterface) Class.forName(info.name).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    public boolean R(int userId, String packageName, Bundle options) {
        if (!VirtualCore.h().X(userId, packageName)) {
            return false;
        }
        running.computeIfAbsent(packageName, p -> new TreeSet<>()).add(userId);
        current = packageName;
        currentUser = userId;
        return true;
    }

    /** Starts an app at a scheme given in the bundle. */
    public boolean U(int userId, String packageName, Bundle bundle, Bundle options) {
        return R(userId, packageName, options);
    }

    public void Q(int userId, String packageName) {
        R(userId, packageName, null);
    }

    /** Starts the app an intent names (package or component): 0, or -1 when the user lacks it. */
    public int j0(Intent intent, int userId) {
        ComponentName component = intent.getComponent();
        String pkg = component != null ? component.getPackageName() : intent.getPackage();
        return pkg != null && R(userId, pkg, null) ? 0 : -1;
    }

    /** Finishes an app's activities for a user: it leaves the front. */
    public void l(String packageName, int userId) {
        if (packageName.equals(current) && userId == currentUser) {
            current = null;
        }
    }

    public boolean L(String packageName, int userId, boolean clearIfNotRun) {
        Set<Integer> users = running.get(packageName);
        boolean run = users != null && users.contains(userId);
        if (!run && clearIfNotRun) {
            l(packageName, userId);
        }
        return run;
    }

    /** A process running apps of the box. */
    public boolean J(int pid) {
        return pid == Process.myPid() && !running.isEmpty();
    }

    public List<String> v(int pid) {
        return J(pid) ? new ArrayList<>(running.keySet()) : new ArrayList<>();
    }

    /** Stops an app for all users. */
    public void stop(String packageName) {
        running.remove(packageName);
        l(packageName, currentUser);
    }
}
