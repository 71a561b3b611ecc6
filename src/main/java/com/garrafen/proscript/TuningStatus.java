package com.garrafen.proscript;

/**
 * A simple data class used to transmit data on the tuning mode of a device.
 *
 */
public final class TuningStatus {
    /**
     * Tuning state codes 0 to 3, pairing one of two locations with the stylus down or up.
     */
    public static final int LOCATION_1_STYLUS_DOWN = 0;
    public static final int LOCATION_1_STYLUS_UP = 1;
    public static final int LOCATION_2_STYLUS_DOWN = 2;
    public static final int LOCATION_2_STYLUS_UP = 3;

    private boolean tuningMode;
    private boolean tuningAborted;
    private int tuningState;
    private int deviceGain;

    /**
     * Private, so only this class can create instances; the setters then change fields in place.
     */
    private TuningStatus(boolean tuningMode, boolean tuningAborted, int tuningState, int deviceGain) {
        this.tuningMode = tuningMode;
        this.tuningAborted = tuningAborted;
        this.tuningState = tuningState;
        this.deviceGain = deviceGain;
    }

    /**
     * Return a human-readable summary of the tuning status.
     * <p>
     * Includes device tuning mode status, tuning aborted status, tuning state, and
     * device gain.
     *
     * @return  human-readable status
     */
    @Override
    public String toString() {
        // Every line, the last included, ends with a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("TuningStatus: \n");
        sb.append("       tuningMode:    ").append(tuningMode).append('\n');
        sb.append("       tuningAborted: ").append(tuningAborted).append('\n');
        sb.append("       tuningState:   ").append(tuningState).append('\n');
        sb.append("       deviceGain:    ").append(deviceGain).append('\n');
        return sb.toString();
    }
    
    public boolean getTuningAborted() {
        return tuningAborted;
    }

    public boolean getTuningMode() {
        return tuningMode;
    }

    public int getTuningState() {
        return tuningState;
    }

    public int getDeviceGain() {
        return deviceGain;
    }

    public void setTuningMode(boolean tuningMode) {
        this.tuningMode = tuningMode;
    }

    public void setTuningAborted(boolean tuningAborted) {
        this.tuningAborted = tuningAborted;
    }

    /**
     * This is the only setter for tuningState; any int is stored as given, unchecked against the
     * LOCATION_ codes.
     */
    public void setTuningStatus(int tuningStatus) {
        this.tuningState = tuningStatus;
    }

    public void setDeviceGain(int deviceGain) {
        this.deviceGain = deviceGain;
    }
}
