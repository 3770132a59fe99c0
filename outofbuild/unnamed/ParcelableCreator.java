/*
 * Parcel creator that builds a ParceledList when kind is 0 and a ParcelRecord for any other kind;
 * the two createFromParcel overloads differ only in passing the given class loader or null.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelableCreator implements android.os.Parcelable.ClassLoaderCreator {
    public final byte kind;

    public ParcelableCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (this.kind) {
            case 0: return readFromParcel(source, loader);
            default: return new ParcelRecord(source, loader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (this.kind) {
            case 0: return readFromParcel(source, null);
            default: return new ParcelRecord(source, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0: return new ParceledList[size];
            default: return new ParcelRecord[size];
        }
    }

    /**
     * Reads an int count, then that many values with readValue; a null loader falls back to this
     * class's loader. A count of 0 returns an empty ParceledList directly, and a count of 2 means
     * two readValue calls.
     */
    public static ParceledList readFromParcel(Parcel parcel, ClassLoader classLoader) {
        if (classLoader == null) {
            classLoader = ParcelableCreator.class.getClassLoader();
        }
        int readInt = parcel.readInt();
        if (readInt == 0) {
            return new ParceledList();
        }
        ListBuilder builder = PersistentLists.EMPTY.builder();
        for (int i = 0; i < readInt; i++) {
            builder.add(parcel.readValue(classLoader));
        }
        return new ParceledList(builder.build());
    }
}
