/*
 * Tests that ApkSigningUtil.rewrite puts a channel into small zips built in memory, and that
 * ApkSigningUtil.parse reads it back. A plain zip gets the channel as its zip comment. A zip that
 * carries an APK signing block gets the channel as a new pair in that block, and the end record's
 * central directory offset moves by the bytes added. A file with no end record is copied byte for
 * byte, and a block whose two size fields disagree parses as no block. Results are checked through
 * parse and by reopening them with ZipFile, to confirm the entry content survives.
 */
package io.openinstall.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkSigningUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One entry, a.txt holding "hello", and no zip comment, so the end record is exactly the last
     * 22 bytes.
     */
    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("a.txt"));
        out.write("hello".getBytes("UTF-8"));
        out.close();
        return bytes.toByteArray();
    }

    /** The zip with a signing block holding one pair (id 7, "sig") before its central directory. */
    private static byte[] signed(byte[] zip, long leadingSize) {
        // In a 22-byte end record, offset 16 holds the little-endian start of the central
        // directory.
        ByteBuffer eocd = ByteBuffer.wrap(Arrays.copyOfRange(zip, zip.length - 22, zip.length)).order(ByteOrder.LITTLE_ENDIAN);
        int cd = eocd.getInt(16);
        // The block adds 47 bytes: an 8-byte leading size, a 15-byte pair (8 length, 4 id, 3
        // "sig"), an 8-byte trailing size and the 16-byte magic.
        ByteBuffer out = ByteBuffer.allocate(zip.length + 47).order(ByteOrder.LITTLE_ENDIAN);
        // putLong(7) is the pair length, 4 id bytes plus 3 value bytes; putInt(7) is the id.
        out.put(zip, 0, cd).putLong(leadingSize).putLong(7).putInt(7).put("sig".getBytes());
        // The trailing size 39 is the block without its leading size field (47 - 8); the original
        // central directory is copied after the magic.
        out.putLong(39).put("APK Sig Block 42".getBytes()).put(zip, cd, zip.length - 22 - cd);
        // The end record now points past the 47 inserted bytes.
        eocd.putInt(16, cd + 47);
        return out.put(eocd).array();
    }

    private File file(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static ApkContent parse(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            // The stream is closed in finally even when parse throws.
            return ApkSigningUtil.parse(in.getChannel());
        } finally {
            in.close();
        }
    }

    /** Opens the file as a zip, checks its entry and returns its zip comment. */
    private static String openedComment(File f) throws IOException {
        ZipFile zip = new ZipFile(f);
        byte[] data = new byte[5];
        // Reading all 5 bytes back confirms the entry data survived the rewrite.
        assertEquals(5, zip.getInputStream(zip.getEntry("a.txt")).read(data));
        assertEquals("hello", new String(data, "UTF-8"));
        String comment = zip.getComment();
        zip.close();
        return comment;
    }

    @Test
    public void zipWithoutBlockGetsChannelAsZipComment() throws IOException {
        File out = tmp.newFile();
        ApkSigningUtil.rewrite("mychannel".getBytes(), file("in.zip", zip()), out);

        ApkContent content = parse(out);
        // With no signing block, the channel becomes the zip comment and no block is reported.
        assertNull(content.getSigningBlock());
        assertEquals("mychannel", new String(content.getComment()));
        assertEquals("mychannel", openedComment(out));
    }

    @Test
    public void apkChannelGoesIntoSigningBlockAndSecondRewriteReplacesIt() throws IOException {
        byte[] zip = zip();
        File first = tmp.newFile();
        File second = tmp.newFile();
        // Leading and trailing sizes both 39, so the block is well formed.
        ApkSigningUtil.rewrite("first".getBytes(), file("in.apk", signed(zip, 39)), first);
        // Rewriting a file that already has a channel replaces that pair instead of adding a
        // second one.
        ApkSigningUtil.rewrite("second".getBytes(), first, second);

        ApkContent content = parse(second);
        assertEquals("second", new String(content.getComment()));
        // One channel pair (12 + 6 bytes) was added after the id 7 pair; the central directory moved by that.
        assertEquals(47 + 18, content.getSigningBlock().getSize());
        // zip.length - 6 is offset 16 of the end record, the original central directory offset.
        int cd = ByteBuffer.wrap(zip, zip.length - 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(cd + 47 + 18, content.getEndRecord().centralDirOffset);
        // The end record ends the file, since no comment follows it.
        assertEquals(second.length(), content.getEndRecord().eocdOffset + 22);
        // The zip comment stays empty, because the channel only lives in the block.
        assertNull(openedComment(second));
    }

    @Test
    public void fileWithoutEndRecordIsCopiedUnchanged() throws IOException {
        byte[] data = "not a zip file, just some text bytes".getBytes();
        File out = tmp.newFile();
        ApkSigningUtil.rewrite("mychannel".getBytes(), file("in.bin", data), out);

        // Text with no end record parses as null and comes out unchanged.
        assertNull(parse(out));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void blockWhoseSizesDisagreeIsReadAsNoBlock() throws IOException {
        // A leading size of 40 against the trailing 39 makes the block unreadable.
        ApkContent content = parse(file("in.apk", signed(zip(), 40)));

        assertNull(content.getSigningBlock());
        // No channel is read either.
        assertNull(content.getComment());
    }
}
