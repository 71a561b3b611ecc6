package com.garrafen.proscript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The calibration error correction table written as S-records and read back.
 */
public class ErrorCorrectionTableTest {

    /** A valid 128-byte table: id 0xFE, header, 36 samples, checksum. */
    private static byte[] table() {
        final byte[] t = new byte[128];
        t[0] = (byte) 0xFE;
        for (int i = 1; i < t.length - 1; i++) {
            t[i] = (byte) (i * 7);
        }
        byte sum = 0;
        for (int i = 0; i < t.length - 1; i++) {
            sum += t[i];
        }
        t[t.length - 1] = (byte) (0xA5 - sum);
        return t;
    }

    @Test
    public void roundTripsThroughSrecords() throws IOException {
        final ErrorCorrectionTable table = new ErrorCorrectionTable(table());
        assertTrue(table.isValid());
        assertEquals(36, table.getSamples().size());

        final StringWriter out = new StringWriter();
        table.toSrecord(out);
        final String srec = out.toString();
        assertTrue(srec, srec.startsWith("S1237000FE"));

        final ErrorCorrectionTable back = ErrorCorrectionTable.fromSrecord(new BufferedReader(new StringReader(srec)));
        assertEquals(table, back);
        assertEquals(table.hashCode(), back.hashCode());
        assertArrayEquals(table(), back.getTable());

        // a record left out leaves the next one at an unexpected address
        final String[] lines = srec.split("\r\n");
        try {
            ErrorCorrectionTable.fromSrecord(new BufferedReader(new StringReader(lines[0] + "\n" + lines[2])));
            fail("table with a missing record accepted");
        } catch (IOException e) {
            assertEquals("Unexpected address: " + 0x7040, e.getMessage());
        }
    }

    @Test
    public void readsOnlyWholeSamplesBeforeTheChecksum() {
        // the shortest table (no whole sample) and one whose sample bytes leave a remainder
        assertEquals(0, new ErrorCorrectionTable(new byte[21]).getSamples().size());
        assertEquals(25, new ErrorCorrectionTable(new byte[96]).getSamples().size());
    }
}
