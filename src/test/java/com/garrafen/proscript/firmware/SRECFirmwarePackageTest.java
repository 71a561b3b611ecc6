package com.garrafen.proscript.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import com.garrafen.proscript.FirmwarePage;

/**
 * Reading a firmware update from S-records.
 */
public class SRECFirmwarePackageTest {

    /**
     * Turns the records into UTF-8 bytes and parses them with readStream, the same way a file is
     * read.
     */
    private static SRECFirmwarePackage read(String records) throws Exception {
        final SRECFirmwarePackage fw = new SRECFirmwarePackage();
        fw.readStream(new ByteArrayInputStream(records.getBytes(StandardCharsets.UTF_8)));
        return fw;
    }

    @Test
    public void readsPagesFromRecords() throws Exception {
        // header, 8 bytes at 0x17C over a page boundary, 4 bytes at 0x10000 (S3), end
        final SRECFirmwarePackage fw = read("S005000066771D\r\n"
                + "S10B017C010203040506070853\r\n"
                + "\r\n"
                + "S30900010000DEADBEEFBD\r\n"
                + "S9030000FC\r\n");

        // The 8 bytes at 0x17C cross 0x180, so they fill the end of the page at 0x100 and the
        // start of the page at 0x180. The S3 record at 0x10000 opens a third page.
        assertEquals(3, fw.getPageCount());
        assertTrue(fw.getRestrictions().isEmpty());

        final FirmwarePage first = fw.nextPage();
        assertEquals(0x100, first.getAddress());
        final byte[] data = first.getData();
        // Bytes that no record wrote read as 0xFF.
        assertEquals((byte) 0xFF, data[0x7B]);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(data, 0x7C, 0x80));
        // A page built from a copy of the data is equal to this one, so equals compares address
        // and content.
        assertEquals(new FirmwarePage(0x100, data.clone()), first);

        final FirmwarePage second = fw.nextPage();
        assertEquals(0x180, second.getAddress());
        assertArrayEquals(new byte[] {5, 6, 7, 8, (byte) 0xFF}, Arrays.copyOfRange(second.getData(), 0, 5));

        final FirmwarePage third = fw.nextPage();
        assertEquals(0x10000, third.getAddress());
        assertArrayEquals(new byte[] {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF},
                Arrays.copyOfRange(third.getData(), 0, 4));
        // Once every page has been taken, nextPage gives null.
        assertNull(fw.nextPage());
    }

    @Test
    public void refusesBadRecords() throws Exception {
        // Each bad record sits between a valid header and end record, so only that record can
        // cause the refusal.
        for (String bad : new String[] {
                "S10B017C010203040506070854",  // checksum off by one
                "S10B017C0102030405060708",    // checksum missing
                "S10C017C010203040506070852",  // count says one byte more
                "S10B017C0102030405060G0853",  // not hex
                "S40B017C010203040506070853",  // no such type
        }) {
            try {
                read("S005000066771D\n" + bad + "\nS9030000FC\n");
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
