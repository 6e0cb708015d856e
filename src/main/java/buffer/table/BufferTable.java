/*
 * Reads fields from a table inside a ByteBuffer. init finds the table's offset table by
 * subtracting the signed int stored at the table position, and getField looks up a short entry in
 * that offset table. A null buffer sets all three positions to 0.
 */
package buffer.table;

import java.nio.ByteBuffer;

import shared.SharedInstance;

public class BufferTable {
    public ByteBuffer buffer;
    public int position;
    public int vtableStart;
    public int vtableLength;

    public BufferTable() {
        if (SharedInstance.instance == null) {
            SharedInstance.instance = new SharedInstance();
        }
    }

    public final int getField(int bufferPosition) {
        // Offsets at or past vtableLength yield 0. Example: int 12 at pos 100 gives vtableStart
        // 88; if the short at 88 is 8, getField(4) reads the short at 92 and getField(8) returns
        // 0.
        return bufferPosition < vtableLength ? buffer.getShort(vtableStart + bufferPosition) : 0;
    }

    public final void init(int pos, ByteBuffer buff) {
        buffer = buff;
        if (buff != null) {
            position = pos;
            vtableStart = position - buffer.getInt(pos);
            vtableLength = buffer.getShort(vtableStart);
        } else {
            position = 0;
            vtableStart = 0;
            vtableLength = 0;
        }
    }
}
