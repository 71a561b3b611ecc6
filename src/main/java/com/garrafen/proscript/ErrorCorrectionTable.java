package com.garrafen.proscript;

import com.garrafen.proscript.firmware.SRECRecord;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Details of the calibration error correction table.  This is created from
 * the raw table data.  It may be written to an S-Record file for later use,
 * and read back from one.
 */
public class ErrorCorrectionTable {

    // A logger.
    private static final Logger LOGGER = Logger.getLogger(ErrorCorrectionTable.class.getName());
    
    // The raw table data.
    private final byte[] table;

    // The minimum X and delta from the table header.
    private final int xMin;
    private final int xDelta;

    // The minimum Y and delta from the table header.
    private final int yMin;
    private final int yDelta;
    
    // The X and Y offsets for calibration error/termination.
    private final int xOffset;
    private final int yOffset;
    
    // The checksum.
    private byte checksum;
    
    // Is this table valid (checksum matches the last byte and the header is 0xFE).
    private boolean valid;
    
    // List of error correction samples.
    private final List<ErrorCorrectionSample> samples = new ArrayList<>();
    
    // Range/bounds of the error correction table.
    private int boundX1 = Integer.MAX_VALUE;
    private int boundX2 = Integer.MIN_VALUE;
    private int boundY1 = Integer.MAX_VALUE;
    private int boundY2 = Integer.MIN_VALUE;
    
    /**
     * Create a new <code>ErrorCorrectionTable</code> instance using the
     * specified calibration error correction table data.
     * @param table the error correction table data
     */
    public ErrorCorrectionTable(byte[] table) {
        // A 21-byte table holds a header and a checksum byte but no samples, so the bounds keep
        // their MAX_VALUE/MIN_VALUE start values.
        if (table == null || table.length < 21) {
            throw new IllegalArgumentException("Error correction table is either null or is too short.");
        }
        this.table = table;
        // 16-bit big-endian; for example, bytes 0x01 and 0x2C give 300. Bytes 9 to 16 are never
        // read.
        this.xMin = ((table[1] & 0xFF) << 8) + (table[2] & 0xFF);
        this.xDelta = ((table[3] & 0xFF) << 8) + (table[4] & 0xFF);
        this.yMin = ((table[5] & 0xFF) << 8) + (table[6] & 0xFF);
        this.yDelta = ((table[7] & 0xFF) << 8) + (table[8] & 0xFF);
        this.xOffset = (table[17] & 0xff);
        this.yOffset = (table[18] & 0xff);
        // Samples are 3-byte triples starting at byte 19. The condition stops every triple before
        // the final checksum byte, and leftover bytes that cannot fill a triple are ignored.
        for (int i = 19; i + 2 < table.length - 1; i += 3) {
            // Two 12-bit values share the middle byte. For example, bytes 0x12, 0x34, 0x56 give
            // x=0x123 (291) and y=0x564 (1380).
            int x = (((table[i] & 0xFF) << 4) + ((table[(i + 1)] & 0xF0) >> 4));
            int y = (((table[(i + 2)] & 0xFF) << 4) + (table[(i + 1)] & 0xF));
            if (x < this.boundX1) this.boundX1 = x;
            if (x > this.boundX2) this.boundX2 = x;
            if (y < this.boundY1) this.boundY1 = y;
            if (y > this.boundY2) this.boundY2 = y;
            this.samples.add(new ErrorCorrectionSample(x, y));
        }
        // The byte sum wraps modulo 256. For example, a sum of 0x10 gives a checksum of 0xA5-0x10
        // = 0x95.
        this.checksum = 0;
        for (int i = 0; i < table.length - 1; i++) {
            this.checksum += table[i];
        }
        this.checksum = (byte)(0xa5 - this.checksum);
        // An invalid table is still constructed; callers must check isValid().
        this.valid = (this.checksum == table[table.length - 1]) && ((table[0] & 0xFF) == 0xFE);
    }
    
