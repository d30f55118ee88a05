package com.huawei.ock.common.io;

import sun.misc.Unsafe;

import java.lang.reflect.Field;

/**
 * Buffer over native memory at an address.
 * Offsets are turned into addresses with ix, and bytes move between arrays and native memory
 * through Unsafe.
 */
public abstract class OckCommonBuffer {
    protected static final Unsafe unsafe = loadUnsafe();

    /**
     * offset of the first element of a byte array
     */
    protected static final long arrayBaseOffset = unsafe.arrayBaseOffset(byte[].class);

    /**
     * address of offset 0 of this buffer
     */
    private long address;

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * destroy the buffer, release the relevant resources
     */
    public abstract void destroy();

    /**
     * Reads len bytes at offset pos of this buffer into dst from offset on.
     *
     * @param dst    array receiving bytes
     * @param offset offset in dst
     * @param pos    offset in this buffer
     * @param len    number of bytes
     * @return self object
     */
    public abstract OckCommonBuffer get(byte[] dst, int offset, int pos, int len);

    public long getAddress() {
        return address;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    /**
     * address of an offset in this buffer
     *
     * @param i offset
     * @return address
     */
    protected long ix(long i) {
        return address + i;
    }

    /**
     * Checks that [off, off + len) lies within an array of size elements.
     *
     * @param off  offset
     * @param len  length
     * @param size size of the array
     */
    protected static void checkBounds(long off, long len, long size) {
        if ((off | len | (off + len) | (size - (off + len))) < 0) {
            throw new IndexOutOfBoundsException("off " + off + ", len " + len + ", size " + size);
        }
    }

    protected static void copyFromArray(Object src, long srcBaseOffset, long srcPos, long dstAddr, long len) {
        unsafe.copyMemory(src, srcBaseOffset + srcPos, null, dstAddr, len);
    }

    protected static void copyToArray(long srcAddr, Object dst, long dstBaseOffset, long dstPos, long len) {
        unsafe.copyMemory(null, srcAddr, dst, dstBaseOffset + dstPos, len);
    }
}
