package com.huawei.ock.ucache.shuffle.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * OckShuffleBlobBuffer Buffered Input Stream
 *
 */
public class OckBufferedInputStream extends InputStream {
    /**
     * Java serialization stream header: magic 0xACED, then version 0x0005
     */
    private static final byte[] HEADER = {(byte) 0xAC, (byte) 0xED, 0x00, 0x05};

    /**
     * OckBufferedInputStream state:
     * 0 to 3: header bytes given so far
     * 4: write data
     */
    private int state = 0;

    /**
     * OckBufferedInputStream headSize size
     */
    private final int headerSize = HEADER.length;

    /** the buffer of ock cache  */
    private OckShuffleBlobBuffer buffer;

    /** the position of InputStream  */
    private long position;

    /** the flag of stream open or close  */
    private boolean open;

    /** read one single byte once the data length is unknown */
    private byte[] singleByte;

    /**
     * constructor OckBufferedInputStream
     *
     * @param buffer ock buffer
     * @param head   whether the stream header is emitted first
     */
    public OckBufferedInputStream(OckShuffleBlobBuffer buffer, boolean head) {
        this.buffer = buffer;
        this.open = true;
        this.position = 0;
        this.singleByte = new byte[1];
        // Without a header the stream starts directly in the data state.
        if (!head) {
            state = headerSize;
        }
    }

    /**
     * Reads the next byte of data from the input stream.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     */
    @Override
    public int read() throws IOException {
        int size = read(singleByte);
        if (size <= 0) {
            return -1;
        }
        return singleByte[0] & 0xFF;
    }

    /**
     * Reads data from the input stream into the buffer.
     *
     * @param buffer buffer to read
     * @return the number of bytes to read.
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Reads the next byte of data from the input stream.
     *
     * @param array head buffer
     * @param off   offset of data to read
     * @param len   length of data to read
     */
    @Override
    public int read(byte[] array, int off, int len) throws IOException {
        if (array == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off + len > array.length) {
            throw new IndexOutOfBoundsException("off " + off + ", len " + len + ", length " + array.length);
        } else if (!open) {
            throw new IOException("stream closed");
        } else if (len == 0) {
            return 0;
        } else {
            // A read is capped at what the buffer still holds, so it never passes the limit.
            int remaining = (int) Math.min(len, buffer.remaining());
            // This is checked before the header, so an empty or exhausted buffer gives end of
            // stream with no header bytes.
            if (remaining <= 0) {
                return -1; // in the case of buffer with capacity 0
            }
            // In header mode the first reads emit the Java serialization magic 0xACED and then
            // the version 0x0005. These bytes do not come from the buffer and do not advance
            // position.
            if (state < headerSize) {
                int n = Math.min(remaining, headerSize - state);
                System.arraycopy(HEADER, state, array, off, n);
                state += n;
                return n;
            }
            buffer.get(array, off, remaining);
            // position counts only buffer data bytes.
            position += remaining;
            return remaining;
        }
    }

    /**
     * Returns the number of data bytes read from the buffer so far.
     *
     * @return the position of this stream
     */
    public long position() {
        return position;
    }

    /**
     * Returns the number of bytes can be read from this input stream.
     *
     * @return the number of bytes that can be read from this input stream
     */
    @Override
    public int available() {
        if (buffer == null) {
            return 0;
        }
        long remaining = buffer.remaining();
        // A remaining count that turns negative when narrowed to int is thrown, not returned.
        int result = (int) remaining;
        if (result < 0) {
            throw new ClassCastException("long cast to int , But the number of bits is overflowed.");
        }
        return result;
    }

    /**
     * Closes this input stream.
     */
    @Override
    public void close() {
        // Only marks the stream closed; the buffer is not unmapped. Later reads throw IOException.
        this.open = false;
    }
}
