package com.huawei.ock.ucache.shuffle.datatype;

/**
 * Shuffle option key
 */
public enum ArgOption {
    /**
     * compression codec
     */
    COMPRESS_CODEC
}
