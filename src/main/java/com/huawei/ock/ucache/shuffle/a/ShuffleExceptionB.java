/*
 * Exception type that adds no state or logic, only forwarding a message, or a status code with a
 * message, to its parent constructors.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionB extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = -320982697055132419L;

    public ShuffleExceptionB() {
    }

    public ShuffleExceptionB(String msg) {
        super(msg);
    }

    public ShuffleExceptionB(int status, String msg) {
        super(status, msg);
    }
}
