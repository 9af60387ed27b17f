/*
 * Wraps a DataLoaderParamsParcel that holds a loader type, a component's package and class names,
 * and an argument string, and reads those fields back out. The static factories fix the type to
 * incremental or streaming. The parcel is held rather than copied, so getData hands out the same
 * mutable object that every getter reads.
 */
package android.content.pm;

import android.content.ComponentName;

public class DataLoaderParams {
    public final DataLoaderParamsParcel mData;

    public DataLoaderParams(int type, ComponentName componentName, String arguments) {
        DataLoaderParamsParcel data = new DataLoaderParamsParcel();
        data.type = type;
        data.packageName = componentName.getPackageName();
        data.className = componentName.getClassName();
        data.arguments = arguments;
        mData = data;
    }

    public DataLoaderParams(DataLoaderParamsParcel data) {
        // Adopts the given parcel as it is, so later changes to it show through every getter.
        mData = data;
    }

    public final int getType() {
        return mData.type;
    }

    public final ComponentName getComponentName() {
        // Builds a new ComponentName on each call from the two stored names, so no two callers
        // share an instance.
        return new ComponentName(mData.packageName, mData.className);
    }

    public final String getArguments() {
        return mData.arguments;
    }

    /**
     * create incremental data loader
     */
    public static final DataLoaderParams forIncremental(ComponentName componentName, String arguments) {
        return new DataLoaderParams(DataLoaderType.INCREMENTAL, componentName, arguments);
    }

    /**
     * create streaming data loader
     */
    public static final DataLoaderParams forStreaming(ComponentName componentName, String arguments) {
        return new DataLoaderParams(DataLoaderType.STREAMING, componentName, arguments);
    }

    public final DataLoaderParamsParcel getData() {
        return mData;
    }
}
