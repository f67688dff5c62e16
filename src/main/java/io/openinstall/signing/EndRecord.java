package io.openinstall.signing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The zip end-of-central-directory record: where it starts in the file, its fields and its comment.
 */
class EndRecord {

    long eocdOffset;
    int diskNumber;
    int centralDirDisk;
    int entriesOnDisk;
    int totalEntries;
    long centralDirSize;
    long centralDirOffset;
    byte[] comment;

    void setComment(byte[] comment) {
        this.comment = comment;
    }

    EndRecord copy() {
        EndRecord copy = new EndRecord();
        copy.eocdOffset = eocdOffset;
        copy.diskNumber = diskNumber;
        copy.centralDirDisk = centralDirDisk;
        copy.entriesOnDisk = entriesOnDisk;
        copy.totalEntries = totalEntries;
        copy.centralDirSize = centralDirSize;
        copy.centralDirOffset = centralDirOffset;
        copy.comment = comment;
        return copy;
    }

    /**
     * The 22-byte record with the given central directory offset, then the comment, little endian
     * and ready to read.
     */
    ByteBuffer toBuffer(long centralDirOffset) {
        int commentSize = comment == null ? 0 : comment.length;
        ByteBuffer buffer = ByteBuffer.allocate(22 + commentSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0x06054b50);
        buffer.putShort((short) diskNumber).putShort((short) centralDirDisk);
        buffer.putShort((short) entriesOnDisk).putShort((short) totalEntries);
        buffer.putInt((int) centralDirSize).putInt((int) centralDirOffset);
        buffer.putShort((short) commentSize);
        if (comment != null) {
            buffer.put(comment);
        }
        buffer.flip();
        return buffer;
    }
}
