/*
 * Encodes lists of HTTP/2 headers into HPACK bytes appended to out, keeping the encoder's dynamic
 * table in step with what the peer rebuilds. For each header, writeHeaders picks a full index, a
 * name index or a literal, checking the static table first and then the dynamic table. After
 * writing an indexed literal it calls insertIntoDynamicTable, which evicts the oldest entries
 * through evictToRecoverBytes so tableByteCount stays within maxTableSize. writeByteString and
 * writeInt produce the string and prefix-integer encodings used throughout. Any pending table size
 * change is emitted at the start of the next header block.
 */
package app.http2;

import app.collections.ArrayIndices;
import app.internal.HttpUtil;
import app.io.Buffer;
import app.io.ByteString;
import kotlin.jvm.internal.Intrinsics;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

public final class HpackWriter {

    public final Buffer out;

    /**
     * Integer.MAX_VALUE means no smaller setting has been seen since the last size update was
     * written.
     */
    public int smallestTableSizeSetting;

    public boolean tableSizeChangePending;
    public int maxTableSize;
    /**
     * Filled from the high end downward: the newest entry sits at nextHeaderIndex + 1 and the
     * oldest in the last slot, so nextHeaderIndex is the slot the next insert takes.
     */
    public Header[] dynamicTable;
    public int nextHeaderIndex;
    public int headerCount;
    public int tableByteCount;

    public HpackWriter(Buffer out) {
        this.out = out;
        this.smallestTableSizeSetting = Integer.MAX_VALUE;
        maxTableSize = 4096;
        this.dynamicTable = new Header[8];
        this.nextHeaderIndex = 7;
    }

    public final void evictToRecoverBytes(int bytesToRecover) {
        int entriesToEvict = 0;
        if (bytesToRecover > 0) {
            // Entries are evicted from the oldest end of the table.
            for (int j = dynamicTable.length - 1; j >= nextHeaderIndex && bytesToRecover > 0; j--) {
                Header entry = dynamicTable[j];
                Intrinsics.checkNotNull(entry);
                bytesToRecover -= entry.hpackSize;
                int byteCount = tableByteCount;
                Header entry2 = dynamicTable[j];
                Intrinsics.checkNotNull(entry2);
                tableByteCount = byteCount - entry2.hpackSize;
                headerCount--;
                entriesToEvict++;
            }
            // The surviving newer entries are shifted toward the end by the number evicted, and
            // the freed slots are nulled. Example: length 8, entries of size 40 in slots 5 to 7,
            // recover 50: slots 7 and 6 go, the entry in slot 5 moves to 7, slots 5 and 6 are
            // cleared, and nextHeaderIndex goes from 4 to 6.
            Header[] table = dynamicTable;
            int index = nextHeaderIndex;
            System.arraycopy(table, index + 1, table, index + 1 + entriesToEvict, headerCount);
            Header[] table2 = dynamicTable;
            int start = nextHeaderIndex;
            Arrays.fill(table2, start + 1, start + 1 + entriesToEvict, (Object) null);
            nextHeaderIndex += entriesToEvict;
        }
    }

    public final void insertIntoDynamicTable(Header entry) {
        int entrySize = entry.hpackSize;
        int maxSize = maxTableSize;
        if (entrySize > maxSize) {
            // An entry larger than the table empties it.
            Header[] table = dynamicTable;
            ArrayIndices.clearRange(table, 0, table.length);
            nextHeaderIndex = dynamicTable.length - 1;
            headerCount = 0;
            tableByteCount = 0;
            return;
        }
        // Asks for just enough bytes that the new entry fits; a zero or negative amount evicts
        // nothing.
        evictToRecoverBytes((tableByteCount + entrySize) - maxSize);
        int newCount = headerCount + 1;
        Header[] table2 = dynamicTable;
        // A full table leaves nextHeaderIndex at -1. The array doubles, and old entries are copied
        // into the upper half so their distance from the end, and so their HPACK indices, stay the
        // same. Example: 8 slots become 16, with entries in 8 to 15 and the new one in 7.
        if (newCount > table2.length) {
            Header[] grown = new Header[table2.length * 2];
            System.arraycopy(table2, 0, grown, table2.length, table2.length);
            nextHeaderIndex = dynamicTable.length - 1;
            dynamicTable = grown;
        }
        int index = nextHeaderIndex;
        nextHeaderIndex = index - 1;
        dynamicTable[index] = entry;
        headerCount++;
        tableByteCount += entrySize;
    }

