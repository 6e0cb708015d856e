package com.solreno.dynamicrotation;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import buffer.table.BufferTable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shadow.ShadowDrawer;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void bufferTableFindsPresentAndAbsentFields() {
        ByteBuffer buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // vtable at 4: its length 6 (room for one field), table size 8, field 0 at table offset 4
        buffer.putShort(4, (short) 6).putShort(6, (short) 8).putShort(8, (short) 4);
        // table at 12: distance back to the vtable, then field 0's value
        buffer.putInt(12, 8).putInt(16, 42);
        BufferTable table = new BufferTable();
        table.init(12, buffer);
        assertEquals(4, table.vtableStart);
        assertEquals(42, buffer.getInt(table.position + table.getField(4)));
        // Field 1 lies past the vtable: absent, offset 0.
        assertEquals(0, table.getField(6));
    }

    @Test
    public void shadowDrawerColours() {
        ShadowDrawer drawer = new ShadowDrawer();
        assertEquals(Color.argb(68, 0, 0, 0), drawer.shadowStartColor);
        drawer.setShadowColor(Color.RED);
        assertEquals(Color.argb(68, 255, 0, 0), drawer.shadowStartColor);
        assertEquals(Color.argb(20, 255, 0, 0), drawer.shadowMidColor);
        assertEquals(Color.argb(0, 255, 0, 0), drawer.shadowEndColor);
        assertEquals(drawer.shadowStartColor, drawer.shadowPaint.getColor());
    }
}
