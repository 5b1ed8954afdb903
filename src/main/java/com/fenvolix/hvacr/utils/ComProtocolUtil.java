/*
 * Builds the outgoing byte frames for a device protocol: each static method fills a new array with
 * a two-byte header, a length field, the two address bytes, a type or command section and an
 * optional payload. It then computes a two-byte check value over every byte before it and appends
 * the fixed terminator 0x0D 0x0A. Most builders use header 0xAA 0x55 with a two-byte length from
 * TransUtil.intToByteArray2New. The four-argument writeSingleParamData instead uses header 0x55
 * 0xAA with a one-byte length. The check value comes from BLEDataParse.getCRC, or from
 * BLEDataParse.getSum in the methods ending in BySum.
 */
package com.fenvolix.hvacr.utils;

import android.util.Log;

import com.priteren.core.util.BLEDataParse;
import com.priteren.core.util.FormatUtil;
import com.priteren.core.util.TransUtil;

/**
 * Holds no state; every builder allocates its own frame and only logs it, so builders can be
 * called in any order and from any caller.
 */
public class ComProtocolUtil {

    /**
     * Log tag used by every builder when it prints the finished frame in hex.
     */
    public static final String LOG_TAG = "ComProtocolUtil";

    /**
     * Its value, 1, is the same as the type byte that writeSingleParamDataBySum writes as a
     * literal at index 8.
     */
    public static final int WRITE_PARAM_SINGLE = 1;

    /**
     * The three-argument writeSingleParamData passes this as its method id. The value 2 is also
     * the read type byte written at index 8 by both multi-group read builders.
     */
    public static final int READ_PARAM_SINGLE_OR_MULTI = 2;

    /**
     * The value 3 is the same as the write type byte written at index 8 by both multi-parameter
     * write builders.
     */
    public static final int WRITE_PARAM_SINGLE_OR_MULTI = 3;


    public static final int GET_DATA_REALTIME = 4;

    public static final int GET_STATUS_REALTIME = 5;

    /**
     * The value 6 is the same as the type byte readHistoryData writes at index 8.
     */
    public static final int READ_DATA_HISTORY = 6;

    /**
     * The value 7 is the same as the type byte writeOTAData writes at index 8.
     */
    public static final int WRITE_DATA_OTA = 7;


    /**
     * The value 16 is the same as the type byte writeRefrigerantData writes at index 8.
     */
    public static final int UPDATE_DATA_REFRIGERANT = 16; // 更新冷媒信息

    /**
     * The value 17 is the same as the type byte readTestReportData writes at index 8.
     */
    public static final int READ_TEST_REPORT = 17; // 读取检测报告


    /**
     * The value 19 (0x13) is the same as the type byte writeDataToSubDevice writes at index 8.
     */
    public static final int COMMAND_SUB_DEVICE = 19;

    /**
     * The value 20 (0x14) is the same as the type byte written at index 8 by getSubDeviceList and
     * subDeviceLink.
     */
    public static final int COMMAND_LINK_DEVICE = 20;

