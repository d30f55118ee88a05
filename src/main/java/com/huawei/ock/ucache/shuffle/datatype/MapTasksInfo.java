package com.huawei.ock.ucache.shuffle.datatype;

import com.huawei.ock.ucache.shuffle.NativeShuffle;

/**
 * Record map task info of a single compute node
 *
 */
public class MapTasksInfo {
    private long handle = 0L;

    private int recordNum = 0;

    public MapTasksInfo() {
        // Each instance allocates its own native map-task-info object, and this class never frees
        // it.
        this.handle = NativeShuffle.createMapTaskInfo();
    }

    /**
     * get the number of tasks in this node
     *
     * @return task num
     */
    public int recordNum() {
        return recordNum;
    }

    public void addTask(int mapId, int numPartitions, int numReduce) {
        NativeShuffle.putValueIntoMapTaskInfo(handle, mapId, numPartitions, numReduce);
        // Counts only tasks added through this instance. A handle swapped in with
        // setNativeObjHandle keeps the old count.
        recordNum++;
    }

    /**
     * get handle of map task info
     *
     * @return handle
     */
    public long getNativeObjHandle() {
        return this.handle;
    }

    public void setNativeObjHandle(long handle) {
        this.handle = handle;
    }
}
