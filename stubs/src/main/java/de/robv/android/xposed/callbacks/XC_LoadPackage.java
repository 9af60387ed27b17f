// Stand-in for the Xposed API's XC_LoadPackage: only its LoadPackageParam, the loaded package's
// name and class loader.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
