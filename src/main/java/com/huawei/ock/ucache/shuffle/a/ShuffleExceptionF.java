/*
 * Exception type with no logic of its own, delegating its optional message and optional integer
 * status straight to the parent class's constructors.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionF extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = 5481228808139387075L;

    public ShuffleExceptionF() {
    }

    public ShuffleExceptionF(String msg) {
        super(msg);
    }

    public ShuffleExceptionF(int status, String msg) {
        super(status, msg);
    }
}
