/*
 * Holds one set of general device parameters: four boolean switches (XY output, ADC output,
 * coordinate mapping, channel lock) and eight integer settings covering the lock channel, a
 * reserved value, four corner values, sample count and filter frequency. The private constructor
 * fills every field by position. After that, each field is read through its getter and can be
 * overwritten on its own through its setter, with no validation or cross-field checks. toString
 * renders all twelve fields, one per line.
 */
package com.garrafen.proscript;

public final class GeneralParameters {
    private boolean xyOutputEnabled;
    private boolean adcOutputEnabled;
    private boolean mapCoordinates;
    private boolean channelLockEnable;
    private int channelLockNumber;
    private int reserved;
    private int cornerLowerLeft;
    private int cornerUpperLeft;
    private int cornerLowerRight;
    private int cornerUpperRight;
    private int samples;
    private int filterFrequency;

    /**
     * Arguments are positional and mostly share a type, so a caller that swaps two corner ints or
     * two booleans still compiles but stores values in the wrong fields. The resistiveMapEnabled
     * argument is stored in mapCoordinates, which is what mapCoordinates() and setMapCoordinates
     * read and write.
     */
    private GeneralParameters(final boolean xyOutputEnabled,
                              final boolean adcOutputEnabled,
                              final boolean resistiveMapEnabled,
                              final boolean channelLockEnable,
                              final int channelLockNumber,
                              final int reserved,
                              final int cornerLowerLeft,
                              final int cornerUpperLeft,
                              final int cornerLowerRight,
                              final int cornerUpperRight,
                              final int samples,
                              final int filterFrequency) {
        this.xyOutputEnabled = xyOutputEnabled;
        this.adcOutputEnabled = adcOutputEnabled;
        this.mapCoordinates = resistiveMapEnabled;
        this.channelLockEnable = channelLockEnable;
        this.channelLockNumber = channelLockNumber;
        this.reserved = reserved;
        // Assignment order differs from parameter order here (lower-right before upper-left). Each
        // argument still lands in the field of the same name, so this order has no effect.
        this.cornerLowerLeft = cornerLowerLeft;
        this.cornerLowerRight = cornerLowerRight;
        this.cornerUpperLeft = cornerUpperLeft;
        this.cornerUpperRight = cornerUpperRight;
        this.samples = samples;
        this.filterFrequency = filterFrequency;
    }

    /**
     * Labels are right-aligned to the width of "channelLockNumber" so the values line up in one
     * column, and the text ends with a newline after filterFrequency. adcOutputEnabled goes
     * through its getter while the rest read fields directly, which gives the same values.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GeneralParameters: \n");
        sb.append("    xyOutputEnabled: ").append(xyOutputEnabled).append('\n');
        sb.append("   adcOutputEnabled: ").append(isAdcOutputEnabled()).append('\n');
        sb.append("     mapCoordinates: ").append(mapCoordinates).append('\n');
        sb.append("  channelLockEnable: ").append(channelLockEnable).append('\n');
        sb.append("  channelLockNumber: ").append(channelLockNumber).append('\n');
        sb.append("           reserved: ").append(reserved).append('\n');
        sb.append("    cornerLowerLeft: ").append(cornerLowerLeft).append('\n');
        sb.append("    cornerUpperLeft: ").append(cornerUpperLeft).append('\n');
        sb.append("   cornerLowerRight: ").append(cornerLowerRight).append('\n');
        sb.append("   cornerUpperRight: ").append(cornerUpperRight).append('\n');
        sb.append("            samples: ").append(samples).append('\n');
        sb.append("    filterFrequency: ").append(filterFrequency).append('\n');
        return sb.toString();

    }

    public boolean isXyOutputEnabled() {
        return xyOutputEnabled;
    }

    /**
     * Unlike the other boolean accessors this one has no "is" prefix, so JavaBeans introspection,
     * which looks for isX or getX, will not pair it with setMapCoordinates.
     */
    public boolean mapCoordinates() {
        return mapCoordinates;
    }

    public boolean isChannelLockEnabled() {
        return channelLockEnable;
    }

    public int getChannelLockNumber() {
        return channelLockNumber;
    }

    public int getReserved() {
        return reserved;
    }

    public int getCornerLowerLeft() {
        return cornerLowerLeft;
    }

    public int getCornerUpperLeft() {
        return cornerUpperLeft;
    }

    public int getCornerLowerRight() {
        return cornerLowerRight;
    }

    public int getCornerUpperRight() {
        return cornerUpperRight;
    }

    public int getSamples() {
        return samples;
    }

    public int getFilterFrequency() {
        return filterFrequency;
    }

    public boolean isAdcOutputEnabled() {
        return adcOutputEnabled;
    }

    /**
     * Setters take effect immediately and accept any value, including negative ints. Nothing ties
     * the flags together, so enabling channel lock does not check channelLockNumber.
     */
    public void setXyOutputEnabled(boolean xyOutputEnabled) {
        this.xyOutputEnabled = xyOutputEnabled;
    }

    public void setAdcOutputEnabled(boolean adcOutputEnabled) {
        this.adcOutputEnabled = adcOutputEnabled;
    }

    public void setMapCoordinates(boolean mapCoordinates) {
        this.mapCoordinates = mapCoordinates;
    }

    public void setChannelLockEnable(boolean channelLockEnable) {
        this.channelLockEnable = channelLockEnable;
    }

    public void setChannelLockNumber(int channelLockNumber) {
        this.channelLockNumber = channelLockNumber;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setCornerLowerLeft(int cornerLowerLeft) {
        this.cornerLowerLeft = cornerLowerLeft;
    }

    public void setCornerUpperLeft(int cornerUpperLeft) {
        this.cornerUpperLeft = cornerUpperLeft;
    }

    public void setCornerLowerRight(int cornerLowerRight) {
        this.cornerLowerRight = cornerLowerRight;
    }

    public void setCornerUpperRight(int cornerUpperRight) {
        this.cornerUpperRight = cornerUpperRight;
    }

    public void setSamples(int samples) {
        this.samples = samples;
    }

    public void setFilterFrequency(int filterFrequency) {
        this.filterFrequency = filterFrequency;
    }
}
