/*
 * Writes four text records into three partitions of a sort-layout blob, commits it, then maps the
 * blob again by its id and reads all of its bytes to decode the index at the end. The last 4 bytes
 * hold the record count, and below them sit 12-byte entries of partition id, start offset and
 * length, one per record.
 */
import com.huawei.ock.ucache.shuffle.io.OckBufferedInputStream;
import com.huawei.ock.ucache.shuffle.io.OckShuffleBlobBuffer;
import com.huawei.ock.ucache.shuffle.io.OckSortWriteByteBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes records of three partitions into a sort-layout blob, commits it, maps
 * the blob again and reads the records back through OckBufferedInputStream.
 */
public class ShuffleExample {
    public static void main(String[] args) throws Exception {
        String[] records = {"apple", "banana", "cherry", "date"};
        OckSortWriteByteBuffer writer = new OckSortWriteByteBuffer();
        // Capacity comes out as 256 * 3 = 768 bytes, the third argument times the partition count,
        // as the sort writer test shows with 500 * 2 = 1000.
        writer.initCap(4096, 256, 256, 3, false);
        writer.init("example", "executor-1_shuffle-0_map-0", 0);
        for (int i = 0; i < records.length; i++) {
            byte[] record = records[i].getBytes(StandardCharsets.UTF_8);
            // By index the records go to partitions 0, 1, 2 and 0; a record that isEnough refuses
            // is skipped rather than written.
            if (writer.isEnough(record.length, i % 3)) {
                writer.writeData(record, record.length, i % 3);
            }
        }
        writer.flush(true, 1L, 0, 3, 1, 3);

        // The namespace must match the one given to init, since a blob asked for under another
        // namespace is refused with c.
        OckShuffleBlobBuffer blob = new OckShuffleBlobBuffer("example", writer.getBlobId(), writer.getCapacity(), 0);
        ByteBuffer bytes = ByteBuffer.wrap(new OckBufferedInputStream(blob, false).readAllBytes());
        // With 768 bytes the count is read at offset 764.
        int count = bytes.getInt(bytes.capacity() - 4);
        for (int i = 1; i <= count; i++) {
            // Entry i lies 12 * i bytes below the count, so the first is at 752 and the fourth at
            // 716.
            int entry = bytes.capacity() - 4 - 12 * i;
            int start = bytes.getInt(entry + 4);
            String record = new String(bytes.array(), start, bytes.getInt(entry + 8), StandardCharsets.UTF_8);
            System.out.println("partition " + bytes.getInt(entry) + ": " + record);
        }
    }
}
