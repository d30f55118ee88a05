/*
 * Exception type whose three constructors forward nothing, a message, or an integer status with a
 * message, unchanged to its parent class.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionC extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = -4318825173791424216L;

    public ShuffleExceptionC() {
    }

    public ShuffleExceptionC(String msg) {
        super(msg);
    }

    public ShuffleExceptionC(int status, String msg) {
        super(status, msg);
    }
}
