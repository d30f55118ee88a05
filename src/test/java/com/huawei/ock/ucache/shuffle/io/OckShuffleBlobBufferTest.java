/*
 * Checks OckShuffleBlobBuffer, a read view of a committed blob found by namespace and id. Its
 * position, limit, mark, flip, clear and rewind follow ByteBuffer rules, reads past the limit
 * throw BufferUnderflowException without moving, and blobs it cannot find are refused with c.
 * committedBlob also serves the stream tests.
 */
package com.huawei.ock.ucache.shuffle.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.ock.common.exception.c;

import java.nio.BufferUnderflowException;
import java.nio.InvalidMarkException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class OckShuffleBlobBufferTest {
    /**
     * Writes data from offset 0 of a committed sort-layout blob and maps it for reading.
     */
    static OckShuffleBlobBuffer committedBlob(byte[] data) throws Exception {
        // The extra 16 bytes hold the single record's 12-byte index entry and the 4-byte count, so
        // the data starts at offset 0.
        OckSortWriteByteBuffer writer = new OckSortWriteByteBuffer();
        writer.initCap(data.length + 16, 0, data.length + 16, 1, false);
        writer.init("read", "task", 0);
        writer.writeData(data, data.length, 0);
        writer.flush(true, 1L, 0, 1, 1, 1);
        // Only data.length bytes are mapped, so the view ends where the record ends and the index
        // stays out of reach.
        return new OckShuffleBlobBuffer("read", writer.getBlobId(), data.length, 0);
    }

    /**
     * Every byte equals its own offset, so any read can be checked against its position.
     */
    private static byte[] bytes(int n) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    @Test
    void readsACommittedBlob() throws Exception {
        OckShuffleBlobBuffer buffer = committedBlob(bytes(20));
        assertEquals(0, buffer.get());
        byte[] four = new byte[4];
        buffer.get(four);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, four);
        byte[] rest = new byte[20];
        // The 15 bytes left after position 5 land in rest[5] to rest[19], which empties the
        // buffer.
        buffer.get(rest, 5, 15);
        assertArrayEquals(Arrays.copyOfRange(bytes(20), 5, 20), Arrays.copyOfRange(rest, 5, 20));
        assertEquals(0, buffer.remaining());
        assertThrows(BufferUnderflowException.class, buffer::get);
    }

    @Test
    void positionLimitAndMarkRules() throws Exception {
        OckShuffleBlobBuffer buffer = committedBlob(bytes(20));
        buffer.position(8);
        // flip sets the limit to position 8, moves the position to 0 and leaves no mark, so reset
        // throws.
        buffer.flip();
        assertEquals(8, buffer.limit());
        assertEquals(0, buffer.position());
        assertThrows(InvalidMarkException.class, buffer::reset);

        buffer.position(3).mark();
        buffer.get();
        buffer.reset();
        assertEquals(3, buffer.get());
        // Position is 4 after the get, so setting the limit to 2 pulls the position down to 2 as
        // well.
        buffer.limit(2);
        assertEquals(2, buffer.position());
        assertEquals(0, buffer.remaining());
        // clear restores the limit to the full 20 mapped bytes.
        buffer.clear();
        assertEquals(20, buffer.limit());
        buffer.position(5).rewind();
        assertEquals(0, buffer.position());
    }

    @Test
    void underflowMovesNothingAndBulkMatchesShortReads() throws Exception {
        OckShuffleBlobBuffer buffer = committedBlob(bytes(20));
        buffer.position(16);
        // Only 4 bytes are left at position 16, so both bulk reads fail whole and the position
        // stays at 16.
        assertThrows(BufferUnderflowException.class, () -> buffer.get(new byte[5], 0, 5));
        assertThrows(BufferUnderflowException.class, () -> buffer.get(new byte[10], 0, 10));
        assertEquals(16, buffer.position());

        buffer.rewind();
        byte[] bulk = new byte[12];
        buffer.get(bulk, 0, 12);
        byte[] shortReads = new byte[12];
        buffer.rewind();
        // Four reads of 3 bytes must match one bulk read of 12.
        for (int off = 0; off < 12; off += 3) {
            buffer.get(shortReads, off, 3);
        }
        assertArrayEquals(Arrays.copyOf(bytes(20), 12), bulk);
        assertArrayEquals(bulk, shortReads);
    }

    @Test
    void blobTheCacheDoesNotHoldIsRefused() throws Exception {
        long blobId = committedBlob(bytes(8)).getBlobId();
        // The id is refused under another namespace, and -1 is refused under the right one.
        assertThrows(c.class, () -> new OckShuffleBlobBuffer("other", blobId, 8, 0));
        assertThrows(c.class, () -> new OckShuffleBlobBuffer("read", -1L, 8, 0));
    }
}
