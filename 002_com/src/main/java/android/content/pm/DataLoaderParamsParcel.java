/*
 * Serializes the four loader fields as a size-prefixed record. writeToParcel puts the record's
 * total byte length first, and readFromParcel uses that length to read only as many fields as fit
 * before jumping to the record's end. A reader therefore skips any bytes a longer writer placed
 * after arguments, and leaves fields that a shorter writer omitted at their defaults. CREATOR
 * builds an empty instance and fills it through readFromParcel.
 */
package android.content.pm;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class DataLoaderParamsParcel implements Parcelable {

    public int type;
    public String packageName;
    public String className;
    public String arguments;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the size-prefixed fields, stopping once the recorded size is reached.
     */
    public final void readFromParcel(Parcel p) {
        int _pos = p.dataPosition();
        int size = p.readInt();
        // A negative size leaves every field at its default and the position just past the size
        // int.
        if (size < 0) {
            return;
        }
        // A record is at least its own size int, and its end must stay within an int position.
        if (size < 4) {
            throw new BadParcelableException("Parcelable too small");
        }
        if (_pos > Integer.MAX_VALUE - size) {
            throw new BadParcelableException("Overflow in the size of parcelable");
        }
        try {
            type = p.readInt();
            // Each further field is read only while the bytes consumed since _pos are under size.
            // For example, a record of size 8 holds only the size int and type, so all three
            // strings stay null.
            if (!(p.dataPosition() - _pos >= size)) {
                packageName = p.readString();
                if (!(p.dataPosition() - _pos >= size)) {
                    className = p.readString();
                    if (!(p.dataPosition() - _pos >= size)) {
                        arguments = p.readString();
                    }
                }
            }
        } finally {
            // Runs even when a read throws, so the parcel ends at the record's end and the next
            // value is read from the right place.
            p.setDataPosition(_pos + size);
        }
    }

    /**
     * Writes a size placeholder, the fields, then patches in the real size.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int _pos = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(type);
        parcel.writeString(packageName);
        parcel.writeString(className);
        parcel.writeString(arguments);
        int _end = parcel.dataPosition();
        parcel.setDataPosition(_pos);
        // The size counts the size int itself, which matches the _pos-based checks in
        // readFromParcel.
        parcel.writeInt(_end - _pos);
        parcel.setDataPosition(_end);
    }

    public static final Parcelable.Creator<DataLoaderParamsParcel> CREATOR =
            new Parcelable.Creator<DataLoaderParamsParcel>() {
                @Override
                public DataLoaderParamsParcel createFromParcel(Parcel p) {
                    DataLoaderParamsParcel parcel = new DataLoaderParamsParcel();
                    parcel.readFromParcel(p);
                    return parcel;
                }

                @Override
                public DataLoaderParamsParcel[] newArray(int size) {
                    return new DataLoaderParamsParcel[size];
                }
            };
}
