/*
 * Holds a read-only snapshot of device state: four state flags (initializing, idle, calibrating,
 * calibration required), six command-lock flags, two reserved integers, a last-error code and an
 * error description. Every field is final and set once by the private constructor, and the getters
 * return the stored values unchanged. toString reads each value back through its getter and prints
 * one aligned label-value line per field.
 */
package com.garrafen.proscript;

/**
 * Details about the device status.
 */
public class DeviceStatus {
    
    private final boolean isInitializing;
    private final boolean isIdle;
    private final boolean isCalibrating;
    private final boolean isCalibrationRequired;
    private final boolean allOutputCommandsLocked;
    private final boolean operatingModeCommandsLocked;
    private final boolean regionCommandsLocked;
    private final boolean screenCommandsLocked;
    private final boolean displayCommandsLocked;
    private final boolean calibrationCommandsLocked;
    /**
     * The two reserved values are stored, returned and printed, but nothing in this class
     * interprets them.
     */
    private final int reserved1;
    private final int reserved2;
    private final int lastError;
    /**
     * May hold null, because the constructor stores whatever it is given without checking.
     */
    private final String errorInfo;

    /**
     * No method in this class calls this private constructor, so other classes cannot create
     * instances with new. All fourteen arguments are positional, and ten of them are booleans, so
     * swapping two flags still compiles but silently mislabels the state.
     */
    private DeviceStatus(boolean init, boolean idle, boolean calib, boolean calibReq, boolean lockAll, boolean lockOpMode, boolean lockRegion, boolean lockScreen, boolean lockDisp, boolean lockCalib, int reserved1, int reserved2, int lastError, String errorInfo) {
        this.isInitializing = init;
        this.isIdle = idle;
        this.isCalibrating = calib;
        this.isCalibrationRequired = calibReq;
        this.allOutputCommandsLocked = lockAll;
        this.operatingModeCommandsLocked = lockOpMode;
        this.regionCommandsLocked = lockRegion;
        this.screenCommandsLocked = lockScreen;
        this.displayCommandsLocked = lockDisp;
        this.calibrationCommandsLocked = lockCalib;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.lastError = lastError;
        this.errorInfo = errorInfo;
    }
    
    @Override
    public String toString() {
        // Each label is padded with leading spaces to 27 characters, the length of
        // operatingModeCommandsLocked, so every colon lines up. A null errorInfo prints as the
        // text null, because StringBuilder.append of a null String writes that word.
        final StringBuilder buf = new StringBuilder();
        buf.append("DeviceStatus:\n");
        buf.append("             isInitializing: ").append(this.isInitializing()).append('\n');
        buf.append("                     isIdle: ").append(this.isIdle()).append('\n');
        buf.append("              isCalibrating: ").append(this.isCalibrating()).append('\n');
        buf.append("      isCalibrationRequired: ").append(this.isCalibrationRequired()).append('\n');
        buf.append("    allOutputCommandsLocked: ").append(this.isAllOutputCommandsLocked()).append('\n');
        buf.append("operatingModeCommandsLocked: ").append(this.isOperatingModeCommandsLocked()).append('\n');
        buf.append("       regionCommandsLocked: ").append(this.isRegionCommandsLocked()).append('\n');
        buf.append("       screenCommandsLocked: ").append(this.isScreenCommandsLocked()).append('\n');
        buf.append("      displayCommandsLocked: ").append(this.isDisplayCommandsLocked()).append('\n');
        buf.append("  calibrationCommandsLocked: ").append(this.isCalibrationCommandsLocked()).append('\n');
        buf.append("                  reserved1: ").append(this.getReserved1()).append('\n');
        buf.append("                  reserved2: ").append(this.getReserved2()).append('\n');
        buf.append("                  lastError: ").append(this.getLastError()).append('\n');
        buf.append("                  errorInfo: ").append(this.getErrorInfo()).append('\n');
        return buf.toString();
    }

    /**
     * Each of these getters returns a field that was fixed at construction, so repeated calls on
     * one instance always give the same answer.
     */
    public boolean isInitializing() {
        return isInitializing;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public boolean isCalibrating() {
        return isCalibrating;
    }

    public boolean isCalibrationRequired() {
        return isCalibrationRequired;
    }

    public boolean isAllOutputCommandsLocked() {
        return allOutputCommandsLocked;
    }

    public boolean isOperatingModeCommandsLocked() {
        return operatingModeCommandsLocked;
    }

    public boolean isRegionCommandsLocked() {
        return regionCommandsLocked;
    }

    public boolean isScreenCommandsLocked() {
        return screenCommandsLocked;
    }

    public boolean isDisplayCommandsLocked() {
        return displayCommandsLocked;
    }

    public boolean isCalibrationCommandsLocked() {
        return calibrationCommandsLocked;
    }

    public int getReserved1() {
        return reserved1;
    }

    public int getReserved2() {
        return reserved2;
    }

    public int getLastError() {
        return lastError;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
