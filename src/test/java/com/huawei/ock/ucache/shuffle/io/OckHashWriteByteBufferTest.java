/*
 * Checks the hash-layout writer. The blob is cut into equal slots, with a table of slot owners and
 * a table of used byte counts at its end; two partitions can share a pair of adjacent slots, one
 * growing up from the low end and the other down from the high end. When a partition fills its
 * slots it takes a free one, until none is left. With a pair region the layout begins 484 bytes
 * into the blob, and realCapacity includes those bytes.
 */
package com.huawei.ock.ucache.shuffle.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Capacity 1000 for 4 partitions: slots of 242 bytes, slotPartitions at 968, slotUsed at 984,
 * and with a pair region the layout starts 484 bytes into the blob.
 */
class OckHashWriteByteBufferTest {
    /**
     * 250 * 4 gives capacity 1000; taking two 4-int tables of 16 bytes each leaves 968, which is 4
     * slots of 242.
     */
    private static OckHashWriteByteBuffer writer(boolean pairRegion) throws Exception {
        OckHashWriteByteBuffer writer = new OckHashWriteByteBuffer();
        writer.initCap(1000, 0, 250, 4, pairRegion);
        writer.init("hash", "task", 0);
        return writer;
    }

    /**
     * isEnough is asserted before each write, so a refusal shows up at that record.
     */
    private static void write(OckHashWriteByteBuffer writer, int pid, int len, int value) throws Exception {
        byte[] record = new byte[len];
        Arrays.fill(record, (byte) value);
        assertTrue(writer.isEnough(len, pid));
        writer.writeData(record, len, pid);
    }

    @Test
    void initCapTakesCapBytesWhenAverageTimesPartitionsPassesTheIntRange() {
        OckHashWriteByteBuffer writer = new OckHashWriteByteBuffer();
        // Integer.MAX_VALUE * 4 overflows int, so capacity falls back to the 1000-byte cap, and
        // realCapacity adds the 484-byte pair region.
        writer.initCap(1000, 0, Integer.MAX_VALUE, 4, true);
        assertEquals(1000, writer.getCapacity());
        assertEquals(1484, writer.getRealCapacity());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void pairOfSlotsGrowsFromBothEndsAndTablesAreFlushed(boolean pairRegion) throws Exception {
        OckHashWriteByteBuffer writer = writer(pairRegion);
        assertEquals(pairRegion ? 1484 : 1000, writer.getRealCapacity());
        // Partition 0 grows up from the start of slot 0: the 10 bytes of value 1 sit at 0 to 9 and
        // the 5 bytes of value 3 at 10 to 14.
        write(writer, 0, 10, 1);
        // Partition 2 grows down from the end of slot 1 (byte 483): value 2 fills 474 to 483, then
        // value 4 fills 470 to 473.
        write(writer, 2, 10, 2);
        write(writer, 0, 5, 3);
        write(writer, 2, 4, 4);
        assertEquals(0, writer.flush(true, 1L, 0, 4, 1, 4));

        int shift = pairRegion ? 484 : 0;
        // The whole real capacity is read, and the slice starts at the shift so that offsets below
        // are relative to the layout.
        byte[] raw = new byte[writer.getRealCapacity()];
        new OckShuffleBlobBuffer("hash", writer.getBlobId(), raw.length, 0).get(raw);
        ByteBuffer blob = ByteBuffer.wrap(raw, shift, 1000).slice();
        assertEquals(1, blob.get(0));
        assertEquals(3, blob.get(10));
        assertEquals(0, blob.get(15));
        assertEquals(2, blob.get(474));
        assertEquals(2, blob.get(483));
        assertEquals(4, blob.get(470));
        assertEquals(0, blob.get(469));
        int[] tables = new int[8];
        blob.position(968);
        blob.asIntBuffer().get(tables);
        // The owners are {0, 2, -1, -1}, with -1 for unused slots, and the used counts are {10 +
        // 5, 10 + 4, 0, 0}.
        assertArrayEquals(new int[] {0, 2, -1, -1, 15, 14, 0, 0}, tables);
    }

    @Test
    void fullPairRegionMovesToAFreshSlotUntilSlotsRunOut() throws Exception {
        OckHashWriteByteBuffer writer = writer(true);
        // The first 242-byte record fills slot 0 exactly; the second claims slot 1 for the same
        // partition.
        write(writer, 0, 242, 1);
        write(writer, 0, 242, 1);
        // the pair of slots 0 and 1 is full: slot 1 is claimed and full too, so the record goes to slot 2
        write(writer, 0, 100, 5);
        // Partition 1 takes slot 3, the last one, and its byte is written at that slot's end.
        write(writer, 1, 1, 6);
        // Every slot has an owner, so partition 2 gets no room.
        assertFalse(writer.isEnough(1, 2));
        // A record longer than one 242-byte slot is rejected with an exception rather than false.
        assertThrows(IllegalArgumentException.class, () -> writer.isEnough(243, 1));
        writer.flush(true, 1L, 0, 4, 1, 4);

        byte[] raw = new byte[1484];
        new OckShuffleBlobBuffer("hash", writer.getBlobId(), raw.length, 0).get(raw);
        ByteBuffer blob = ByteBuffer.wrap(raw, 484, 1000).slice();
        // Slot 2 starts at 2 * 242 = 484.
        assertEquals(5, blob.get(2 * 242));
        // 4 * 242 - 1 = 967 is the last byte of slot 3, where partition 1 grows down.
        assertEquals(6, blob.get(4 * 242 - 1));
        int[] tables = new int[8];
        blob.position(968);
        blob.asIntBuffer().get(tables);
        // Partition 0 owns slots 0 to 2, with its 484 bytes in the pair counted on slot 0; slot 2
        // holds 100 and slot 3 holds partition 1's single byte.
        assertArrayEquals(new int[] {0, 0, 0, 1, 484, 0, 100, 1}, tables);
    }
}
