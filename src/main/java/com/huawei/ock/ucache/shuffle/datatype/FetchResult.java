package com.huawei.ock.ucache.shuffle.datatype;

/**
 * Shuffle fetch a buffer result
 * with data block,and return the meta data
 */
public class FetchResult {
    private final long ret;
    private final long blobId;
    private final long dataSize;
    private final long capacity;
    /**
     * Zero until setAddress is called. Only address and error change after construction.
     */
    private long address;

    /**
     * Null unless setFetchError has been called, so callers must check for null before using it.
     */
    private FetchError error;

    /**
     * fetch result
     *
     * @param ret      ret
     * @param blobId   blobId
     * @param dataSize dataSize
     * @param cap      capacity
     */
    public FetchResult(final long ret, final long blobId, final long dataSize, final long cap) {
        this.address = 0L;
        this.ret = ret;
        this.blobId = blobId;
        this.dataSize = dataSize;
        this.capacity = cap;
    }

    /**
     * get ret
     *
     * @return ret
     */
    public long getRet() {
        return this.ret;
    }

    /**
     * get blobId
     *
     * @return blobId
     */
    public long getBlobId() {
        return this.blobId;
    }

    /**
     * get data size
     *
     * @return dataSize
     */
    public long getDataSize() {
        return this.dataSize;
    }

    /**
     * get capacity
     *
     * @return capacity
     */
    public long getCapacity() {
        return this.capacity;
    }

    /**
     * get address
     *
     * @return address
     */
    public long getAddress() {
        return this.address;
    }

    public void setAddress(final long addr) {
        this.address = addr;
    }

    public void setFetchError(final FetchError error) {
        this.error = error;
    }

    public FetchError getError() {
        return this.error;
    }
}
