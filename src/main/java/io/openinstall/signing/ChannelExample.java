package io.openinstall.signing;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a channel into a copy of an apk or zip file, then prints the comment read back from the
 * copy. Arguments: input file, output copy, channel.
 */
public class ChannelExample {

    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        ApkSigningUtil.rewrite(args[2].getBytes(StandardCharsets.UTF_8), new File(args[0]), out);
        FileInputStream in = new FileInputStream(out);
        try {
            ApkContent content = ApkSigningUtil.parse(in.getChannel());
            byte[] comment = content == null ? null : content.getComment();
            System.out.println("channel: " + (comment == null ? null : new String(comment, StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }
}