    /**
     * Write this table to the given output writer in S-Record
     * format.  The writer is flushed but not closed by this method.
     * @param out the writer to write to, not <code>null</code>
     * @throws IOException if there was a problem writing to the
     * target writer
     */
    public void toSrecord(Writer out) throws IOException {
        // Writes S1 records with 16-bit addresses starting at 0x7000, carrying 32 data bytes each.
        final int startAddress = 0x7000;
        final int bytesPerRecord = 0x20;
        for (int line = 0; line < this.getTable().length; line += bytesPerRecord) {
            out.write("S1");
            // The count includes the 2 address bytes and the checksum byte.
            out.write(toHex(bytesPerRecord + 0x3, 2));
            out.write(toHex(startAddress + line, 4));
            byte checksum = 0x0;
            // The checksum covers the count, both address bytes and the data, and is then stored
            // as 0xFF minus that sum. For the first record, the count and address add
            // 0x23+0x70+0x00.
            checksum += (bytesPerRecord + 0x3);
            checksum += ((startAddress + line) >> 0x8);
            checksum += ((startAddress + line) & 0xFF);
            for (int i = line, j = 0; (i < this.getTable().length) && (j < bytesPerRecord); i++, j++) {
                out.write(toHex(this.getTable()[i] & 0xFF, 2));
                checksum += this.getTable()[i];
            }
            // The cast and the mask keep exactly two hex digits.
            out.write(toHex((byte)(0xFF - checksum) & 0xFF, 2));
            out.write("\r\n");
        }
        // Fixed S9 terminator: count 03, address 0000, and checksum 0xFF-0x03 = 0xFC.
        out.write("S9030000FC\r\n");
        out.flush();
    }
    
