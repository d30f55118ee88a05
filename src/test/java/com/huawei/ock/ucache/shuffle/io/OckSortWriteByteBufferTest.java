/*
 * Checks the sort-layout writer. Records are appended from offset 0 in write order, each gets a
 * 12-byte entry of partition, start and length below a 4-byte record count at the end, and
 * isEnough accounts for that entry. Capacity falls back to the cap when the average times the
 * partitions passes the int range.
 */
package com.huawei.ock.ucache.shuffle.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class OckSortWriteByteBufferTest {
    @Test
    void writesRecordsWithIndexEntriesAndCount() throws Exception {
        OckSortWriteByteBuffer writer = new OckSortWriteByteBuffer();
        writer.initCap(4096, 0, 500, 2, false);
        // Capacity is 500 * 2 = 1000 even though the cap allows 4096.
        assertEquals(1000, writer.getCapacity());
        writer.init("sort", "task", 0);
        String[] records = {"one", "three", "fifty"};
        // The partitions are out of order, and the entries stay in write order without being
        // grouped by partition.
        int[] pids = {1, 0, 1};
        for (int i = 0; i < records.length; i++) {
            byte[] record = records[i].getBytes(StandardCharsets.US_ASCII);
            assertTrue(writer.isEnough(record.length, pids[i]));
            writer.writeData(record, record.length, pids[i]);
        }
        assertEquals(0, writer.flush(true, 1L, 0, 2, 1, 2));

        byte[] blob = new byte[1000];
        new OckShuffleBlobBuffer("sort", writer.getBlobId(), 1000, 0).get(blob);
        ByteBuffer bytes = ByteBuffer.wrap(blob);
        // The count sits in the last 4 bytes: 1000 - 4 = 996.
        assertEquals(3, bytes.getInt(996));
        int start = 0;
        for (int i = 0; i < records.length; i++) {
            // The entries sit at 984, 972 and 960, 12 bytes apart.
            int entry = 984 - 12 * i;
            assertEquals(pids[i], bytes.getInt(entry));
            assertEquals(start, bytes.getInt(entry + 4));
            assertEquals(records[i].length(), bytes.getInt(entry + 8));
            assertEquals(records[i], new String(blob, start, records[i].length(), StandardCharsets.US_ASCII));
            // The starts add up the lengths: 0, 3 and then 8.
            start += records[i].length();
        }
    }

    @Test
    void isEnoughKeepsRoomForTheRecordsIndexEntry() throws Exception {
        OckSortWriteByteBuffer writer = new OckSortWriteByteBuffer();
        writer.initCap(1000, 0, 1000, 1, false);
        writer.init("sort", "task", 0);
        // count at 996, the first index entry at 984
        assertTrue(writer.isEnough(983, 0));
        // 983 is the largest length accepted here.
        assertFalse(writer.isEnough(984, 0));
    }

    @Test
    void initCapTakesCapBytesWhenAverageTimesPartitionsPassesTheIntRange() {
        OckSortWriteByteBuffer writer = new OckSortWriteByteBuffer();
        // Integer.MAX_VALUE * 4 overflows int, so the 1000-byte cap is used.
        writer.initCap(1000, 0, Integer.MAX_VALUE, 4, false);
        assertEquals(1000, writer.getCapacity());
    }
}
