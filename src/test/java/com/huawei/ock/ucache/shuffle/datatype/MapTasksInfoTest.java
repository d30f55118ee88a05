/*
 * Checks that MapTasksInfo gets a nonzero native handle when built and keeps one native record per
 * addTask call.
 */
package com.huawei.ock.ucache.shuffle.datatype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class MapTasksInfoTest {
    @Test
    void storesEachTaskInANativeRecord() {
        MapTasksInfo info = new MapTasksInfo();
        assertNotEquals(0L, info.getNativeObjHandle());
        info.addTask(0, 4, 2);
        info.addTask(1, 4, 2);
        // Two tasks were added, so exactly two records are expected.
        assertEquals(2, info.recordNum());
    }
}
