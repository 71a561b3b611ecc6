/*
 * Holds a mutable set of three integers: a frequency and separate pen and touch amplitudes. The
 * setters store any int without range checks, and toString prints one labeled line per field.
 */
package com.garrafen.proscript;

/**
 * Details about the device's frequency and amplitude settings.
 */
public final class FrequencyAmplitude {

    private int frequency;
    private int penAmplitude;
    private int touchAmplitude;

    /**
     * Private and not called within this class, so instances cannot be created with new from other
     * classes. Once an instance exists, the setters change its values in place.
     */
    private FrequencyAmplitude(int frequency, int penAmplitude, int touchAmplitude) {
        this.frequency = frequency;
        this.penAmplitude = penAmplitude;
        this.touchAmplitude = touchAmplitude;
    }
    
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("FrequencyAmplitude: \n");
        buf.append("       frequency: ").append(this.frequency).append('\n');
        buf.append("    penAmplitude: ").append(this.penAmplitude).append('\n');
        buf.append("  touchAmplitude: ").append(this.touchAmplitude).append('\n');
        return buf.toString();
    }
    
    public int getFrequency() {
        return frequency;
    }

    public int getPenAmplitude() {
        return penAmplitude;
    }

    public int getTouchAmplitude() {
        return touchAmplitude;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPenAmplitude(int penAmplitude) {
        this.penAmplitude = penAmplitude;
    }

    public void setTouchAmplitude(int touchAmplitude) {
        this.touchAmplitude = touchAmplitude;
    }
}
