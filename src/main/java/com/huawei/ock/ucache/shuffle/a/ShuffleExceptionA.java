/*
 * Exception type with no behavior of its own: its constructors pass an optional message, or a
 * status plus message, to its parent.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionA extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = 7045009844372498123L;

    public ShuffleExceptionA() {
    }

    public ShuffleExceptionA(String msg) {
        super(msg);
    }

    public ShuffleExceptionA(int status, String msg) {
        super(status, msg);
    }
}
