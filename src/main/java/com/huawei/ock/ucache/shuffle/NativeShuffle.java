package com.huawei.ock.ucache.shuffle;

import com.huawei.ock.common.exception.c;

/**
 * JNI bridge to the native cache library, which keeps shuffle blobs in shared memory.
 */
public class NativeShuffle {
    static {
        System.loadLibrary("ockshuffle");
    }

    private NativeShuffle() {
    }

    /**
     * create a native map task info record
     *
     * @return handle of the record
     */
    public static native long createMapTaskInfo();

    /**
     * append a map task to a map task info record
     *
     * @param handle        handle of the record
     * @param mapId         map id
     * @param numPartitions partition numbers
     * @param numReduce     reduce numbers
     */
    public static native void putValueIntoMapTaskInfo(long handle, int mapId, int numPartitions, int numReduce);

    /**
     * get a local blob from the cache
     *
     * @param namespace     namespace
     * @param taskId        task id
     * @param capacity      capacity in bytes
     * @param partitionNums partition numbers
     * @param flags         blob flags
     * @return blob id
     * @throws c Cache Ock Exception
     */
    public static native long shuffleLocalBlobGet(String namespace, String taskId, int capacity, int partitionNums,
        int flags) throws c;

    /**
     * map a blob and obtain its raw address
     *
     * @param blobId    blob id
     * @param namespace namespace
     * @return raw address
     * @throws c Cache Ock Exception
     */
    public static native long shuffleBlobObtainRawAddress(long blobId, String namespace) throws c;

    /**
     * release a raw address obtained for a blob
     *
     * @param blobId  blob id
     * @param address raw address
     * @throws c Cache Ock Exception
     */
    public static native void shuffleBlobReleaseRawAddress(long blobId, long address) throws c;

    /**
     * commit a local blob
     *
     * @return 0 on success, otherwise a status code
     */
    public static native int shuffleLocalBlobCommit(String namespace, long blobId, int flags, long taskAttemptId,
        int shuffleId, int partitionNums, int mapTaskNums, int reduceTaskNums, int pairRegionSize);
}