    public final void writeByteString(ByteString data) throws EOFException {
        Intrinsics.checkNotNullParameter(data, "data");
        int[] codes = ChannelIds.CODES;
        int size = data.size();
        long bitCount = 0;
        // The first pass only counts Huffman bits, looking up each unsigned byte value in
        // CODE_LENGTHS.
        for (int i = 0; i < size; i++) {
            byte value = data.getByte(i);
            byte[] bytes = HttpUtil.BYTES;
            bitCount += (long) ChannelIds.CODE_LENGTHS[value & 255];
        }
        // Huffman coding is used only when it makes the string shorter.
        if (((int) ((7 + bitCount) >> 3)) < data.size()) {
            Buffer encoded = new Buffer();
            int size2 = data.size();
            long accumulator = 0;
            int accumulatorBitCount = 0;
            for (int i = 0; i < size2; i++) {
                byte value = data.getByte(i);
                byte[] bytes = HttpUtil.BYTES;
                int symbol = value & 255;
                accumulator = (accumulator << ChannelIds.CODE_LENGTHS[symbol]) | ((long) ChannelIds.CODES[symbol]);
                accumulatorBitCount += ChannelIds.CODE_LENGTHS[symbol];
                // Whole bytes are taken from the top of the waiting bits as soon as 8 are pending;
                // writeByte keeps only the low 8 bits, so older bits shifted out of the long are
                // no longer needed.
                while (accumulatorBitCount >= 8) {
                    accumulatorBitCount -= 8;
                    encoded.writeByte((int) (accumulator >> accumulatorBitCount));
                }
            }
            if (accumulatorBitCount > 0) {
                // The last partial byte is padded in its low bits with ones.
                encoded.writeByte((int) ((255L >>> accumulatorBitCount) | (accumulator << (8 - accumulatorBitCount))));
            }
            ByteString huffman = encoded.readByteString(encoded.size);
            // The 0x80 flag in the 7-bit length prefix marks the string as Huffman coded; the raw
            // path below writes the same prefix with the flag clear.
            writeInt(huffman.size(), 127, 128);
            this.out.write(huffman);
            return;
        }
        writeInt(data.size(), 127, 0);
        this.out.write(data);
    }

