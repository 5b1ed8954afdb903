package com.priteren.core.util;

/**
 * Description: 蓝牙协议校验
 * <p>
 * Both checks are returned low byte first, as the frame builders write them: [0] = low byte,
 * [1] = high byte.
 */
public class BLEDataParse {

    /**
     * CRC-16/MODBUS over all bytes (polynomial 0x8005 reflected as 0xA001, initial value 0xFFFF,
     * no final xor). "123456789" in ASCII gives 0x4B37, returned as {0x37, 0x4B}.
     */
    public static byte[] getCRC(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return new byte[]{(byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF)};
    }

    /**
     * The unsigned sum of all bytes, kept to 16 bits: {0xAA, 0x55, 0x01} gives 0x0100, returned
     * as {0x00, 0x01}.
     */
    public static byte[] getSum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += (b & 0xFF);
        }
        sum &= 0xFFFF;
        return new byte[]{(byte) (sum & 0xFF), (byte) ((sum >> 8) & 0xFF)};
    }
}
