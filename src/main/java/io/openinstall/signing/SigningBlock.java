/*
 * Keeps a signing block as an ordered list of id-keyed entries, each stored as its full serialized
 * bytes (length, id, value), plus the file offset where the block starts. putValue and the
 * fixed-id setters edit the list, and getSize and getEndOffset derive the layout from it.
 * toBuffers lays the block out again with the leading size field and 24-byte footer that parse
 * expects. The offset is final, so a rewritten block starts where the old one did.
 */
package io.openinstall.signing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SigningBlock implements Cloneable {

    /**
     * Entries in insertion order; each Pair holds an Integer id and a Payload.
     */
    private final List pairs = new ArrayList();
    private final long offset;

    public SigningBlock(long offset) {
        this.offset = offset;
    }

    /**
     * Returns a fresh copy of the first matching entry's value without its 12-byte header, or null
     * if the id is absent.
     */
    private byte[] findValue(int id) {
        Iterator iterator = this.pairs.iterator();
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            if (((Integer) pair.key).intValue() == id) {
                return ((Payload) pair.value).getPayload();
            }
        }
        return null;
    }

    /**
     * Removes every entry with the id, not just the first.
     */
    private void removeValue(int id) {
        Iterator iterator = this.pairs.iterator();
        while (iterator.hasNext()) {
            if (((Integer) ((Pair) iterator.next()).key).intValue() == id) {
                iterator.remove();
            }
        }
    }

    public long getEndOffset() {
        return this.offset + getSize();
    }

    public void putValue(int id, byte[] data) {
        // The length field counts the id and value but not itself: a 10-byte value gives a 22-byte
        // entry with length 14.
        byte[] payload = new byte[data.length + 8 + 4];
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(payload.length - 8).putInt(id);
        buffer.put(data);
        Pair newPair = new Pair(id, new Payload(payload));
        // An existing id keeps its position, so the order of the other entries in the output stays
        // the same.
        ListIterator iterator = this.pairs.listIterator();
        while (iterator.hasNext()) {
            if (((Integer) ((Pair) iterator.next()).key).intValue() == id) {
                iterator.set(newPair);
                return;
            }
        }
        this.pairs.add(newPair);
    }

    public void setV2Block(byte[] v2Block) {
        // null deletes the entry under the fixed id instead of storing an empty value.
        if (v2Block == null) {
            removeValue(987894612);
        } else {
            putValue(987894612, v2Block);
        }
    }

    public long getOffset() {
        return this.offset;
    }

    public long getSize() {
        // 32 covers the leading 8-byte size field and the 24-byte footer; entry bytes already
        // include their headers, so one 10-byte value gives 54.
        long sum = 32;
        Iterator iterator = this.pairs.iterator();
        while (iterator.hasNext()) {
            sum += ((Payload) ((Pair) iterator.next()).value).data.length;
        }
        return sum;
    }

    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public byte[] getV2Block() {
        return findValue(987894612);
    }

    public ByteBuffer[] toBuffers() {
        // One buffer for the leading size, one per entry and one for the footer.
        ByteBuffer[] buffers = new ByteBuffer[(this.pairs.size() + 2)];
        // The size written excludes the leading field itself, matching parse's blockSize = 8 +
        // size; a total of 54 writes 46.
        long size = getSize() - 8;
        buffers[0] = (ByteBuffer) ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).
                putLong(size).flip();
        int i = 1;
        Iterator iterator = this.pairs.iterator();
        while (iterator.hasNext()) {
            buffers[i] = ByteBuffer.wrap(((Payload) ((Pair) iterator.next()).value).data);
            i++;
        }
        buffers[i] = (ByteBuffer) ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).
                putLong(size).putLong(2334950737559900225L).
                putLong(3617552046287187010L).flip();
        return buffers;
    }

    public SigningBlock copy() {
        SigningBlock copy = new SigningBlock(this.offset);
        Iterator iterator = this.pairs.iterator();
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            copy.pairs.add(new Pair(pair.key, pair.value));
        }
        return copy;
    }

    private static class Payload {

        byte[] data;

        public Payload(byte[] data) {
            this.data = data;
        }

        public byte[] getPayload() {
            // Drops the 8-byte length and the 4-byte id.
            byte[] payload = new byte[(this.data.length - 12)];
            System.arraycopy(this.data, 12, payload, 0, payload.length);
            return payload;
        }
    }
}
