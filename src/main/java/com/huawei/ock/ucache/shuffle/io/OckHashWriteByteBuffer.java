/*
 * Lays out hash-shuffle records in a natively mapped blob as per-partition slots, then stores two
 * big-endian int tables at the tail giving each slot's partition and used bytes. initCap must run
 * first to size the layout and choose the pair-region mode, then init obtains and maps the blob.
 * Each record goes through isEnough, which picks a slot and leaves it in currentSlot and
 * currentUsed for the writeData that follows; flush writes the tables, commits and unmaps.
 */
package com.huawei.ock.ucache.shuffle.io;

import com.huawei.ock.ucache.shuffle.NativeShuffle;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * for hash write.
 * layout is [slot data...|slotPartitions|slotUsed], the two tables at the end of the capacity
 *
 */
public class OckHashWriteByteBuffer extends OckWriteByteBuffer {
    private int slotUsedOffset;

    private int slotPartitionsOffset;

    private int eachPartitionSize;

    private int pairRegionSize;

    private int[] slotPartitions;

    private int[] slotUsed;

    /**
     * Slot and its used bytes chosen by the last isEnough call; writeData relies on them and
     * ignores its pid argument.
     */
    private int currentSlot;

    private int nextSlot;

    private int currentUsed;

    private int pairSlot;

    /**
     * Partition id to current slot, -1 meaning none yet; slotPartitions is the reverse map and
     * slotUsed the bytes used per slot.
     */
    private int[] partitionSlots;

    private boolean usePairRegion;

    private int dataBytes;

    private byte[] scratch;

    private static final int INT_BYTES = 4;

    private static final int INDEX_ENTRY_BYTES = 8;

    public OckHashWriteByteBuffer() {
        this.currentSlot = -1;
        this.currentUsed = 0;
        this.pairSlot = -1;
        this.scratch = new byte[INT_BYTES];
        this.nextSlot = 0;
        this.usePairRegion = true;
        this.dataBytes = 0;
    }

    /**
     * init shuffle data write buffer info
     *
     * @param namespace namespace
     * @param taskId task Id
     * @param flags buffer flag
     * @throws Exception Cache Ock Exception
     */
    @Override
    public void init(String namespace, String taskId, int flags) throws Exception {
        setNamespace(namespace);
        long blobId = NativeShuffle.shuffleLocalBlobGet(namespace, taskId, getRealCapacity(), getPartitionNums(),
                flags);
        setBlobId(blobId);
        setFlags(flags);
        setTaskId(taskId);

        int numPartitions = getPartitionNums();
        this.partitionSlots = new int[numPartitions];
        Arrays.fill(partitionSlots, -1);
        this.slotPartitions = new int[numPartitions];
        Arrays.fill(slotPartitions, -1);
        this.slotUsed = new int[numPartitions];
        Arrays.fill(slotUsed, 0);

        // With a pair region the working address sits pairRegionSize bytes past the raw mapping;
        // flush subtracts the same shift before unmapping.
        mapHandle(getRealCapacity(), usePairRegion ? pairRegionSize : 0);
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
        setPartitionNums(numPartitions);
        this.usePairRegion = pairRegion;
        // A product past the int range is clamped to Integer.MAX_VALUE, then to capBytes below.
        int target = (int) Math.min((long) avgSize * numPartitions, Integer.MAX_VALUE);
        if (target < 0) {
            target = Integer.MAX_VALUE;
        }
        target = Math.max(target, minCapBytes);
        // minCapBytes raises the target but capBytes is applied last, so capBytes wins when they
        // conflict.
        target = Math.min(capBytes, target);
        setCapacity(target);

        // The tables take the last 8 bytes per partition: target 4000 with 4 partitions puts
        // slotPartitions at 3968 and slotUsed at 3984.
        slotUsedOffset = target - numPartitions * INT_BYTES;
        slotPartitionsOffset = target - numPartitions * INDEX_ENTRY_BYTES;
        // two adjacent slots share a region of twice the partition size
        eachPartitionSize = Math.floorDiv(target, numPartitions) - INDEX_ENTRY_BYTES;
        pairRegionSize = 2 * eachPartitionSize;

        // Continuing the example, eachPartitionSize is 4000/4 - 8 = 992 and pairRegionSize 1984,
        // so realCapacity is 5984 with a pair region.
        int realCapacity = target;
        if (pairRegion) {
            realCapacity = Math.addExact(realCapacity, pairRegionSize);
        }
        setRealCapacity(realCapacity);
    }

    @Override
    public void writeIndex(byte[] src, int len, int pid) {

    }