    public final void writeHeaders(ArrayList headerBlock) throws EOFException {
        if (tableSizeChangePending) {
            int smallest = smallestTableSizeSetting;
            // If a setting lower than the current maximum was seen, it is sent first and then the
            // current maximum, both as 5-bit prefix integers with the 0x20 pattern.
            if (smallest < maxTableSize) {
                writeInt(smallest, 31, 32);
            }
            tableSizeChangePending = false;
            smallestTableSizeSetting = Integer.MAX_VALUE;
            writeInt(maxTableSize, 31, 32);
        }
        int size = headerBlock.size();
        for (int i = 0; i < size; i++) {
            Header header = (Header) headerBlock.get(i);
            // Names are lowercased before lookup, comparison and writing.
            ByteString name = header.name.toAsciiLowercase();
            ByteString value = header.value;
            Integer staticIndex = (Integer) Hpack.NAME_TO_INDEX.get(name);
            int nameIndex = -1;
            int headerIndex = -1;
            if (staticIndex != null) {
                int intValue = staticIndex.intValue();
                // candidate is the 1-based static index. Only candidates 2 through 7 also compare
                // the value, first with that entry and then with the next, so a full match yields
                // candidate or candidate + 1; elsewhere only the name index is taken.
                int candidate = intValue + 1;
                if (2 > candidate || candidate >= 8) {
                    nameIndex = candidate;
                    headerIndex = -1;
                } else {
                    Header[] staticTable = Hpack.STATIC_TABLE;
                    if (Intrinsics.areEqual(staticTable[intValue].value, value)) {
                        int index = candidate;
                        headerIndex = candidate;
                        nameIndex = index;
                    } else if (Intrinsics.areEqual(staticTable[candidate].value, value)) {
                        nameIndex = candidate;
                        headerIndex = intValue + 2;
                    } else {
                        nameIndex = candidate;
                    }
                }
            }
            if (headerIndex == -1) {
                // Scans from newest to oldest. An entry's HPACK index is its distance from
                // nextHeaderIndex plus the static table length, so the newest entry gets static
                // length + 1. A full match ends the scan, and a name-only match is kept only when
                // no name index exists yet.
                int dynamicIndex = nextHeaderIndex + 1;
                int length = dynamicTable.length;
                while (true) {
                    if (dynamicIndex >= length) {
                        break;
                    }
                    Header dynamicEntry = dynamicTable[dynamicIndex];
                    Intrinsics.checkNotNull(dynamicEntry);
                    if (Intrinsics.areEqual(dynamicEntry.name, name)) {
                        Header entry2 = dynamicTable[dynamicIndex];
                        Intrinsics.checkNotNull(entry2);
                        if (Intrinsics.areEqual(entry2.value, value)) {
                            headerIndex = (dynamicIndex - nextHeaderIndex) + Hpack.STATIC_TABLE.length;
                            break;
                        } else if (nameIndex == -1) {
                            nameIndex = (dynamicIndex - nextHeaderIndex) + Hpack.STATIC_TABLE.length;
                        }
                    }
                    dynamicIndex += 1;
                }
            }
            if (headerIndex != -1) {
                writeInt(headerIndex, 127, 128);
            } else {
                if (nameIndex == -1) {
                    // Byte 64 starts a literal with incremental indexing and a new name, so both
                    // strings follow and the header enters the table, which shifts the dynamic
                    // indices of later headers in this block by one.
                    this.out.writeByte(64);
                    writeByteString(name);
                    writeByteString(value);
                    insertIntoDynamicTable(header);
                } else {
                    ByteString prefix = Header.NAME_PREFIX;
                    // A name beginning with Header.NAME_PREFIX, unless it equals
                    // INDEXED_PREFIXED_NAME, goes to the branch that leaves the table untouched;
                    // every other name is written with a 6-bit name index and added.
                    if (!name.startsWith(prefix, prefix.size()) || Intrinsics.areEqual(Header.INDEXED_PREFIXED_NAME, name)) {
                        writeInt(nameIndex, 63, 64);
                        writeByteString(value);
                        insertIntoDynamicTable(header);
                    } else {
                        // Prefixed names are written without indexing.
                        writeInt(nameIndex, 15, 0);
                        writeByteString(value);
                    }
                }
            }
        }
    }

    // Writes an integer with an N-bit prefix followed by 7-bit continuation bytes.
    public final void writeInt(int value, int prefixMask, int bits) {
        Buffer buffer = this.out;
        // Example with a 5-bit prefix (mask 31, bits 0) and value 1337: byte 31, then 1306 & 127 =
        // 26 with the continuation flag as 154, then 1306 >>> 7 = 10 as the last byte.
        if (value >= prefixMask) {
            buffer.writeByte(prefixMask | bits);
            int remaining = value - prefixMask;
            while (remaining >= 128) {
                this.out.writeByte((remaining & 127) | 128);
                remaining >>>= 7;
            }
            this.out.writeByte(remaining);
        } else {
            buffer.writeByte(value | bits);
        }
    }
}
