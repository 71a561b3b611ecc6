package com.garrafen.proscript;

import java.util.Arrays;

/**
 * Details about a specific firmware page, including the data, the address
 * it resides at, and its checksum.  A checksum may be recalculated and
 * compared against the original to determine firmware validity.
 */
public final class FirmwarePage {

    /**
     * Neither constructor enforces this size; data of any length is accepted.
     */
    public static final int PAGE_SIZE = 128;

    private int address;
    private byte[] data;
    private byte checksum;

    /**
     * Create a new <code>FirmwarePage</code> out of the specified
     * data at the address given.  The checksum will be calculated
     * accordingly.
     * @param address the address
     * @param data the data for the firmware page
     */
    public FirmwarePage(int address, byte[] data) {
        this.address = address;
        // The array is kept by reference, so later changes to it are not reflected in the checksum
        // until recalculateChecksum runs. A null array makes that call throw NullPointerException.
        this.data = data;
        recalculateChecksum();
    }

    /**
     * Create a new <code>FirmwarePage</code> out of the specified
     * address, data, and specific checksum information.  A call to
     * {@link #recalculateChecksum()} can help ensure that the checksum
     * was properly derived from the address and data provided.
     * @param address the address
     * @param data the data for the firmware page
     * @param checksum the checksum value for the firmware page
     */
    public FirmwarePage(int address, byte[] data, byte checksum) {
        this.address = address;
        this.data = data;
        // The given checksum is stored as is and is not checked against the address and data.
        this.checksum = checksum;
    }

    /**
     * Tests for equality with another <code>FirmwarePage</code> instance.
     * In order for two <code>FirmwarePage</code> instances to be equal,
     * the address must be equal, the data must be equal, and the checksum
     * must be equal.
     * @param o another <code>FirmwarePage</code> instance to compare to
     * @return <code>true</code> if all properties are equal
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof FirmwarePage)) return false;
        final FirmwarePage other = (FirmwarePage)o;
        return this.address == other.address
            && this.checksum == other.checksum
            && Arrays.equals(this.data, other.data);
    }

    /**
     * Recalculate the checksum from the address and data and store it
     * in this instance.
     */
    public void recalculateChecksum() {
        // The checksum is the negated sum of the four address bytes and all data bytes, kept to 8
        // bits, so all those bytes plus the checksum add to 0 mod 256. Example: address 0x0102
        // with data {0x10} gives -(2+1+16) = -19, stored as 0xED; 2+1+16+0xED = 256.
        long longSum = 0L;
        longSum -= (this.address & 0xFF);
        longSum -= ((this.address >> 8) & 0xFF);
        longSum -= ((this.address >> 16) & 0xFF);
        longSum -= ((this.address >> 24) & 0xFF);
        for (byte val : this.data) {
            // Data bytes are added signed, but a signed and an unsigned byte differ by 256, so the
            // low 8 bits come out the same.
            longSum -= val;
        }
        this.checksum = (byte)(longSum & 0x00FFL);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses the same three fields as equals, so equal pages always hash alike.
        hash = 83 * hash + this.address;
        hash = 83 * hash + Arrays.hashCode(this.data);
        hash = 83 * hash + this.checksum;
        return hash;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("FirmwarePage:\n");
        buf.append("   Address: ").append(this.address).append('\n');
        buf.append("      Data: ");
        for (byte val : data) {
            // Masking stops negative bytes from printing as sign-extended "ffffff..". The zero pad
            // gives exactly two hex digits per byte, with no separator.
            final String s = Integer.toHexString(val & 0xFF);
            if (s.length() == 1) {
                buf.append('0');
                buf.append(s);
            } else {
                buf.append(s);
            }
        }
        buf.append('\n');
        // The checksum is a signed byte, so 0xED prints as -19.
        buf.append("  Checksum: ").append(this.checksum).append('\n');
        return buf.toString();
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    /**
     * Returns the internal array itself. Changing it, or calling setData or setAddress, does not
     * update the checksum.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getChecksum() {
        return checksum;
    }

    public void setChecksum(byte checksum) {
        this.checksum = checksum;
    }
    
}
