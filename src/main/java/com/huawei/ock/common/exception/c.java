package com.huawei.ock.common.exception;

/**
 * Cache Ock Exception, the common checked exception of the cache and its shuffle service.
 * It keeps the status code that the native side or a caller reports.
 */
public class c extends Exception {
    private static final long serialVersionUID = -1935316442702547871L;

    /**
     * status code, 0 when none is given
     */
    private final int status;

    public c() {
        this.status = 0;
    }

    public c(String msg) {
        super(msg);
        this.status = 0;
    }

    public c(int status, String msg) {
        super(msg);
        this.status = status;
    }

    /**
     * get the status code
     *
     * @return status code
     */
    public int getStatus() {
        return status;
    }
}
