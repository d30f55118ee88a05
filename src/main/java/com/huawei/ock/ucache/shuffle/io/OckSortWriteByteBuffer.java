package com.huawei.ock.ucache.shuffle.io;

import com.huawei.ock.ucache.shuffle.NativeShuffle;

/**
 * Used for sort-based write.
 *
 */
public class OckSortWriteByteBuffer extends OckWriteByteBuffer {
    /**
     * Record data grows upward from 0, and the record count sits in the last 4 bytes. Index
     * entries of 12 bytes (pid, start, len, big-endian) grow downward below the count.
     */
    private int indexPos;

    private int dataPos;

    private int recordNumPos;

    private int recordCount;

    private byte[] metaInfo;

    private static final int INT_BYTES = 4;

    /**
     * Max_INT
     */
    private static final int MAX_INT = 0x7FFFFFFF;

    private static final int MAX_BYTE_INDEX = INT_BYTES - 1;

    public OckSortWriteByteBuffer() {
        recordCount = 0;
        this.metaInfo = new byte[INT_BYTES * 3];
    }

    /**
     * init shuffle block writer
     *
     * @param namespace namespace
     * @param taskId task Id
     * @param flags block flag
     * @throws Exception Cache Ock Exception
     */
    @Override
    public void init(String namespace, String taskId, int flags) throws Exception {
        setNamespace(namespace);
        long blobId = NativeShuffle.shuffleLocalBlobGet(namespace, taskId, getCapacity(), getPartitionNums(), flags);
        setBlobId(blobId);
        setFlags(flags);
        setTaskId(taskId);

        mapHandle(getCapacity(), 0);
        dataPos = 0;
        indexPos = getCapacity() - INT_BYTES;
        // indexPos starts at the count's slot and writeIndex steps down before writing. With
        // capacity 1000 the count is at 996 and the first entry at 984.
        recordNumPos = getCapacity() - INT_BYTES;

        // init record num to be 0
        updateRecordNum(recordCount);
    }

    /**
     * 初始化分区数量
     *
     * @param capBytes      总容量
     * @param minCapBytes   最小内存数
     * @param avgSize       平均分区 内存大小
     * @param numPartitions 分区数量
     */
    @Override
    public void initCap(int capBytes, int minCapBytes, int avgSize, int numPartitions, boolean pairRegion) {
        // The pair-region flag is ignored. Only capacity is set; realCapacity is not.
        setPartitionNums(numPartitions);
        int target = (int) Math.min((long) avgSize * numPartitions, Integer.MAX_VALUE);
        if (target < 0) {
            target = Integer.MAX_VALUE;
        }

        target = Math.max(target, minCapBytes);
        target = Math.min(capBytes, target);
        setCapacity(target);
    }

    @Override
    public void writeIndex(byte[] src, int len, int pid) {
        indexPos -= INT_BYTES * 3;
        put(src, 0, indexPos, len);
    }

    @Override
    public void writeData(byte[] src, int len, int pid) {
        put(src, 0, dataPos, len);
        updateMetaInfo(pid, dataPos, len);
        dataPos += len;
        recordCount += 1;
        // Rewritten after every record so the stored count always matches the index entries.
        updateRecordNum(recordCount);
    }

    @Override
    public boolean isEnough(int len, int unused) throws Exception {
        long nextPos = Math.addExact(dataPos, len);
        // Strictly below, so room stays free for this record's index entry under the current one.
        return nextPos < indexPos - INT_BYTES * 3;
    }

    /**
     * updateMetaInfo
     *
     * @param pid pid
     * @param start start of the record data
     * @param len length of the record data
     */
    public void updateMetaInfo(int pid, int start, int len) {
        for (int i = 0; i < INT_BYTES; i++) {
            metaInfo[i] = (byte) ((pid >> (8 * (MAX_BYTE_INDEX - i))) & 0xFF);
            metaInfo[INT_BYTES + i] = (byte) ((start >> (8 * (MAX_BYTE_INDEX - i))) & 0xFF);
            metaInfo[INT_BYTES * 2 + i] = (byte) ((len >> (8 * (MAX_BYTE_INDEX - i))) & 0xFF);
        }
        writeIndex(metaInfo, INT_BYTES * 3, pid);
    }

    /**
     * updateRecordNum
     *
     * @param value record number
     */
    public void updateRecordNum(int value) {
        byte[] converted = new byte[INT_BYTES];

        for (int i = 0; i < INT_BYTES; i++) {
            converted[i] = (byte) ((value >> (8 * (MAX_BYTE_INDEX - i))) & 0xFF);
        }
        put(converted, 0, recordNumPos, INT_BYTES);
    }
}
