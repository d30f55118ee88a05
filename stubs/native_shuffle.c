/*
 * Stand-in for the native cache library: it implements the JNI functions that
 * com.huawei.ock.ucache.shuffle.NativeShuffle declares, keeping blobs and map task
 * info records in this process's memory instead of the cache's shared memory.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EXCEPTION_CLASS "com/huawei/ock/common/exception/c"

typedef struct Blob {
    jlong id;
    char *namespace;
    char *taskId;
    jint capacity;
    jint partitionNums;
    jint flags;
    unsigned char *data;
    int committed;
    jlong taskAttemptId;
    jint shuffleId;
    jint mapTaskNums;
    jint reduceTaskNums;
    jint pairRegionSize;
    struct Blob *next;
} Blob;

typedef struct {
    jint *values; /* (mapId, numPartitions, numReduce) per task */
    size_t count;
} MapTaskInfo;

static Blob *blobs = NULL;
static jlong nextBlobId = 1;

static void throwCacheException(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, EXCEPTION_CLASS);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

static char *copyString(JNIEnv *env, jstring str)
{
    if (str == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

static Blob *findBlob(JNIEnv *env, jlong blobId, jstring namespace)
{
    char *ns = copyString(env, namespace);
    Blob *blob = blobs;
    while (blob != NULL && (blob->id != blobId || ns == NULL || strcmp(blob->namespace, ns) != 0)) {
        blob = blob->next;
    }
    free(ns);
    return blob;
}

JNIEXPORT jlong JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_createMapTaskInfo(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(MapTaskInfo));
}

JNIEXPORT void JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_putValueIntoMapTaskInfo(JNIEnv *env,
    jclass cls, jlong handle, jint mapId, jint numPartitions, jint numReduce)
{
    MapTaskInfo *info = (MapTaskInfo *)(intptr_t)handle;
    info->values = realloc(info->values, (info->count + 1) * 3 * sizeof(jint));
    info->values[info->count * 3] = mapId;
    info->values[info->count * 3 + 1] = numPartitions;
    info->values[info->count * 3 + 2] = numReduce;
    info->count++;
}

JNIEXPORT jlong JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_shuffleLocalBlobGet(JNIEnv *env,
    jclass cls, jstring namespace, jstring taskId, jint capacity, jint partitionNums, jint flags)
{
    if (capacity < 0 || namespace == NULL) {
        throwCacheException(env, "invalid blob request: negative capacity or no namespace");
        return 0;
    }
    Blob *blob = calloc(1, sizeof(Blob));
    blob->data = calloc(capacity > 0 ? (size_t)capacity : 1, 1);
    blob->id = nextBlobId++;
    blob->namespace = copyString(env, namespace);
    blob->taskId = copyString(env, taskId);
    blob->capacity = capacity;
    blob->partitionNums = partitionNums;
    blob->flags = flags;
    blob->next = blobs;
    blobs = blob;
    return blob->id;
}

JNIEXPORT jlong JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_shuffleBlobObtainRawAddress(JNIEnv *env,
    jclass cls, jlong blobId, jstring namespace)
{
    Blob *blob = findBlob(env, blobId, namespace);
    if (blob == NULL) {
        char msg[64];
        snprintf(msg, sizeof(msg), "blob %lld is not held in this namespace", (long long)blobId);
        throwCacheException(env, msg);
        return 0;
    }
    return (jlong)(intptr_t)blob->data;
}

JNIEXPORT void JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_shuffleBlobReleaseRawAddress(JNIEnv *env,
    jclass cls, jlong blobId, jlong address)
{
    Blob *blob = blobs;
    while (blob != NULL && blob->id != blobId) {
        blob = blob->next;
    }
    if (blob == NULL || (jlong)(intptr_t)blob->data != address) {
        throwCacheException(env, "address was not handed out for this blob");
    }
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_ucache_shuffle_NativeShuffle_shuffleLocalBlobCommit(JNIEnv *env,
    jclass cls, jstring namespace, jlong blobId, jint flags, jlong taskAttemptId, jint shuffleId,
    jint partitionNums, jint mapTaskNums, jint reduceTaskNums, jint pairRegionSize)
{
    Blob *blob = findBlob(env, blobId, namespace);
    if (blob == NULL) {
        return -1;
    }
    blob->committed = 1;
    blob->flags = flags;
    blob->taskAttemptId = taskAttemptId;
    blob->shuffleId = shuffleId;
    blob->partitionNums = partitionNums;
    blob->mapTaskNums = mapTaskNums;
    blob->reduceTaskNums = reduceTaskNums;
    blob->pairRegionSize = pairRegionSize;
    return 0;
}
