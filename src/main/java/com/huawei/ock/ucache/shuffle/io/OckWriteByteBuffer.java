package com.huawei.ock.ucache.shuffle.io;

import com.huawei.ock.ucache.shuffle.NativeShuffle;

import java.util.logging.Logger;

/**
 * Used for ShuffleWriteByteBuffer Writer.
 *
 */

public abstract class OckWriteByteBuffer extends OckBlobBuffer {
    private static final Logger LOGGER = Logger.getLogger(OckWriteByteBuffer.class.getName());

    /**
     * 总容量大小
     */
    private int capacity;

    /**
     * 实际容量大小
     */
    private int realCapacity;

    /**
     * 索引区域大小
     */
    private int indexRegionSize;

    /**
     * 数据区域大小
     */
    private int dataRegionSize;

    /**
     * 分区个数
     */
    private int partitionNums;

    private String taskId;

    /**
     * init 初始化分区数量
     *
     * @param capBytes      总容量
     * @param minCapBytes   最小内存数
     * @param avgSize       平均分区 内存大小
     * @param numPartitions 分区数量
     */
    public abstract void initCap(int capBytes, int minCapBytes, int avgSize, int numPartitions, boolean pairRegion);

    /**
     *  local buffer init
     * @param namespace namespace,and namespace is fixed string.
     * @param taskId taskId is executorId with shuffleId, mapId and taskAttemptId.
     *               One executor has a unique block.
     * @param flags flags set to the buffer,This buffer is writable.
     * @throws Exception Cache Ock Exception
     */
    public abstract void init(String namespace, String taskId, int flags) throws Exception;

    /**
     * flush commit
     *
     * @param last whether last commit
     * @param taskAttemptId task attempt id
     * @param shuffleId shuffleId
     * @param partitionNums partition numbers
     * @param mapTaskNums map tasks
     * @param reduceTaskNums reduce tasks
     * @return 0
     * @throws Exception Cache Ock Exception
     */
    public int flush(Boolean last, long taskAttemptId, int shuffleId, int partitionNums, int mapTaskNums, int reduceTaskNums) throws Exception {
        // Flag 1 marks the last commit. The last argument is 0 because there is no pair region
        // here.
        setFlags(last ? 1 : 0);
        NativeShuffle.shuffleLocalBlobCommit(
            getNamespace(),
            getBlobId(),
            getFlags(),
            taskAttemptId,
            shuffleId,
            partitionNums,
            mapTaskNums,
            reduceTaskNums,
            0);

        // Intermediate commits keep the buffer mapped for further writes. Only the last commit
        // unmaps.
        if (last) {
            // manual release
            unmapBuffer();
        }
        // Returns 0 whatever the commit reports. The hash subclass returns the commit result
        // instead.
        return 0;
    }

    /**
     * Callers check isEnough before each writeData, because subclasses choose the write target
     * here.
     */
    public abstract boolean isEnough(int len, int pid) throws Exception;

    /**
     * write an index entry for Shuffle
     *
     * @param src source bytes
     * @param len length of the entry
     * @param pid partition id
     */
    public abstract void writeIndex(byte[] src, int len, int pid);

    public abstract void writeData(byte[] src, int len, int pid);

    /**
     * 总容量大小
     *
     * @return capacity
     */
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getRealCapacity() {
        return realCapacity;
    }

    public void setRealCapacity(int realCapacity) {
        this.realCapacity = realCapacity;
    }

    public int getIndexRegionSize() {
        return indexRegionSize;
    }

    public void setIndexRegionSize(int indexRegionSize) {
        this.indexRegionSize = indexRegionSize;
    }

    public int getDataRegionSize() {
        return dataRegionSize;
    }

    public void setDataRegionSize(int dataRegionSize) {
        this.dataRegionSize = dataRegionSize;
    }

    public int getPartitionNums() {
        return partitionNums;
    }

    public void setPartitionNums(int partitionNums) {
        this.partitionNums = partitionNums;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
