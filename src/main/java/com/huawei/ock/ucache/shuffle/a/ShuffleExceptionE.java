/*
 * Exception type that only forwards its arguments: an empty constructor, a message constructor and
 * a status-plus-message constructor, all delegating upward.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionE extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = -5013665087456024249L;

    public ShuffleExceptionE() {
    }

    public ShuffleExceptionE(String msg) {
        super(msg);
    }

    public ShuffleExceptionE(int status, String msg) {
        super(status, msg);
    }
}
