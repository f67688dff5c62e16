/*
 * Finds a ZIP end record by scanning back from the end of the file, then looks for a signing block
 * just before the central directory and splits it into id-keyed entries. parse falls back to an
 * end-record-only result whenever a check on the block fails, and returns null only when no end
 * record is found. rewrite uses that result to write a copy of the file with new bytes stored in
 * the block or in the end-record comment. It keeps everything before the block unchanged and moves
 * the central directory and end record to follow the new block. Reads are positional, so they do
 * not use or move the channel's own position.
 */
package io.openinstall.signing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class ApkSigningUtil {

    /**
     * Repeats positional reads until the buffer is full or the file ends, and returns the bytes
     * actually read; a short result means the file ended first.
     */
    private static int readFullyBuffer(FileChannel in, long position, ByteBuffer dst) throws IOException {
        int sum = 0;
        while (dst.hasRemaining()) {
            final int read = in.read(dst, position);
            if (read == -1) {
                break;
            }
            position += read;
            sum += read;
        }
        return sum;
    }

    /**
     * Same loop for an array slice; the read position is recomputed from the running sum, so a
     * short read resumes where it stopped.
     */
    private static int readFullyArray(FileChannel in, long position, byte[] dst, int offset, int length)
            throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(dst, offset, length);
        int sum = 0;
        while (sum < length) {
            final int read = in.read(buffer, position + sum);
            if (read == -1) {
                break;
            }
            sum += read;
        }
        return sum;
    }

    public static ApkContent parse(FileChannel in) throws IOException {
        EndRecord endRecord = findEndRecord(in);
        if (endRecord == null) {
            return null;
        }

        // A block needs at least 32 bytes, so a central directory that starts earlier cannot have
        // one in front of it.
        if (endRecord.centralDirOffset < 32) {
            return new ApkContent(endRecord);
        }
        // The 24 bytes just before the central directory are read as the block footer: an 8-byte
        // size followed by two fixed 8-byte magic values, all little-endian.
        final byte[] buffer = new byte[24];
        readFullyArray(in, endRecord.centralDirOffset - buffer.length, buffer, 0, buffer.length);
        final long size = ByteUtils.readLong(buffer, buffer.length - 24, ByteOrder.LITTLE_ENDIAN);
        final long magic1 = ByteUtils.readLong(buffer, buffer.length - 16, ByteOrder.LITTLE_ENDIAN);
        final long magic2 = ByteUtils.readLong(buffer, buffer.length - 8, ByteOrder.LITTLE_ENDIAN);
        if (magic1 != 2334950737559900225L || magic2 != 3617552046287187010L) {
            return new ApkContent(endRecord);
        }

        // The size field excludes the block's leading 8-byte copy of itself, so the whole block is
        // 8 + size bytes; size 100 puts the block 108 bytes before the central directory.
        int blockSize = (int) (8 + size);

        long blockOffset = endRecord.centralDirOffset - blockSize;
        // 检查签名块的偏移有效性
        if (blockSize < 32 || blockOffset < 0) {
            return new ApkContent(endRecord);
        }
        // 小于20M才校验
        if (blockSize > 20 * 1024 * 1024) {
            return new ApkContent(endRecord);
        }

        // Reads the leading size field plus all entries but not the 24-byte footer already read;
        // with size 100 that is 84 bytes.
        final ByteBuffer block = ByteBuffer.allocate(blockSize - 24);
        block.order(ByteOrder.LITTLE_ENDIAN);
        final int bytesRead = readFullyBuffer(in, blockOffset, block);
        if (bytesRead != block.capacity()) {
            return new ApkContent(endRecord);
        }
        // After flip the first long is the leading size field, which must equal the footer's copy.
        if (((ByteBuffer) ((Buffer) block).flip()).getLong() != size) {
            return new ApkContent(endRecord);
        }
        SigningBlock signingBlock = new SigningBlock(blockOffset);
        while (block.hasRemaining()) {
            // Each entry is an 8-byte length covering the 4-byte id and the value, then the id,
            // then the value; a length under 4 or one past the remaining bytes rejects the whole
            // block.
            final long pairSize = block.getLong();
            final int id = block.getInt();
            if (pairSize < 4 || pairSize - 4 > block.remaining()) {
                return new ApkContent(endRecord);
            }
            final byte[] value = new byte[(int) (pairSize - 4)];
            block.get(value, 0, value.length);
            // Entries keep file order; a repeated id replaces the earlier entry in place.
            signingBlock.putValue(id, value);
        }
        return new ApkContent(signingBlock, endRecord);
    }

    /**
     * transferTo may move fewer bytes than asked, so offset and remaining length advance by what
     * each call reports.
     */
    private static void copyRange(FileChannel src, FileChannel dst, long offset, long length) throws IOException {
        while (length > 0) {
            long transferred = src.transferTo(offset, length, dst);
            offset += transferred;
            length -= transferred;
        }
    }

    /**
     * Writes to dst a copy of src with channel stored as the comment bytes; when src has no end
     * record the file is copied unchanged. Both streams are closed in the finally block, also on
     * failure.
     */
    public static void rewrite(byte[] channel, File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            ApkContent apkContent = parse(inChannel);

            inChannel.position(0);
            if (apkContent == null) {
                copyRange(inChannel, outChannel, 0, inChannel.size());
                return;
            }
            apkContent.setComment(channel);
            SigningBlock newSigningBlock = apkContent.getSigningBlock();
            EndRecord newEndRecord = apkContent.getEndRecord();
            //复制变化前,
            if (newSigningBlock != null) {
                // The new block starts at the old block's offset, so all bytes before it are
                // copied as they are.
                copyRange(inChannel, outChannel, 0, newSigningBlock.getOffset());
                //写入签名块
                for (ByteBuffer b : newSigningBlock.toBuffers()) {
                    while (b.hasRemaining()) {
                        outChannel.write(b);
                    }
                }
                //复制目录
                copyRange(inChannel, outChannel, newEndRecord.centralDirOffset,
                        newEndRecord.eocdOffset - newEndRecord.centralDirOffset);
            } else {
                // Without a block, everything up to the end record is kept and the central
                // directory offset stays the same; the old comment is not copied.
                copyRange(inChannel, outChannel, 0, newEndRecord.eocdOffset);
            }

            //写入文件结尾
            ByteBuffer b = newEndRecord.toBuffer(
                    newSigningBlock != null ? newSigningBlock.getEndOffset() : newEndRecord.centralDirOffset);
            // The end record is written with the output's central directory offset: the new
            // block's end. A block at 1000 of size 200 that grows by 50 bytes gives 1250 instead
            // of 1200.
            while (b.hasRemaining()) {
                outChannel.write(b);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns null for files under 22 bytes, or when no signature in the last 65535 + 22 bytes is
     * followed by a comment that ends exactly at end of file.
     */
    private static EndRecord findEndRecord(FileChannel in) throws IOException {
        final byte[] buffer = new byte[128];
        final long fileSize = in.size();

        if (fileSize < 22) {
            return null;
        }
        // A comment is at most 65535 bytes, so the record cannot start more than 65535 + 22 bytes
        // before the end; fileBound moves a further 106 bytes back so the last window still covers
        // that earliest start.
        long fileBound =
                (fileSize > 65535 + 22)
                        ? fileSize - (65535 + 22)
                        : 0;
        fileBound -= buffer.length - 22;
        // 128-byte windows move back 106 bytes at a time, overlapping by 22 so a record that spans
        // two windows is seen whole in one of them.
        long position = fileSize - buffer.length;
        while (position >= fileBound) {
            int offset;
            // When the file is shorter than the window, position is negative: the leading
            // -position bytes are zeroed and the file is read into the rest. A 50-byte file gives
            // position -78 with file bytes in buffer[78..127], and eocdOffset = position + i still
            // maps to file offsets.
            if (position < 0) {
                offset = (int) (-position);
                Arrays.fill(buffer, 0, offset, (byte) 0);
            } else {
                offset = 0;
            }
            long readPos = position;
            if (position < 0) {
                readPos = 0;
            }
            readFullyArray(in, readPos, buffer, offset, buffer.length - offset);

            // Scanning i downward while the windows move backward finds the candidate nearest the
            // end first.
            for (int i = buffer.length - 22; i >= 0; --i) {
                // end of central directory signature "PK\5\6"
                if (buffer[i + 0] == 80 && buffer[i + 1] == 75
                        && buffer[i + 2] == 5 && buffer[i + 3] == 6) {
                    final int commentSize =
                            ByteUtils.readShort(buffer, i + 20, ByteOrder.LITTLE_ENDIAN)
                                    & 0xFFFF;
                    final long eocdOffset = position + i;
                    // Requiring the comment to end exactly at end of file rejects signature bytes
                    // that occur inside a comment or other data.
                    if (eocdOffset + 22 + commentSize == fileSize) {
                        EndRecord eocd = new EndRecord();
                        eocd.eocdOffset = eocdOffset;
                        // Unsigned 16- and 32-bit fields are masked into wider types, so values
                        // above the signed range stay positive.
                        eocd.diskNumber =
                                ByteUtils.readShort(buffer, i + 4, ByteOrder.LITTLE_ENDIAN)
                                        & 0xFFFF;
                        eocd.centralDirDisk =
                                ByteUtils.readShort(buffer, i + 6,
                                        ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
                        eocd.entriesOnDisk =
                                ByteUtils.readShort(buffer, i + 8,
                                        ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
                        eocd.totalEntries =
                                ByteUtils.readShort(buffer, i + 10,
                                        ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
                        eocd.centralDirSize =
                                ByteUtils.readInt(buffer, i + 12, ByteOrder.LITTLE_ENDIAN)
                                        & 0xFFFFFFFFL;

                        eocd.centralDirOffset =
                                ByteUtils.readInt(buffer, i + 16, ByteOrder.LITTLE_ENDIAN)
                                        & 0xFFFFFFFFL;
                        if (commentSize > 0) {
                            eocd.comment = new byte[commentSize];
                            readFullyArray(in, eocd.eocdOffset + 22, eocd.comment, 0, commentSize);
                        }

                        return eocd;
                    }
                }
            }
            position -= buffer.length - 22;
        }
        return null;
    }

}
