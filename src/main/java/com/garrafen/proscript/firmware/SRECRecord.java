package com.garrafen.proscript.firmware;

/**
 * One Motorola S-record line: <code>S</code>, the type digit, the byte count,
 * the address (2, 3 or 4 bytes by type), the data and a checksum that is the
 * one's complement of the sum of the count, address and data bytes.
 */
public class SRECRecord {
    private final int type;
    private final long address;
    private final byte[] data;

    /**
     * Parses one S-record line.
     *
     * @param line the record, without line end
     * @throws IllegalArgumentException if the line is not a well formed record
     *             or its checksum does not match
     */
    public SRECRecord(String line) {
        // The line must be "S", a type digit and whole hex pairs, so its length is even. Four
        // characters are needed for at least the count byte.
        if (line.length() < 4 || line.charAt(0) != 'S' || line.length() % 2 != 0) {
            throw new IllegalArgumentException("Not an S-record: " + line);
        }
        // A non-digit gives -1 and falls to the default case. Type 4 is rejected as well.
        type = Character.digit(line.charAt(1), 10);
        int addressLength;
        switch (type) {
        case 0:
        case 1:
        case 5:
        case 9:
            addressLength = 2;
            break;
        case 2:
        case 6:
        case 8:
            addressLength = 3;
            break;
        case 3:
        case 7:
            addressLength = 4;
            break;
        default:
            throw new IllegalArgumentException("Unknown S-record type: " + line);
        }

        // Every character after "S" and the type digit is a hex pair. For example, a 42-character
        // line gives 20 bytes, whose count must then be 19.
        byte[] bytes = new byte[(line.length() - 2) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(line.charAt(2 + i * 2), 16);
            int lo = Character.digit(line.charAt(3 + i * 2), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Bad hex digit in S-record: " + line);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }

        // the count covers address, data and checksum
        int count = bytes[0] & 0xff;
        // The count must also cover the address and the checksum. The data part may be empty.
        if (count != bytes.length - 1 || count < addressLength + 1) {
            throw new IllegalArgumentException("S-record length does not match its count: " + line);
        }

        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i] & 0xff;
        }
        // The checksum is the one's complement of the low byte of the sum. A sum of 0x13 needs a
        // checksum of 0xEC.
        if (((0xff - sum) & 0xff) != (bytes[bytes.length - 1] & 0xff)) {
            throw new IllegalArgumentException("S-record checksum mismatch: " + line);
        }

        // S-record addresses are big-endian, unlike the little-endian addresses in .fw records.
        long addr = 0;
        for (int i = 1; i <= addressLength; i++) {
            addr = (addr << 8) | (bytes[i] & 0xff);
        }
        address = addr;

        data = new byte[count - addressLength - 1];
        System.arraycopy(bytes, 1 + addressLength, data, 0, data.length);
    }

    /**
     * @return the record type, the digit after the <code>S</code>
     */
    public int getType() {
        return type;
    }

    public long getAddress() {
        return address;
    }

    /**
     * @return the data bytes, without address and checksum
     */
    public byte[] getData() {
        // Returns the record's own array. Callers that change it change the record.
        return data;
    }
}
