/*
 * Exception type with no extra fields or logic: each constructor hands its message or
 * status-and-message arguments directly to the parent.
 */
package com.huawei.ock.ucache.shuffle.a;

public class ShuffleExceptionD extends com.huawei.ock.common.exception.c {
    private static final long serialVersionUID = 2666862598877001250L;

    public ShuffleExceptionD() {
    }

    public ShuffleExceptionD(String msg) {
        super(msg);
    }

    public ShuffleExceptionD(int status, String msg) {
        super(status, msg);
    }
}
