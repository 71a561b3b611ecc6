/*
 * Describes a device's supported and currently selected operating modes. The constructor takes the
 * raw supportedModes bitmask and decodes it once into three boolean flags. All fields are final,
 * so the object cannot change after construction. The static getAcqModeString and getModeString
 * turn numeric acquisition and general mode codes into their constant names, and toString uses
 * them with the decoded flags to print a readable summary.
 */
package com.garrafen.proscript;

public final class OperatingModes {
    // Acquisition Modes
    public static final int ACQMODE_TOUCH = 0x00;
    public static final int ACQMODE_PEN = 0x01;
    public static final int ACQMODE_AUTOTOUCH = 0x02;
    // General Operating Modes
    public static final int MODE_SINGLE = 0x00;
    public static final int MODE_SINGLE_LIFTOFF = 0x01;
    public static final int MODE_STREAM = 0x02;
    public static final int MODE_STREAM_LIFTOFF = 0x03;
    public static final int MODE_CONTINUOUS = 0x04;

    private final int supportedModes;
    private final int reserved;
    private final int acquisitionMode;
    private final int touchMode;
    private final int penMode;
    private final boolean touchModeSupported;
    private final boolean penModeSupported;
    private final boolean autoTouchModeSupported;

    /**
     * The support bits are one-hot (1 << acquisition mode), not the ACQMODE values themselves: bit
     * 0x01 is touch, 0x02 is pen and 0x04 is auto-touch. For example, supportedModes 5 (0b101)
     * sets touch and auto-touch support and leaves pen unsupported. Bits above 0x04 stay in
     * supportedModes but are not decoded.
     */
    private OperatingModes(final int supportedModes, final int reserved, final int acquisitionMode, final int touchMode, final int penMode) {
        this.supportedModes = supportedModes;
        this.reserved = reserved;
        this.acquisitionMode = acquisitionMode;
        this.touchMode = touchMode;
        this.penMode = penMode;
        this.touchModeSupported = (this.supportedModes & 0x01) > 0;
        this.penModeSupported = (this.supportedModes & 0x02) > 0;
        this.autoTouchModeSupported = (this.supportedModes & 0x04) > 0;
    }

    public static String getAcqModeString(final int mode) {
        switch (mode) {
            case ACQMODE_TOUCH:
                return "ACQMODE_TOUCH";
            case ACQMODE_PEN:
                return "ACQMODE_PEN";
            case ACQMODE_AUTOTOUCH:
                return "ACQMODE_AUTOTOUCH";
            default:
                return "Unknown";
        }
    }

    /**
     * Used for both touchMode and penMode, which share the MODE_* code set. Any code outside 0 to
     * 4 yields "Unknown" rather than an exception.
     */
    public static String getModeString(final int mode) {
        switch (mode) {
            case MODE_SINGLE:
                return "MODE_SINGLE";
            case MODE_SINGLE_LIFTOFF:
                return "MODE_SINGLE_LIFTOFF";
            case MODE_STREAM:
                return "MODE_STREAM";
            case MODE_STREAM_LIFTOFF:
                return "MODE_STREAM_LIFTOFF";
            case MODE_CONTINUOUS:
                return "MODE_CONTINUOUS";
            default:
                return "Unknown";
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("OperatingModes: \n");
        sb.append("  supportedModes: ").append(supportedModes).append("\n");
        // Each supported acquisition mode gets its own indented line under the raw bitmask value,
        // so a value of 0 prints no mode lines at all.
        if (touchModeSupported) {
            sb.append("                  ACQMODE_TOUCH\n");
        }
        if (penModeSupported) {
            sb.append("                  ACQMODE_PEN\n");
        }
        if (autoTouchModeSupported) {
            sb.append("                  ACQMODE_AUTOTOUCH\n");
        }
        sb.append("        reserved: ").append(reserved).append("\n");
        sb.append(" acquisitionMode: (").append(acquisitionMode).append(") - ").append(getAcqModeString(acquisitionMode)).append("\n");
        sb.append("       touchMode: (").append(touchMode).append(") - ").append(getModeString(touchMode)).append("\n");
        sb.append("         penMode: (").append(penMode).append(") - ").append(getModeString(penMode)).append("\n");
        return sb.toString();
    }

    public int getSupportedModes() {
        return supportedModes;
    }

    public int getReserved() {
        return reserved;
    }

    public int getAcquisitionMode() {
        return acquisitionMode;
    }

    public int getTouchMode() {
        return touchMode;
    }

    public int getPenMode() {
        return penMode;
    }
}