    /**
     * Create a new <code>ErrorCorrectionTable</code> instance from the
     * specified S-Record input stream.  If the data does not resemble a
     * valid S-Record for an error correction table, then an unchecked
     * exception may be thrown, depending on the specific problem.  Otherwise,
     * a new instance will be created and returned.
     * @param in the reader which contains the S-Record file
     * @return an error correction table instance
     * @throws IOException if there is a general problem reading the data
     */
    public static ErrorCorrectionTable fromSrecord(BufferedReader in) throws IOException {
        final int startAddress = 0x7000;

        // S1 records must arrive in address order from 0x7000 with no gaps, each holding exactly
        // 0x20 bytes, so only tables whose length is a multiple of 32 can be read back.
        int expectedAddress = startAddress;
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();
            String line;
            SRECRecord record;
            while ((line = in.readLine()) != null) {
                record = new SRECRecord(line);
                if (record.getType() == 1) {
                    final byte[] data = record.getData();
                    if (data.length != 0x20) {
                        throw new IOException("Unexpected data length: " + data.length);
                    } else if (record.getAddress() != expectedAddress) {
                        throw new IOException("Unexpected address: " + record.getAddress());
                    }
                    expectedAddress += data.length;
                    bout.write(data);
                } else if (record.getType() == 9) {
                    continue;
                } else {
                    throw new IOException("Unexpected SRecord type in error correction table: S" + record.getType());
                }
            }
            // Input with no S1 records gives an empty array, which the constructor rejects with
            // IllegalArgumentException.
            return new ErrorCorrectionTable(bout.toByteArray());
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    LOGGER.log(Level.INFO, "Unable to close output stream.", e);
                }
            }
        }
    }

    /**
     * Left-pads with zeros to the given width but never truncates; for example, toHex(0x7, 2)
     * gives "07".
     */
    private String toHex(int val, int width) {
        StringBuilder ret = new StringBuilder(width);
        ret.append(Integer.toHexString(val).toUpperCase());
        while (ret.length() < width) {
            ret.insert(0, '0');
        }
        return ret.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        // Compares derived fields and samples rather than the raw bytes, so tables that differ
        // only in the unread bytes 9 to 16 are equal. The bounds follow from the samples.
        if (!(o instanceof ErrorCorrectionTable)) return false;
        final ErrorCorrectionTable other = (ErrorCorrectionTable)o;
        return this.xMin == other.xMin
            && this.xDelta == other.xDelta
            && this.yMin == other.yMin
            && this.yDelta == other.yDelta
            && this.xOffset == other.xOffset
            && this.yOffset == other.yOffset
            && this.checksum == other.checksum
            && this.valid == other.valid
            && this.samples.equals(other.samples);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        int hash = 7;
        hash = 53 * hash + this.xMin;
        hash = 53 * hash + this.xDelta;
        hash = 53 * hash + this.yMin;
        hash = 53 * hash + this.yDelta;
        hash = 53 * hash + this.xOffset;
        hash = 53 * hash + this.yOffset;
        hash = 53 * hash + this.checksum;
        hash = 53 * hash + (this.valid ? 1 : 0);
        hash = 53 * hash + this.samples.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("Error Correction Table:\n");
        buf.append("     xMin: ").append(this.xMin).append('\n');
        buf.append("   xDelta: ").append(this.xDelta).append('\n');
        buf.append("     yMin: ").append(this.yMin).append('\n');
        buf.append("   yDelta: ").append(this.yDelta).append('\n');
        buf.append("  xOffset: ").append(this.xOffset).append('\n');
        buf.append("  yOffset: ").append(this.yOffset).append('\n');
        buf.append(" checksum: ").append(this.checksum & 0xFF).append('\n');
        buf.append("    valid: ").append(this.valid).append('\n');
        buf.append("  boundX1: ").append(this.boundX1).append('\n');
        buf.append("  boundY1: ").append(this.boundY1).append('\n');
        buf.append("  boundX2: ").append(this.boundX2).append('\n');
        buf.append("  boundY2: ").append(this.boundY2).append('\n');
        for (final ErrorCorrectionSample sample : this.samples) {
            buf.append(sample);
        }
        return buf.toString();
    }

    /**
     * The minimum X value, read from bytes 1-2 of the table.
     * @return the <code>xMin</code> value
     */
    public int getxMin() {
        return this.xMin;
    }

    /**
     * The X delta value, read from bytes 3-4 of the table.
     * @return the <code>xDelta</code> value
     */
    public int getxDelta() {
        return this.xDelta;
    }

    /**
     * The minimum Y value, read from bytes 5-6 of the table.
     * @return the <code>yMin</code> value
     */
    public int getyMin() {
        return this.yMin;
    }

    /**
     * The Y delta value, read from bytes 7-8 of the table.
     * @return the <code>yDelta</code> value
     */
    public int getyDelta() {
        return this.yDelta;
    }

    /**
     * The X error calibration offset/termination.
     * @return the <code>xOffset</code> value
     */
    public int getxOffset() {
        return this.xOffset;
    }

    /**
     * The Y error calibration offset/termination.
     * @return the <code>yOffset</code> value
     */
    public int getyOffset() {
        return this.yOffset;
    }

    /**
     * The 8-bit checksum calculated as <code>0xA5</code> minus the sum of
     * all table bytes except the last one.  The value is returned as a
     * signed byte widened to an int.
     * @return the checksum value
     * @see #isValid()
     */
    public int getChecksum() {
        // Sign-extended, so a checksum byte of 0x95 is returned as -107. toString prints it masked
        // to 0 to 255.
        return this.checksum;
    }

    /**
     * Whether or not the table is valid.  This is only <code>true</code>
     * if the calculated checksum equals the last byte of the table AND
     * the table ID is <code>0xFE</code>.
     * @return <code>true</code> if the table is valid
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Get the list of error correction sample information for this table.
     * @return the list of error correction samples
     */
    public List<ErrorCorrectionSample> getSamples() {
        // This is the live internal list; changing it changes this table's equality and hash.
        return this.samples;
    }

    /**
     * Get the the minimum X coordinate sample for the table.
     * @return the minimum X coordinate sample
     */
    public int getBoundX1() {
        return this.boundX1;
    }

    /**
     * Get the the maximum X coordinate sample for the table.
     * @return the maximum X coordinate sample
     */
    public int getBoundX2() {
        return this.boundX2;
    }

    /**
     * Get the the minimum Y coordinate sample for the table.
     * @return the minimum Y coordinate sample
     */
    public int getBoundY1() {
        return this.boundY1;
    }

    /**
     * Get the the maximum Y coordinate sample for the table.
     * @return the maximum Y coordinate sample
     */
    public int getBoundY2() {
        return this.boundY2;
    }

    /**
     * Get the actual byte[] that represents this error correction
     * table.
     * @return the error correction table
     */
    public byte[] getTable() {
        // Returns the internal array, not a copy, and toSrecord writes from it.
        return this.table;
    }
}
