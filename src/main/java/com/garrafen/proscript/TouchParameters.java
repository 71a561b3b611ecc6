package com.garrafen.proscript;

/**
 * Unlike the other info classes here, every field is mutable through a setter. No setter checks
 * ranges or relationships between values, such as pressureSingle versus pressureMultiple.
 */
public class TouchParameters {

    private int
            adcAverage,
            coordinateAverage,
            slopeMinimum,
            pressureSingle,
            pressureMultiple,
            gain,
            reserved,
            scaleX,
            scaleY;
    /**
     * These four are short, so they hold only -32768..32767. Callers holding an int must cast,
     * which keeps the low 16 bits only; for example, (short) 40000 becomes -25536.
     */
    private short
            slopeDown,
            slopeLiftoff,
            offsetX,
            offsetY;
    private boolean
            errorCorrectionEnabled;

    /**
     * Parameter order differs from field declaration order. slopeDown and slopeLiftoff come
     * between coordinateAverage and slopeMinimum, and each scale is followed directly by its
     * offset. Because most parameters share the int type, swapped arguments still compile, so keep
     * the order when adding fields.
     */
    private TouchParameters(int adcAverage, int coordinateAverage, short slopeDown, short slopeLiftoff, int slopeMinimum, int pressureSingle, int pressureMultiple, int gain, boolean errorCorrectionEnabled, int reserved, int scaleX, short offsetX, int scaleY, short offsetY) {
        this.adcAverage = adcAverage;
        this.coordinateAverage = coordinateAverage;
        this.slopeDown = slopeDown;
        this.slopeLiftoff = slopeLiftoff;
        this.slopeMinimum = slopeMinimum;
        this.pressureSingle = pressureSingle;
        this.pressureMultiple = pressureMultiple;
        this.gain = gain;
        this.errorCorrectionEnabled = errorCorrectionEnabled;
        this.reserved = reserved;
        this.scaleX = scaleX;
        this.offsetX = offsetX;
        this.scaleY = scaleY;
        this.offsetY = offsetY;
    }

    @Override
    public String toString() {
        // Reads values through the public getters rather than the fields. A subclass overriding a
        // getter therefore changes this output too.
        StringBuilder builder = new StringBuilder();
        builder.append("TouchParameters:\n");
        builder.append("            adcAverage: ").append(getAdcAverage()).append('\n');
        builder.append("     coordinateAverage: ").append(getCoordinateAverage()).append('\n');
        builder.append("             slopeDown: ").append(getSlopeDown()).append('\n');
        builder.append("          slopeLiftoff: ").append(getSlopeLiftoff()).append('\n');
        builder.append("          slopeMinimum: ").append(getSlopeMinimum()).append('\n');
        builder.append("        pressureSingle: ").append(getPressureSingle()).append('\n');
        builder.append("      pressureMultiple: ").append(getPressureMultiple()).append('\n');
        builder.append("                  gain: ").append(getGain()).append('\n');
        builder.append("errorCorrectionEnabled: ").append(isErrorCorrectionEnabled()).append('\n');
        // Here reserved is a single int, not an array as in the other info classes.
        builder.append("              reserved: ").append(getReserved()).append('\n');
        builder.append("                scaleX: ").append(getScaleX()).append('\n');
        builder.append("               offsetX: ").append(getOffsetX()).append('\n');
        builder.append("                scaleY: ").append(getScaleY()).append('\n');
        builder.append("               offsetY: ").append(getOffsetY()).append('\n');
        return builder.toString();
    }

    /**
     * @return the adcAverage
     */
    public int getAdcAverage() {
        return adcAverage;
    }

    /**
     * @return the coordinateAverage
     */
    public int getCoordinateAverage() {
        return coordinateAverage;
    }

    /**
     * @return the slopeDown
     */
    public short getSlopeDown() {
        return slopeDown;
    }

    /**
     * @return the slopeLiftoff
     */
    public short getSlopeLiftoff() {
        return slopeLiftoff;
    }

    /**
     * @return the slopeMinimum
     */
    public int getSlopeMinimum() {
        return slopeMinimum;
    }

    /**
     * @return the pressureSingle
     */
    public int getPressureSingle() {
        return pressureSingle;
    }

    /**
     * @return the pressureMultiple
     */
    public int getPressureMultiple() {
        return pressureMultiple;
    }

    /**
     * @return the gain
     */
    public int getGain() {
        return gain;
    }

    /**
     * @return the errorCorrectionEnabled
     */
    public boolean isErrorCorrectionEnabled() {
        return errorCorrectionEnabled;
    }

    /**
     * @return the reserved
     */
    public int getReserved() {
        return reserved;
    }

    /**
     * @return the scaleX
     */
    public int getScaleX() {
        return scaleX;
    }

    /**
     * @return the offsetX
     */
    public short getOffsetX() {
        return offsetX;
    }

    /**
     * @return the scaleY
     */
    public int getScaleY() {
        return scaleY;
    }

    /**
     * @return the offsetY
     */
    public short getOffsetY() {
        return offsetY;
    }

    /**
     * @param adcAverage the adcAverage to set
     */
    public void setAdcAverage(int adcAverage) {
        this.adcAverage = adcAverage;
    }

    /**
     * @param coordinateAverage the coordinateAverage to set
     */
    public void setCoordinateAverage(int coordinateAverage) {
        this.coordinateAverage = coordinateAverage;
    }

    /**
     * @param slopeDown the slopeDown to set
     */
    public void setSlopeDown(short slopeDown) {
        this.slopeDown = slopeDown;
    }

    /**
     * @param slopeLiftoff the slopeLiftoff to set
     */
    public void setSlopeLiftoff(short slopeLiftoff) {
        this.slopeLiftoff = slopeLiftoff;
    }

    /**
     * @param slopeMinimum the slopeMinimum to set
     */
    public void setSlopeMinimum(int slopeMinimum) {
        this.slopeMinimum = slopeMinimum;
    }

    /**
     * @param pressureSingle the pressureSingle to set
     */
    public void setPressureSingle(int pressureSingle) {
        this.pressureSingle = pressureSingle;
    }

    /**
     * @param pressureMultiple the pressureMultiple to set
     */
    public void setPressureMultiple(int pressureMultiple) {
        this.pressureMultiple = pressureMultiple;
    }

    /**
     * @param gain the gain to set
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * @param errorCorrectionEnabled the errorCorrectionEnabled to set
     */
    public void setErrorCorrectionEnabled(boolean errorCorrectionEnabled) {
        this.errorCorrectionEnabled = errorCorrectionEnabled;
    }

    /**
     * @param reserved the reserved to set
     */
    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    /**
     * @param scaleX the scaleX to set
     */
    public void setScaleX(int scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * @param offsetX the offsetX to set
     */
    public void setOffsetX(short offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * @param scaleY the scaleY to set
     */
    public void setScaleY(int scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * @param offsetY the offsetY to set
     */
    public void setOffsetY(short offsetY) {
        this.offsetY = offsetY;
    }
}