    @Override
    public void writeData(byte[] src, int len, int pid) {
        int offset;
        // Even slots grow forward from their start, odd slots backward from the end of the shared
        // pair, e.g. slot 1 with 992-byte slots, 10 used and len 20 writes at 1984 - 30 = 1954.
        if ((currentSlot & 1) == 0) {
            offset = currentSlot * eachPartitionSize + currentUsed;
        } else {
            offset = (currentSlot + 1) * eachPartitionSize - (len + currentUsed);
        }
        put(src, 0, offset, len);
        slotUsed[currentSlot] = len + currentUsed;
        dataBytes += len;
    }

    @Override
    public boolean isEnough(int len, int pid) throws Exception {
        // A record must fit in a single slot, since a newly assigned slot may have no partner room
        // to borrow.
        if (len > eachPartitionSize) {
            throw new IllegalArgumentException("The length of buffer for each partition is insufficient. length is "
                    + len + ", eachPartitionSize is " + eachPartitionSize);
        }

        // Predict currentSlot
        currentSlot = partitionSlots[pid];
        // Slots are handed out in order; once all numPartitions slots are taken the record cannot
        // be placed.
        if (currentSlot == -1) {
            currentSlot = nextSlot++;
            if (currentSlot >= getPartitionNums()) {
                return false;
            }
            partitionSlots[pid] = currentSlot;
            slotPartitions[currentSlot] = pid;
        }
        currentUsed = slotUsed[currentSlot];

        // Predict region size.
        if ((currentSlot & 1) == 0) {
            pairSlot = currentSlot + 1;
        } else {
            pairSlot = currentSlot - 1;
        }
        int pairRegionFree;
        // A final even slot has no partner when the partition count is odd, so only its own size
        // counts and slotUsed is not indexed past the end.
        if ((currentSlot == getPartitionNums() - 1) && (currentSlot & 1) == 0) {
            pairRegionFree = eachPartitionSize - currentUsed;
        } else {
            pairRegionFree = pairRegionSize - currentUsed - slotUsed[pairSlot];
        }
        if (pairRegionFree >= len) {
            return true;
        }
        // Not enough room: pid moves to a fresh slot and the check repeats; old data stays in the
        // old slot, whose slotPartitions entry still names pid, and each retry consumes a slot so
        // recursion ends.
        currentSlot = nextSlot++;
        if (currentSlot >= getPartitionNums()) {
            return false;
        }
        partitionSlots[pid] = currentSlot;
        slotPartitions[currentSlot] = pid;
        return isEnough(len, pid);
    }

    /**
     * Packs ints big-endian, e.g. 258 becomes bytes 00 00 01 02.
     */
    private byte[] toBytes(int[] src, int numInt) {
        byte[] dest = new byte[numInt * INT_BYTES];
        for (int i = 0; i < numInt; i++) {
            int start = i * INT_BYTES;
            dest[start] = (byte) ((src[i] >> (3 * 8)) & 0xFF);
            dest[start + 1] = (byte) ((src[i] >> (2 * 8)) & 0xFF);
            dest[start + 2] = (byte) ((src[i] >> (1 * 8)) & 0xFF);
            dest[start + 3] = (byte) (src[i] & 0xFF);
        }
        return dest;
    }

    @Override
    public int flush(Boolean last, long taskAttemptId, int shuffleId, int partitionNums, int mapTaskNums, int reduceTaskNums)
            throws Exception {
        int numPartitions = getPartitionNums();
        // Unused slots keep -1 in slotPartitions and 0 in slotUsed.
        put(toBytes(slotPartitions, numPartitions), 0, slotPartitionsOffset, numPartitions * INT_BYTES);
        put(toBytes(slotUsed, numPartitions), 0, slotUsedOffset, numPartitions * INT_BYTES);
        // Bit 2 marks a sparse blob and bit 1 the last flush, so a sparse last flush sends 3.
        setFlags(isSparse() ? 2 : 0);
        if (last) {
            setFlags(getFlags() | 1);
        }

        int ret = NativeShuffle.shuffleLocalBlobCommit(getNamespace(), getBlobId(), getFlags(), taskAttemptId,
                shuffleId, getPartitionNums(), mapTaskNums, reduceTaskNums, pairRegionSize);
        // The mapping is released on every flush, last or not, using the raw address when the
        // pair-region shift was applied.
        if (usePairRegion) {
            unmapBuffer(getAddress() - pairRegionSize);
        } else {
            unmapBuffer();
        }
        return ret;
    }

    private boolean isSparse() {
        if (getCapacity() == 0) {
            throw new InvalidParameterException("Capacity is 0.");
        }
        // Sparse means at most 5% of capacity holds record data, e.g. 200 of 4000 bytes.
        return (dataBytes * 1.0 / getCapacity()) <= 0.05;
    }
}
