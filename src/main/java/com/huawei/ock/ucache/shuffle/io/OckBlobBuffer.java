package com.huawei.ock.ucache.shuffle.io;

import com.huawei.ock.common.io.OckCommonBuffer;
import com.huawei.ock.ucache.shuffle.NativeShuffle;

/**
 * Base class of OckShuffleBlobBuffer
 * It propagates memory addressing, allocation and deallocation.
 */
public abstract class OckBlobBuffer extends OckCommonBuffer {
    /**
     * namespace of the blob
     */
    private String namespace;

    /**
     * A block with a unique identifier
     */
    private long blobId;

    /**
     * Buffer property information,
     * such as compression,
     * read and write, etc
     */
    private int flags;

    private String bmId = null;

    /**
     * OckBlobBuffer initialization
     */
    public OckBlobBuffer() {
    }

    /**
     * OckBlobBuffer initialization
     *
     * @param namespace namespace
     * @param blobId    blobId
     * @param flags     flags
     */
    public OckBlobBuffer(final String namespace, final long blobId, final int flags) {
        this.namespace = namespace;
        this.blobId = blobId;
        this.flags = flags;
    }

    /**
     * destroy blob, release the relevant resources
     */
    @Override
    public void destroy() {
        // forget the blob identity
        namespace = null;
        // Only the identity is cleared and the mapping is left in place. Call unmapBuffer before
        // this, because it needs the blobId.
        blobId = 0L;
        bmId = null;
    }

    public OckBlobBuffer put(byte[] src, int offset, int pos, int len) {
        // pos is an offset from the mapped address. Nothing here compares pos with a capacity or
        // limit.
        checkBounds(offset, len, src.length);
        // Copies longer than 6 bytes use one bulk copy. Shorter ones go byte by byte.
        if (len > 6) {
            copyFromArray(src, arrayBaseOffset, offset, ix(pos), len);
        } else {
            int end = offset + len;
            for (int i = offset; i < end; ++i) {
                // Widening to long keeps pos + i from overflowing int before the address is
                // computed.
                unsafe.putByte(ix((long) pos + i - offset), src[i]);
            }
        }
        return this;
    }

    @Override
    public OckBlobBuffer get(byte[] dst, int offset, int pos, int len) {
        checkBounds(offset, len, dst.length);
        if (len > 6) {
            copyToArray(ix(pos), dst, arrayBaseOffset, offset, len);
        } else {
            int end = offset + len;
            for (int i = offset; i < end; ++i) {
                dst[i] = unsafe.getByte(ix((long) pos + i - offset));
            }
        }
        return this;
    }

    /**
     * Map the buffer from C layer.
     *
     * @param cap   capacity
     * @param shift address shift
     * @throws Exception Cache Ock Exception
     */
    public void mapHandle(long cap, int shift) throws Exception {
        // A capacity of 0 or less leaves the address unset, so empty blobs are never mapped.
        if (cap > 0) {
            long address = NativeShuffle.shuffleBlobObtainRawAddress(blobId, namespace);
            // Offset 0 of this buffer lies shift bytes past the raw start. The hash write buffer
            // subtracts the same shift again before unmapping.
            setAddress(address + shift);
        }
    }

    /**
     * Unmap the buffer from C layer.
     *
     * @param address mapped address to release
     * @throws Exception Cache Ock Exception
     */
    public void unmapBuffer(long address) throws Exception {
        NativeShuffle.shuffleBlobReleaseRawAddress(blobId, address);
    }

    public void unmapBuffer() throws Exception {
        unmapBuffer(getAddress());
    }

    /**
     * get blob id
     *
     * @return blob id
     */
    public long getBlobId() {
        return blobId;
    }

    public void setBlobId(long blobId) {
        this.blobId = blobId;
    }

    /**
     * get the namespace of the buffer
     *
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * set the namespace
     *
     * @param namespace namespace of the buffer
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
