/*
 * Checks that OCKCapacityInfo splits a "host-used-total" string on dashes into a host and two
 * longs, and rejects any other shape.
 */
package com.huawei.ock.ucache.shuffle.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OCKCapacityInfoTest {
    @Test
    void parsesHostUsedAndTotal() {
        OCKCapacityInfo info = new OCKCapacityInfo("node1-512-1024");
        assertEquals("node1", info.getHost());
        assertEquals(512L, info.getUsed());
        assertEquals(1024L, info.getTotal());
    }

    @Test
    void refusesWrongPartCountAndNonNumbers() {
        assertThrows(IllegalArgumentException.class, () -> new OCKCapacityInfo("node1-512"));
        // A dash inside the host yields four parts, so the string is refused instead of being
        // joined back.
        assertThrows(IllegalArgumentException.class, () -> new OCKCapacityInfo("node-1-512-1024"));
        // A non-numeric part raises NumberFormatException, and its message must quote the whole
        // input.
        NumberFormatException e = assertThrows(NumberFormatException.class,
            () -> new OCKCapacityInfo("node1-512-lots"));
        assertTrue(e.getMessage().contains("node1-512-lots"), e.getMessage());
    }
}
