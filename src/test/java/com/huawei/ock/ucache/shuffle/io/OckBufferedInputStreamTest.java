/*
 * Checks OckBufferedInputStream over a committed blob in both modes. With the flag true, the
 * stream puts the 4-byte Java serialization header (0xACED magic, version 5) ahead of the blob
 * bytes, so ObjectInputStream can read objects that were stored without it. With false it yields
 * the blob as stored, tracks its position and fails reads after close.
 */
package com.huawei.ock.ucache.shuffle.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class OckBufferedInputStreamTest {
    @Test
    void objectInputStreamReadsObjectsWrittenWithoutHeader() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject("first");
            objects.writeObject(List.of(1, 2, 3));
        }
        // Dropping the first 4 bytes removes the magic and version, so the blob holds only the
        // object records.
        byte[] body = Arrays.copyOfRange(out.toByteArray(), 4, out.size());
        OckShuffleBlobBuffer buffer = OckShuffleBlobBufferTest.committedBlob(body);

        ObjectInputStream in = new ObjectInputStream(new OckBufferedInputStream(buffer, true));
        assertEquals("first", in.readObject());
        assertEquals(List.of(1, 2, 3), in.readObject());

        // The stream reads through the shared buffer's position, so the buffer is rewound before a
        // second stream reads from offset 0.
        buffer.rewind();
        OckBufferedInputStream headed = new OckBufferedInputStream(buffer, true);
        assertEquals(0xAC, headed.read());
        byte[] head = new byte[6];
        // Asking for 5 bytes returns only the 3 header bytes left, so a read stops at the header's
        // end; they land in head[1] to head[3].
        assertEquals(3, headed.read(head, 1, 5));
        assertArrayEquals(new byte[] {0, (byte) 0xED, 0, 5, 0, 0}, head);
        assertArrayEquals(body, headed.readAllBytes());
    }

    @Test
    void plainReadsToEndThenCloseRefusesReads() throws Exception {
        OckBufferedInputStream in = new OckBufferedInputStream(
            OckShuffleBlobBufferTest.committedBlob(new byte[] {9, 8, 7, 6, 5, 4, 3, 2, 1}), false);
        // The mapped view is exactly the 9 written bytes, so all 9 are available before any read.
        assertEquals(9, in.available());
        assertEquals(9, in.read());
        byte[] rest = new byte[10];
        // All 8 remaining bytes fill rest[2] to rest[9]; rest[5] gets the fourth of them, value 5.
        assertEquals(8, in.read(rest, 2, 8));
        assertEquals(5, rest[5]);
        assertEquals(9, in.position());
        assertEquals(-1, in.read());
        in.close();
        // Once closed, even a read that could have returned -1 fails with IOException.
        assertThrows(IOException.class, () -> in.read(rest));
    }
}
