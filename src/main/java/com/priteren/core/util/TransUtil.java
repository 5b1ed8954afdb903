package com.priteren.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Description: 字节转换工具类
 * <p>
 * The devices send multi-byte values little-endian; the callers reverse them with reverseBytes
 * and then read them with the big-endian readers below (bytes2SignLong, bytesToSignInt,
 * bytes2Int2New). intToByteArray2New is big-endian (high byte first); intToByteArray gives the
 * device order (low byte first).
 */
public class TransUtil {

    /**
     * Two uppercase hex digits per byte, no separator: {0x0A, (byte) 0xFF} gives "0AFF". Null
     * gives "".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Hex text to bytes, two digits per byte, either case: "A4C1380102FF" gives {0xA4, 0xC1,
     * 0x38, 0x01, 0x02, 0xFF}. An odd trailing digit is dropped.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * The low 16 bits as two bytes, high byte first: 257 (0x0101) gives {0x01, 0x01}, 90 gives
     * {0x00, 0x5A}.
     */
    public static byte[] intToByteArray2New(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xFF);
        result[1] = (byte) (value & 0xFF);
        return result;
    }

    /**
     * The int as four bytes, low byte first (the device's byte order): 1000 (0x03E8) gives {0xE8,
     * 0x03, 0x00, 0x00}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[2] = (byte) ((value >> 16) & 0xFF);
        result[3] = (byte) ((value >> 24) & 0xFF);
        return result;
    }

    /**
     * A reversed copy; the array passed in is not changed.
     */
    public static byte[] reverseBytes(byte[] src) {
        byte[] result = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[src.length - 1 - i];
        }
        return result;
    }

    /**
     * Four bytes, high byte first, read as a signed 32-bit value: {0xFF, 0xFF, 0xFF, 0x9C} gives
     * -100.
     */
    public static long bytes2SignLong(byte[] src) {
        return ((src[0] & 0xFF) << 24)
                | ((src[1] & 0xFF) << 16)
                | ((src[2] & 0xFF) << 8)
                | (src[3] & 0xFF);
    }

    /**
     * Two bytes, high byte first, read as a signed 16-bit value: {0x80, 0x00} gives -32768, {0x00,
     * 0xFA} gives 250.
     */
    public static int bytesToSignInt(byte[] src) {
        return (short) (((src[0] & 0xFF) << 8) | (src[1] & 0xFF));
    }

    /**
     * Two bytes, high byte first, read as an unsigned 16-bit value: {0x01, 0x2C} gives 300.
     */
    public static int bytes2Int2New(byte[] src) {
        return ((src[0] & 0xFF) << 8) | (src[1] & 0xFF);
    }

    /**
     * The byte read unsigned: (byte) 0xC8 gives 200.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * The low 8 bits of the int: 0x41 gives 0x41, 199 gives (byte) 0xC7.
     */
    public static byte int2OneByte(int value) {
        return (byte) (value & 0xFF);
    }

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] readFileToByteArray(String path) {
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
