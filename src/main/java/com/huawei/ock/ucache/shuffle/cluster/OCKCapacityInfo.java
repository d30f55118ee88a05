/*
 * Holds one host's used and total capacity, either passed in directly or parsed from a
 * dash-separated string such as one produced by native code.
 */
package com.huawei.ock.ucache.shuffle.cluster;

/**
 * Capacity usage of a host
 */
public class OCKCapacityInfo {
    String host;

    long used = 0L;

    long total = 0L;

    public OCKCapacityInfo(String host, long used, long total) {
        this.host = host;
        this.used = used;
        this.total = total;
    }

    public OCKCapacityInfo(String capacityString) {
        // Expects exactly host-used-total, e.g. "node1-100-200"; a host containing '-' or a
        // missing trailing field changes the part count and is rejected.
        String[] capacityStrings = capacityString.split("-");
        if (capacityStrings.length != 3) {
            throw new IllegalArgumentException("Failed to transform capacity info:" + capacityString + " to java");
        }

        try {
            this.host = capacityStrings[0];
            this.used = Long.parseLong(capacityStrings[1]);
            this.total = Long.parseLong(capacityStrings[2]);
        } catch (NumberFormatException numberFormatException) {
            // Rethrows with the whole input string added so the failing value shows in the
            // message.
            throw new NumberFormatException("Failed to transform capacity info:" + capacityString + " to java "
                + numberFormatException.getMessage());
        }
    }

    public String getHost() {
        return host;
    }

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }
}
