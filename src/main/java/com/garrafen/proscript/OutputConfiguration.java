/*
 * Mutable holder for a device's output settings: which report types to emit, when to emit them,
 * compression, packet rate, and two one-shot flags for saving or restoring defaults. The report
 * types are single-bit long masks meant to be OR-ed into outputReport. The two-bit compression
 * mode is split into separate enabled and hi-res flags on the way in and rebuilt by
 * getCompressionMode on the way out. The public constructor yields an all-zero configuration, and
 * toString prints every setting with the report mask in hex.
 */
package com.garrafen.proscript;

public class OutputConfiguration {

 // Output modes
    public static final int OUTPUT_MODE_REALTIME = 0x00;
    public static final int OUTPUT_MODE_ON_CONFIRM = 0x01;
    public static final int OUTPUT_MODE_ON_HOST_COMMAND = 0x02;
    // Compression modes
    public static final int COMPRESSION_MODE_LORES_UNCOMPRESSED = 0x0000;
    public static final int COMPRESSION_MODE_LORES_COMPRESSED = 0x0001;
    public static final int COMPRESSION_MODE_HIRES_UNCOMPRESSED = 0x0002;
    public static final int COMPRESSION_MODE_HIRES_COMPRESSED = 0x0003;
    // Output report items. Combine these values to create a combined output report value.
    public static final long OUTPUT_CONFIGURATION_OEM = 0x00000000L << 32 | 0x00000001;
    public static final long OUTPUT_CONFIGURATION_OEM_EXTENDED = 0x00000000L << 32 | 0x00000002;
    public static final long OUTPUT_CONFIGURATION_MOUSE = 0x00000000L << 32 | 0x00000100;
    public static final long OUTPUT_CONFIGURATION_PEN_DIGITIZER = 0x00000000L << 32 | 0x00000200;
    public static final long OUTPUT_CONFIGURATION_TOUCH = 0x00000000L << 32 | 0x00000400;
    public static final long OUTPUT_CONFIGURATION_KEYBOARD = 0x00000000L << 32 | 0x00010000;
    public static final long OUTPUT_CONFIGURATION_RAW_DATA = 0x00000000L << 32 | 0x40000000;
    /**
     * The L suffix matters here. Without it, 0x80000000 is a negative int and would sign-extend to
     * 0xFFFFFFFF80000000 when OR-ed into the long, setting every upper bit.
     */
    public static final long OUTPUT_CONFIGURATION_DEBUG_DATA = 0x00000000L << 32 | 0x80000000L;
    // Output configuration variables
    private long outputReport;
    private int outputMode;
    private boolean compressionEnable;
    private boolean compressionHiRes;
    private int packetsPerSecond;
    private boolean saveAsDefault;
    private boolean loadFactorySettings;

    private OutputConfiguration(final long outputReport,
                                final int outputMode,
                                final int compressionMode,
                                final int packetsPerSecond,
                                final boolean saveAsDefault,
                                final boolean loadFactorySettings) {
        this.outputReport = outputReport;
        this.outputMode = outputMode;
        // Bit 0 of the compression mode means compressed and bit 1 means hi-res. So
        // COMPRESSION_MODE_HIRES_COMPRESSED (0x0003) sets both flags, and 0x0002 sets only hi-res.
        this.compressionEnable = (compressionMode & 0x0001) == 0x0001;
        this.compressionHiRes = (compressionMode & 0x0002) == 0x0002;
        this.packetsPerSecond = packetsPerSecond;
        this.saveAsDefault = saveAsDefault;
        this.loadFactorySettings = loadFactorySettings;
    }

    public OutputConfiguration() {
        this.outputReport = 0x0000_0000_0000_0000L;
        this.outputMode = 0x00;
        this.compressionEnable = false;
        this.compressionHiRes = false;
        this.packetsPerSecond = 0;
        this.saveAsDefault = false;
        this.loadFactorySettings = false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("OutputConfiguration:\n");
        // With the default constructor this prints "0x0", because Long.toHexString drops leading
        // zeros.
        sb.append("           outputReport: ").append("0x").append(Long.toHexString(getOutputReport())).append('\n');
        sb.append("             outputMode: ").append(getOutputMode()).append('\n');
        sb.append("     compresseionEnable: ").append(isCompressionEnabled()).append('\n');
        sb.append("       compressionHiRes: ").append(isCompressionHiRes()).append('\n');
        sb.append("       packetsPerSecond: ").append(getPacketsPerSecond()).append('\n');
        sb.append("          saveAsDefault: ").append(getSaveAsDefault()).append('\n');
        sb.append("    loadFactorySettings: ").append(getLoadFactorySettings()).append('\n');
        return sb.toString();
    }

    public long getOutputReport() {
        return outputReport;
    }

    public void setOutputReport(long outputReport) {
        this.outputReport = outputReport;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public boolean isCompressionEnabled() {
        return compressionEnable;
    }

    public void setCompressionEnabled(boolean compressionEnable) {
        this.compressionEnable = compressionEnable;
    }

    public boolean isCompressionHiRes() {
        return compressionHiRes;
    }

    public void setCompressionHiRes(boolean compressionHiRes) {
        this.compressionHiRes = compressionHiRes;
    }

    /**
     * Rebuilds the two-bit code from the flags. Bits above bit 1 are dropped, so
     * setCompressionMode(0x06) followed by this call returns 0x02.
     */
    public int getCompressionMode() {
        return (isCompressionEnabled() ? 0x01 : 0x00) | (isCompressionHiRes() ? 0x02 : 0x00);
    }

    public void setCompressionMode(int compressionMode) {
        this.compressionEnable = (compressionMode & 0x0001) == 0x0001;
        this.compressionHiRes = (compressionMode & 0x0002) == 0x0002;
    }

    public int getPacketsPerSecond() {
        return packetsPerSecond;
    }

    public void setPacketsPerSecond(int packetsPerSecond) {
        this.packetsPerSecond = packetsPerSecond;
    }

    private boolean getSaveAsDefault() {
        return saveAsDefault;
    }

    /**
     * Only ever sets the flag to true, and nothing in this class clears it, so undoing it means
     * creating a new configuration. The matching getter is private and is read only by toString.
     */
    public void setSaveAsDefault() {
        this.saveAsDefault = true;
    }

    private boolean getLoadFactorySettings() {
        return loadFactorySettings;
    }

    public void setLoadFactorySettings() {
        this.loadFactorySettings = true;
    }
}
