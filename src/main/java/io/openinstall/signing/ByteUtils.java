package io.openinstall.signing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads numbers from a byte array at an offset in a given byte order.
 */
class ByteUtils {

    static short readShort(byte[] bytes, int offset, ByteOrder order) {
        return ByteBuffer.wrap(bytes, offset, 2).order(order).getShort();
    }

    static int readInt(byte[] bytes, int offset, ByteOrder order) {
        return ByteBuffer.wrap(bytes, offset, 4).order(order).getInt();
    }

    static long readLong(byte[] bytes, int offset, ByteOrder order) {
        return ByteBuffer.wrap(bytes, offset, 8).order(order).getLong();
    }
}
