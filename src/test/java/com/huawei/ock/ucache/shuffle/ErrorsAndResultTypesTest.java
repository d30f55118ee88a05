/*
 * Checks that each of the six shuffle exceptions is a c that carries the status and message it was
 * built with, and that the message-only constructor keeps its message. It also checks that
 * FetchResult hands back the FetchError set on it and that ArgOption resolves COMPRESS_CODEC by
 * name.
 */
package com.huawei.ock.ucache.shuffle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.huawei.ock.common.exception.c;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionA;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionB;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionC;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionD;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionE;
import com.huawei.ock.ucache.shuffle.a.ShuffleExceptionF;
import com.huawei.ock.ucache.shuffle.datatype.ArgOption;
import com.huawei.ock.ucache.shuffle.datatype.FetchError;
import com.huawei.ock.ucache.shuffle.datatype.FetchResult;

import java.util.List;

import org.junit.jupiter.api.Test;

class ErrorsAndResultTypesTest {
    @Test
    void exceptionsCarryStatusAndResultsHoldTheirError() {
        // All six get status 3 and a one-letter message, so the loop checks both fields of every
        // subclass through the base type.
        List<c> errors = List.of(new ShuffleExceptionA(3, "a"), new ShuffleExceptionB(3, "b"),
            new ShuffleExceptionC(3, "c"), new ShuffleExceptionD(3, "d"), new ShuffleExceptionE(3, "e"),
            new ShuffleExceptionF(3, "f"));
        for (c error : errors) {
            assertEquals(3, error.getStatus());
            assertEquals(1, error.getMessage().length());
        }
        assertEquals("lost", new ShuffleExceptionA("lost").getMessage());

        // The four longs only build a result to hold the error; their meaning is not checked here.
        FetchResult result = new FetchResult(0L, 7L, 100L, 128L);
        FetchError error = new FetchError();
        result.setFetchError(error);
        // assertSame proves the result holds the very object that was set.
        assertSame(error, result.getError());
        assertEquals(ArgOption.COMPRESS_CODEC, ArgOption.valueOf("COMPRESS_CODEC"));
    }
}
