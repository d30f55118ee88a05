package com.huawei.ock.ucache.shuffle.io;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.InvalidMarkException;

/**
 * buffer over a natively mapped memory block, which can read binary data.
 */
public class OckShuffleBlobBuffer extends OckBlobBuffer {
    private static final int LONG_BYTES = 8;

    /**
     * position() and limit() keep mark ≤ position ≤ limit ≤ capacity, with -1 meaning no mark.
     * capacity(long) does not check this again.
     */
    private long markPosition;

    private long position;

    private long limit;

    private long capacity;

    /**
     * constructor of Shuffle Data Blob
     *
     * @param namespace  namespace of the buffered blob
     * @param blobId     the related CPP data block ID
     * @param capacity   capacity of the buffered blob
     * @param flags      flags set to the buffer
     * @throws Exception Cache Ock Exception
     */
    public OckShuffleBlobBuffer(String namespace, long blobId, long capacity, int flags) throws Exception {
        super(namespace, blobId, flags);
        markPosition = -1L;
        position = 0;
        if (capacity < 0) {
            throw new IllegalArgumentException("Negative capacity: " + capacity);
        }
        this.capacity = capacity;
        limit(capacity);
        position(0);

        markPosition = -1L;

        // Maps only when capacity is positive. A zero-capacity buffer has no address, and every
        // read hits end of data.
        mapHandle(this.capacity, 0);
    }

    /**
     * Capacity and limit stay 0 and nothing is mapped, so reads underflow until both are set.
     */
    public OckShuffleBlobBuffer(String namespace, long blobId, int flags) {
        super(namespace, blobId, flags);
        markPosition = -1L;
        position = 0L;
    }

    public OckShuffleBlobBuffer(String namespace, long blobId, long capacity, long address, int flags) {
        super(namespace, blobId, flags);
        markPosition = -1L;
        position = 0;
        if (capacity < 0) {
            throw new IllegalArgumentException("Negative capacity: " + capacity);
        }
        this.capacity = capacity;
        limit(capacity);
        position(0);

        markPosition = -1L;

        // The given address is used as is; mapHandle is not called.
        setAddress(address);
    }

    /**
     * Returns the capacity of buffer.
     * <p>
     * The capacity is the number of bytes this buffer contains.
     * </p>
     *
     * @return the capacity of this buffer in bytes
     */
    public final long capacity() {
        return this.capacity;
    }

    /**
     * set the capacity of buffer.
     *
     * @param capacity capacity of buffer
     * @return self object
     */
    public final OckShuffleBlobBuffer capacity(long capacity) {
        // Does not adjust limit or position, even if they now exceed capacity.
        this.capacity = capacity;
        return this;
    }

    /**
     * read and write position
     *
     * @return the position of buffer
     */
    public final long position() {
        return position;
    }

    /**
     * set the position of buffer.
     *
     * @param newPosition new position of buffer
     * @return self object
     */
    public final OckShuffleBlobBuffer position(long newPosition) {
        if ((newPosition > limit) || (newPosition < 0)) {
            throw new IllegalArgumentException();
        }

        position = newPosition;
        // A mark beyond the new position is discarded, as in java.nio.Buffer.
        if (position < markPosition) {
            markPosition = -1;
        }

        return this;
    }

    /**
     * Returns this buffer's limit.
     * <p>
     * The limit is the index of the first element that should not be read or written.
     * </p>
     *
     * @return This(limit for reading and writing data)
     */
    public final long limit() {
        return this.limit;
    }

    /**
     * @param newLimit new limit for read or write
     * @return self object
     */
    public final OckShuffleBlobBuffer limit(long newLimit) {
        if (newLimit > capacity || newLimit < 0) {
            throw new IllegalArgumentException();
        }
        limit = newLimit;
        if (limit < markPosition) {
            markPosition = -1;
        }

        // Shrinking the limit pulls position back with it, so remaining() does not go negative.
        if (limit < position) {
            position = limit;
        }

        return this;
    }

    /**
     * marked buffer
     *
     * @return self object
     */
    public final OckShuffleBlobBuffer mark() {
        markPosition = position;
        return this;
    }

    /**
     * reset the position
     *
     * @return self object
     */
    public final OckShuffleBlobBuffer reset() {
        // Throws instead of jumping when no mark is set.
        if (markPosition < 0) {
            throw new InvalidMarkException();
        }
        position = markPosition;
        return this;
    }

    /**
     * Clears this buffer.
     * <p>
     * At last, the position is set to zero, and the limit is set to the capacity.
     * And marked position is set to -1.
     *
     * @return self object
     */
    public final OckShuffleBlobBuffer clear() {
        markPosition = -1;
        position = 0;
        limit = capacity;
        return this;
    }