    /**
     * 写入单个参数
     *
     * @param cmd    命令
     * @param addr   地址
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeSingleParamData(byte[] addr, int cmd, byte[] source) {
        // Passes a method id of 2, so this overload's frame always carries 0x02 at index 6.
        return writeSingleParamData(addr, cmd, READ_PARAM_SINGLE_OR_MULTI, source);
    }

    /**
     * 写入单个参数
     *
     * @param addr     地址
     * @param cmd      命令
     * @param methodId 方法id
     * @param source   要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeSingleParamData(byte[] addr, int cmd, int methodId, byte[] source) {
        // 协议长度
        int len = source.length + 11;
        // Layout is 0x55 0xAA, one length byte, two address bytes, command, method id, payload,
        // then check value and terminator. That is 7 header bytes plus 4 trailing bytes, hence
        // source.length + 11. Example: a 4-byte source gives len 15, payload at 7..10, CRC at
        // 11..12 and terminator at 13..14.
        byte[] protocol = new byte[len];
        // Only addr[0] and addr[1] are read, so addr must hold at least two bytes.
        protocol[3] = addr[0];  // 地址 0
        protocol[4] = addr[1];  // 地址 1
        protocol[5] = TransUtil.int2OneByte(cmd); // 指令
        protocol[6] = TransUtil.int2OneByte(methodId); // 写入方法，单个写入还是多个，\0x2单个写入 \0x3 多个
        System.arraycopy(source, 0, protocol, 7, source.length);
        protocol[0] = (byte) 0x55;
        protocol[1] = (byte) 0xAA;
        // Unlike the other builders, the length here fills a single byte.
        protocol[2] = TransUtil.int2OneByte(len);  // 长度
        // 获取数据
        byte[] data = new byte[len - 4];
        // The CRC covers bytes 0..len-5, which are header, length, address, command and payload.
        // Every one of those must already be written before this copy, or the check value would
        // not match the sent bytes.
        System.arraycopy(protocol, 0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 写入单个参数， Sum 位数据
     *
     * @param addr   地址
     * @param cmd    命令
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeSingleParamDataBySum(byte[] addr, int cmd, byte[] source) {
        // 协议长度
        int len = source.length + 15;
        // 11 bytes come before the payload: header 2, length 2, address 4, type 1, command 2. With
        // the 4 trailing bytes that gives source.length + 15. Example: a 2-byte source gives len
        // 17, payload at 11..12, sum at 13..14 and terminator at 15..16.
        byte[] protocol = new byte[len];
        // 写入数据
        protocol[4] = addr[0];  // 地址
        protocol[5] = addr[1];
        // In the Sum frames the address pair is sent twice, at 4..5 and again at 6..7. The CRC
        // frames put zeros in 6..7 instead.
        protocol[6] = addr[0];
        protocol[7] = addr[1];
        protocol[8] = 0x01; // 数据类型
        // The command takes two bytes here, unlike the one-byte command of writeSingleParamData.
        byte[] cmdByte = TransUtil.intToByteArray2New(cmd);
        protocol[9] = cmdByte[0]; // 命令
        protocol[10] = cmdByte[1];
        // 写入数据
        for (int i = 0; i < source.length; i++) {
            protocol[i + 11] = source[i];
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[len - 4];
        System.arraycopy(protocol, 0, data, 0, data.length);

        // Uses the sum check from BLEDataParse instead of the CRC, over the same span of bytes
        // 0..len-5.
        byte[] sumCode = BLEDataParse.getSum(data);
        protocol[len - 4] = sumCode[0]; // 低字节的 Sum 校验值
        protocol[len - 3] = sumCode[1]; // 高字节的 Sum 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 写入多个参数
     *
     * @param cmd    命令 eg：列检测传感器数量（E9），
     * @param addr   地址
     * @param index  递增索引
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeMultiParamData(byte[] addr, int cmd, int index, byte[] source) {
        // 协议长度
        int len = source.length + 17;
        // 13 bytes come before the payload: header 2, length 2, address 2, two zero bytes, write
        // type, two command bytes and two index bytes. That gives source.length + 17. Example: a
        // 3-byte source gives len 20, payload at 13..15, CRC at 16..17 and terminator at 18..19.
        byte[] protocol = new byte[len];
        // 地址
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0x00;
        protocol[7] = 0x00;
        protocol[8] = 0x03;  // 写入方式

        byte[] cmdByte = TransUtil.intToByteArray2New(cmd);
        protocol[9] = cmdByte[0]; // 命令
        protocol[10] = cmdByte[1];

        // The two-byte group index goes at 11..12, between the command and the payload; the
        // payload starts at 13.
        byte[] indexByte = TransUtil.intToByteArray2New(index); // 多组索引
        protocol[11] = indexByte[0]; // 命令
        protocol[12] = indexByte[1];
        // 写入数据
        for (int i = 0; i < source.length; i++) {
            protocol[i + 13] = source[i];
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[len - 4];
        System.arraycopy(protocol, 0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 写入多个参数， sum 位数据
     *
     * @param cmd    命令 eg：列检测传感器数量（E9），
     * @param addr   地址
     * @param index  递增索引
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeMultiParamDataBySum(byte[] addr, int cmd, int index, byte[] source) {
        // 协议长度
        int len = source.length + 17;
        // Same 17-byte overhead and positions as writeMultiParamData. It differs only in repeating
        // the address at 6..7 and in using the sum check.
        byte[] protocol = new byte[len];
        // 写入数据
        protocol[4] = addr[0];  // 地址
        protocol[5] = addr[1];
        protocol[6] = addr[0];
        protocol[7] = addr[1];
        protocol[8] = 0x03;  // 写入方式
        byte[] cmdByte = TransUtil.intToByteArray2New(cmd);
        protocol[9] = cmdByte[0]; // 命令
        protocol[10] = cmdByte[1];
        byte[] indexByte = TransUtil.intToByteArray2New(index); // 多组索引
        protocol[11] = indexByte[0]; // 命令
        protocol[12] = indexByte[1];
        // 写入数据
        for (int i = 0; i < source.length; i++) {
            protocol[i + 13] = source[i];
        }
        protocol[0] = (byte)0xAA;
        protocol[1] = (byte)0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[ len - 4];
        System.arraycopy(protocol,0, data, 0, data.length);

        byte[] sumCode = BLEDataParse.getSum(data);
        protocol[len - 4] = sumCode[0]; // 低字节的 Sum 校验值
        protocol[len - 3] = sumCode[1]; // 高字节的 Sum 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 写入数据指定子设备
     *
     * @param addr   地址
     * @param mac    子设备 mac 地址
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeDataToSubDevice(byte[] addr, String mac, byte[] source) {
        // 协议长度
        int len = source.length + 19;
        // 9 bytes come before the MAC (header, length, address, two zero bytes and type 0x13). The
        // MAC takes 6 bytes at 9..14, the payload starts at 15, and 4 trailing bytes follow, hence
        // source.length + 19.
        byte[] protocol = new byte[len];
        // 地址
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0x00;
        protocol[7] = 0x00;
        protocol[8] = 0x13; // 透传子设备
        // Colons are stripped before hex decoding. The layout expects 12 hex digits, which decode
        // to exactly the 6 bytes at 9..14 before the payload offset.
        byte[] macByte = TransUtil.hexStringToByte(mac.replace(":",""));
        for (int i = 0; i < macByte.length; i++) {
            protocol[i + 9] = macByte[i];
        }
        // 写入数据
        for (int i = 0; i < source.length; i++) {
            protocol[i + 15] = source[i];
        }
        protocol[0] = (byte)0xAA;
        protocol[1] = (byte)0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[ len - 4];
        System.arraycopy(protocol,0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 多组读取参数数据
     *
     * @param cmd  命令 eg：列检测传感器数量（E9），
     * @param addr 地址
     * @param index  递增索引
     * @return 读取协议
     */
    public static byte[] readMultiParamData(byte[] addr, int cmd, int index) {
        // 协议长度
        int len = 17;
        // A read carries no payload, so the frame is the 13-byte header plus the 4 trailing bytes.
        // The CRC covers bytes 0..12 and lands at 13..14.
        byte[] protocol = new byte[len];
        // 地址
        protocol[4] = addr[0];
        protocol[5] = addr[1];

        protocol[6] = 0x00;
        protocol[7] = 0x00;
        protocol[8] = 0x02;  // 读数据

        byte[] cmdByte = TransUtil.intToByteArray2New(cmd);
        protocol[9] = cmdByte[0]; // 命令
        protocol[10] = cmdByte[1];

        byte[] indexByte = TransUtil.intToByteArray2New(index); // 多组索引
        protocol[11] = indexByte[0]; // 命令
        protocol[12] = indexByte[1];
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[len - 4];
        System.arraycopy(protocol, 0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 多组读取参数数据, sum 位数据
     *
     * @param addr 地址
     * @param cmd  命令
     * @param index  递增索引
     * @return 读取协议
     */
    public static byte[] readMultiParamDataBySum(byte[] addr, int cmd, int index) {
        // Fixed length 17 with the same positions as readMultiParamData. Here the trailer indexes
        // 13..16 are written as literals rather than computed from a length variable.
        byte[] protocol = new byte[17];
        protocol[4] = addr[0];  // 地址
        protocol[5] = addr[1];
        protocol[6] = addr[0];
        protocol[7] = addr[1];
        protocol[8] = 0x02;    // 读数据
        byte[] cmdByte = TransUtil.intToByteArray2New(cmd);
        protocol[9] = cmdByte[0];  // 命令
        protocol[10] = cmdByte[1];
        byte[] indexByte = TransUtil.intToByteArray2New(index); // 多组索引
        protocol[11] = indexByte[0]; // 命令
        protocol[12] = indexByte[1];
        protocol[0] = (byte)0xAA;
        protocol[1] = (byte)0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(17);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[ 17 - 4];
        System.arraycopy(protocol,0, data, 0, data.length);

        byte[] sumCode = BLEDataParse.getSum(data);
        protocol[13] = sumCode[0]; // 低字节的 Sum 校验值
        protocol[14] = sumCode[1]; // 高字节的 Sum 校验值
        protocol[15] = 0x0D;  // 固定的结束符
        protocol[16] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 获取子设备列表
     *
     * @param addr 地址
     * @return 写入协议
     */
    public static byte[] getSubDeviceList(byte[] addr) {
        // 协议长度
        int len = 14;
        // Fixed 14 bytes: 10 header bytes ending with sub-command 0x01 at index 9, then CRC at
        // 10..11 and terminator at 12..13.
        byte[] protocol = new byte[len];
        // 地址
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0x00;
        protocol[7] = 0x00;
        protocol[8] = 0x14; // 子设备连接命令
        protocol[9] = 0x01; // 获取子设备列表
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[len - 4];
        System.arraycopy(protocol, 0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 连接子设备
     *
     * @param addr 地址
     * @param mac  子设备 mac 地址
     * @param op   连接操作
     * @return 写入协议
     */
    public static byte[] subDeviceLink(byte[] addr, String mac, int op) {
        // 协议长度
        int len = 22;
        // Fixed 22 bytes: 10 header bytes with sub-command 0x03 at 9, MAC at 10..15, the operation
        // byte twice at 16..17, then CRC at 18..19 and terminator at 20..21. The CRC covers bytes
        // 0..17.
        byte[] protocol = new byte[len];
        // 地址
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0x00;
        protocol[7] = 0x00;
        protocol[8] = 0x14; // 子设备连接命令
        protocol[9] = 0x03;
        byte[] macByte;
        // Accepts the MAC with or without colons. Either way the layout expects 6 decoded bytes so
        // that the MAC ends at index 15.
        if (mac.contains(":")) {
            macByte = TransUtil.hexStringToByte(mac.replaceAll(":", ""));
        } else {
            macByte = TransUtil.hexStringToByte(mac);
        }

        for (int i = 0; i < macByte.length; i++) {
            protocol[i + 10] = macByte[i];
        }
        // The cast keeps only the low 8 bits of op; for example, 258 is sent as 0x02. The same
        // byte is written to both 16 and 17.
        protocol[16] = (byte) op; // 连接,
        protocol[17] = (byte) op; // 连接,

        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        // 写入数据长度
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];  // 长度a
        protocol[3] = lenByte[1];  // 长度b
        // 获取数据
        byte[] data = new byte[len - 4];
        System.arraycopy(protocol, 0, data, 0, data.length);

        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[len - 4] = crcCode[0]; // 低字节的 Crc 校验值
        protocol[len - 3] = crcCode[1]; // 高字节的 Crc 校验值
        protocol[len - 2] = 0x0D; // 固定的结束符
        protocol[len - 1] = 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }


    /**
     * OTA 升级
     *
     * @param addr   地址
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeOTAData(byte[] addr, int index, byte[] source) {
        int len = source.length + 14;
        // 10 header bytes (with the type 7 at index 8 and a one-byte index at 9), the payload from
        // 10, then 4 trailing bytes, hence source.length + 14.
        byte[] protocol = new byte[len];
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0;
        protocol[7] = 0;
        protocol[8] = 7;
        // Only the low 8 bits of index survive the cast, so an index of 300 goes out as 44.
        protocol[9] = (byte) index;
        for (int i = 0; i < source.length; i++) {
            protocol[i + 10] = source[i];
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];
        protocol[3] = lenByte[1];
        // headLen equals len - 4, so this places the CRC and terminator at the same positions as
        // the builders that compute from len. Example: a 16-byte chunk gives len 30, CRC over
        // 0..25 at 26..27, terminator at 28..29.
        int headLen = source.length + 10;
        byte[] data = new byte[headLen];
        System.arraycopy(protocol, 0, data, 0, data.length);
        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[headLen] = crcCode[0];
        protocol[headLen + 1] = crcCode[1];
        protocol[headLen + 2] = 0x0D;
        protocol[headLen + 3] = (byte) 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 读历史曲线命令
     *
     * @param addr   地址
     * @return 读取协议
     */
    public static byte[] readHistoryData(byte[] addr, int index, byte[] source) {
        int len = source.length + 14;
        // Same 14-byte overhead and positions as writeOTAData, with type 6 at index 8. Any request
        // bytes in source go at index 10 onward.
        byte[] protocol = new byte[len];
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0;
        protocol[7] = 0;
        protocol[8] = 6;
        protocol[9] = (byte) index;
        for (int i = 0; i < source.length; i++) {
            protocol[i + 10] = source[i];
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];
        protocol[3] = lenByte[1];

        // The CRC covers the 10 header bytes plus source; with an empty source it covers just
        // bytes 0..9.
        int headLen = source.length + 10;
        byte[] data = new byte[headLen];
        System.arraycopy(protocol, 0, data, 0, data.length);
        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[headLen] = crcCode[0];
        protocol[headLen + 1] = crcCode[1];
        protocol[headLen + 2] = 0x0D;
        protocol[headLen + 3] = (byte) 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 读检测报告命令
     *
     * @param addr   地址
     * @return 读取协议
     */
    public static byte[] readTestReportData(byte[] addr, int index, byte[] source) {
        int len = source.length + 14;
        // Same layout as readHistoryData, but with type 17 at index 8.
        byte[] protocol = new byte[len];
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0;
        protocol[7] = 0;
        protocol[8] = 17;
        protocol[9] = (byte) index;
        // With an empty source the copy is skipped and the frame is 14 bytes: header 0..9, CRC at
        // 10..11, terminator at 12..13.
        if (source.length > 0) {
            for (int i = 0; i < source.length; i++) {
                protocol[i + 10] = source[i];
            }
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];
        protocol[3] = lenByte[1];

        int headLen = source.length + 10;
        byte[] data = new byte[headLen];
        System.arraycopy(protocol, 0, data, 0, data.length);
        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[headLen] = crcCode[0];
        protocol[headLen + 1] = crcCode[1];
        protocol[headLen + 2] = 0x0D;
        protocol[headLen + 3] = (byte) 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }

    /**
     * 冷媒数据更新
     *
     * @param addr   地址
     * @param source 要写入的参数内容
     * @return 写入协议
     */
    public static byte[] writeRefrigerantData(byte[] addr, int index, byte[] source) {
        int len = source.length + 14;
        // Same layout as writeOTAData, but with type 16 at index 8. The refrigerant bytes go from
        // index 10, and the index byte keeps only its low 8 bits.
        byte[] protocol = new byte[len];
        protocol[4] = addr[0];
        protocol[5] = addr[1];
        protocol[6] = 0;
        protocol[7] = 0;
        protocol[8] = 16;
        protocol[9] = (byte) index;
        for (int i = 0; i < source.length; i++) {
            protocol[i + 10] = source[i];
        }
        protocol[0] = (byte) 0xAA;
        protocol[1] = (byte) 0x55;
        byte[] lenByte = TransUtil.intToByteArray2New(len);
        protocol[2] = lenByte[0];
        protocol[3] = lenByte[1];
        // As in the other index-based builders, headLen is len - 4. The CRC is computed over the
        // header and payload and written right after them.
        int headLen = source.length + 10;
        byte[] data = new byte[headLen];
        System.arraycopy(protocol, 0, data, 0, data.length);
        byte[] crcCode = BLEDataParse.getCRC(data);
        protocol[headLen] = crcCode[0];
        protocol[headLen + 1] = crcCode[1];
        protocol[headLen + 2] = 0x0D;
        protocol[headLen + 3] = (byte) 0x0A;
        Log.i(LOG_TAG, "send data -> " + FormatUtil.getFormatString(protocol));
        return protocol;
    }


}
