package app.parcel;

import T1.a_2;

import android.os.Parcel;
import android.util.SparseIntArray;

import v.e_2;

public final class ParcelWriter extends a_2 {
    public final Parcel parcel;
    public final SparseIntArray offsets = new SparseIntArray();
    public final String prefix;
    public final int start;
    public final int end;
    public int position;
    /**
     * -1 means no entry is open yet; otherwise it holds the open entry's key, not an offset.
     */
    public int openMark = -1;
    public int lastKey = -1;


    @Override
    public final ParcelWriter a() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        // Until reading moves position, the child may extend to this slice's end; after that it
        // ends at position.
        int end = position == this.start ? this.end : position;
        return new ParcelWriter(parcel, start, end, prefix + "  ", a, b, c);
    }

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new e_2(0), new e_2(0), new e_2(0));
    }

    public ParcelWriter(Parcel parcel, int start, int end, String prefix, e_2 values,
                         e_2 keys, e_2 counts) {
        super(values, keys, counts);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    /**
     * Returns whether this slice has a key that matches the given value. This may move the position
     * of the slice so that the next entry to be read will be the one with the matching key.
     *
     * @param key The key to match against.
     * @return Whether this slice's next key matches.
     */
    @Override
    public final boolean e(int key) {
        while (position < end && lastKey != key) {
            // Keys are ordered as decimal strings, so "10" sorts before "9"; reading stops once
            // the last key sorts after the wanted one.
            int firstIndex = String.valueOf(lastKey).compareTo(String.valueOf(key));
            if (firstIndex > 0) {
                // The key we're looking for does not exist.
                return false;
            }
            Parcel parcel = this.parcel;
            parcel.setDataPosition(position);
            // An entry is size, key, payload; size counts from the size int itself, so position +
            // size starts the next entry.
            int size = parcel.readInt();
            lastKey = parcel.readInt();
            position += size;
        }
        return lastKey == key;
    }

    @Override
    public final void i(int key) {
        if (openMark >= 0) {
            // Patch the size of the previous entry before starting a new entry.
            SparseIntArray offsets = this.offsets;
            Parcel parcel = this.parcel;
            int openMark = offsets.get(this.openMark);
            int position = parcel.dataPosition();
            parcel.setDataPosition(openMark);
            parcel.writeInt(position - openMark);
            parcel.setDataPosition(position);
        }
        this.openMark = key;
        offsets.put(key, parcel.dataPosition());
        // Size placeholder, patched when the next entry begins, followed by the key.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
