// Stand-in for the Xposed API's IXposedHookLoadPackage: the entry a module names in
// assets/xposed_init; the host calls it once a package is loaded.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