    /**
     * flip the buffer of read or write
     * <p>
     * The limit is set to the current position,and the position is set to 0.
     *
     * @return self object
     */
    public final OckShuffleBlobBuffer flip() {
        markPosition = -1;
        // After writing N bytes, [0, N) becomes readable with position 0 and limit N.
        limit = position;
        position = 0;
        return this;
    }

    /**
     * reset the position
     *
     * @return self object
     */
    public final OckShuffleBlobBuffer rewind() {
        markPosition = -1;
        position = 0;
        return this;
    }

    /**
     * re obtain the remaining space of buffer
     *
     * @return remaining buffer
     */
    public final long remaining() {
        return limit - position;
    }

    /**
     * whether any space remains in the buffer
     *
     * @return true if position is below limit
     */
    public final boolean hasRemaining() {
        return position < limit;
    }

    final long nextGetPosition() { // package-private
        if (limit <= position) {
            throw new BufferUnderflowException();
        }
        // Returns the position from before the increment.
        return position++;
    }

    final long nextGetPosition(long nb) { // package-private
        // Compared as limit - position so that position + nb cannot overflow.
        if (limit - position < nb) {
            throw new BufferUnderflowException();
        }
        long p = position;
        position += nb;
        return p;
    }

    final long nextPutPosition() { // package-private
        if (limit <= position) {
            throw new BufferOverflowException();
        }
        return position++;
    }

    final long nextPutPosition(long nb) { // package-private
        if (limit - position < nb) {
            throw new BufferOverflowException();
        }
        long p = position;
        position += nb;
        return p;
    }

    final long checkIndex(long i) { // package-private
        if ((i >= limit) || (i < 0)) {
            throw new IndexOutOfBoundsException();
        }
        return i;
    }

    final long checkRange(long i, long nb) { // package-private
        // Same subtraction form as above. A negative i is rejected separately.
        if ((nb > limit - i) || (i < 0)) {
            throw new IndexOutOfBoundsException();
        }
        return i;
    }

    final long getMark() { // package-private
        return markPosition;
    }

    /**
     * Advised that all states of buffer not be saved.
     */
    final void discardState() { // package-private
        // Afterwards remaining() is 0 and every get underflows.
        capacity = 0;
        limit = 0;
        position = 0;
        markPosition = -1;
    }

    /**
     * Advised that marked position not be saved.
     */
    final void discardMark() { // package-private
        markPosition = -1;
    }

    /**
     * Obtains the next byte.
     *
     * @return The next byte
     */
    public byte get() {
        long address = ix(nextGetPosition());
        return unsafe.getByte(address);
    }

    /**
     * Reads the data to array.
     *
     * @param array  The array to receive bytes.
     * @param offset The offset of array location.
     * @param length The length of data
     * @return self object
     */
    public OckShuffleBlobBuffer getByte(byte[] array, int offset, long length) {
        checkBounds(offset, length, array.length);
        // Checked before any byte is read, so a short buffer leaves position unchanged.
        if (length > remaining()) {
            throw new BufferUnderflowException();
        }

        long end = Math.addExact(offset, length);
        for (int i = offset; i < end; ++i) {
            array[i] = this.get();
        }
        return this;
    }

    /**
     * Reads the data to array.
     *
     * @param dst buffer array to read
     * @return self object
     */
    public OckShuffleBlobBuffer get(byte[] dst) {
        return this.getByte(dst, 0, dst.length);
    }

    /**
     * Reads the data to array.
     *
     * @param dst    The array receiving bytes.
     * @param offset The offset of dst array location.
     * @param length The length of data.
     * @return self object
     */
    public OckShuffleBlobBuffer get(byte[] dst, int offset, int length) {
        // Example: with position 10 and limit 100, reading 20 bytes copies from offset 10 and
        // leaves position at 30. Reading 95 bytes throws BufferUnderflowException and moves
        // nothing.
        if (length > LONG_BYTES - 2) {
            // Total length for long is 8 bytes
            checkBounds(offset, length, dst.length);
            long pos = position();
            long lim = limit();
            // A position beyond the limit counts as nothing left to read.
            long rem = (pos <= lim ? lim - pos : 0);
            if (length > rem) {
                throw new BufferUnderflowException();
            }
            copyToArray(ix(pos), dst, arrayBaseOffset, offset, length);
            position(pos + length);
        } else {
            // Short reads go byte by byte through get(), which advances position for each byte.
            getByte(dst, offset, length);
        }
        return this;
    }
}
