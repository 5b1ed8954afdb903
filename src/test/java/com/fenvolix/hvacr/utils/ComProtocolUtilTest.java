package com.fenvolix.hvacr.utils;

import static org.junit.Assert.assertArrayEquals;

import com.priteren.core.util.TransUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The command frame every live command goes out in: 55 AA LEN TYPE(2, high byte first) CMD MID
 * PAYLOAD CRC(CRC-16/MODBUS over all earlier bytes, low byte first) 0D 0A, LEN = whole length.
 */
@RunWith(RobolectricTestRunner.class)
public class ComProtocolUtilTest {

    @Test
    public void framesCarryLengthTypeCommandMethodAndCrc() {
        // zero LP/HP on an MG-10W (257); method 02 by default
        assertArrayEquals(bytes("55 AA 0C 01 01 01 02 01 22 92 0D 0A"),
                ComProtocolUtil.writeSingleParamData(TransUtil.intToByteArray2New(257), 0x01, new byte[]{1}));
        // charge 1500 g on an RCS-320CW (517): a 4-byte payload, LEN 0F
        assertArrayEquals(bytes("55 AA 0F 02 05 41 02 DC 05 00 00 F8 E2 0D 0A"),
                ComProtocolUtil.writeSingleParamData(TransUtil.intToByteArray2New(517), 0x41, TransUtil.intToByteArray(1500)));
        // the refrigerant list request names its method (01)
        assertArrayEquals(bytes("55 AA 0C 01 00 14 01 01 32 5A 0D 0A"),
                ComProtocolUtil.writeSingleParamData(TransUtil.intToByteArray2New(256), 0x14, 0x01, new byte[]{1}));
    }

    private static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
