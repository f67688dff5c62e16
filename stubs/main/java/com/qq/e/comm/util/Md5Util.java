// Stand-in for the GDT ad SDK's MD5 helper (com.qq.e.comm.util.Md5Util): bytes to lower-case hex.
package com.qq.e.comm.util;

public class Md5Util {
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
