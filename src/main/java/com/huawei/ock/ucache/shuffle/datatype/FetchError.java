package com.huawei.ock.ucache.shuffle.datatype;

/**
 * Error of a shuffle fetch, held by FetchResult
 */
public class FetchError {
}
