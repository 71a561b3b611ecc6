package com.garrafen.proscript;

/**
 * Settings for the device's display.
 */
public final class DisplaySettings {

    /**
     * The two commands use separate bits, 1 and 128. setSetCommand stores any int without checking
     * it against them.
     */
    public static final int SET_COMMAND_COMMIT = 1;
    public static final int SET_COMMAND_RESTORE_DEFAULTS = 128;

    private int brightness;
    private int contrast;
    private int red;
    private int green;
    private int blue;
    private int setCommand;

    /**
     * Private constructor, but unlike Display every field can be changed through a setter.
     */
    private DisplaySettings(int brightness, int contrast, int red, int green, int blue, int setCommand) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.setCommand = setCommand;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("Display Settings: \n");
        buf.append(" brightness: ").append(brightness).append("\n");
        buf.append("   contrast: ").append(contrast).append("\n");
        buf.append("        red: ").append(red).append("\n");
        buf.append("      green: ").append(green).append("\n");
        buf.append("       blue: ").append(blue).append("\n");
        buf.append(" setCommand: ").append(setCommand).append("\n");
        return buf.toString();
    }
    
    public int getBrightness() {
        return brightness;
    }

    /**
     * Set the brightness of the device's display.
     * Valid range is from 0-100.
     * @param brightness a value from 0-100
     * @throws IllegalArgumentException if the brightness
     * value is not a valid value 0-100
     */
    public void setBrightness(int brightness) {
        // Both bounds are inclusive: 0 and 100 are accepted, while -1 or 101 throw and leave the
        // old value in place.
        if (brightness < 0 || brightness > 100) {
            throw new IllegalArgumentException("Valid brightness values range from 0-100");
        } else {
            this.brightness = brightness;
        }
    }

    public int getContrast() {
        return contrast;
    }

    /**
     * Set the contrast of the device's display.
     * Valid range is from 0-100.
     * @param contrast a value from 0-100
     * @throws IllegalArgumentException if the contrast
     * value is not a valid value 0-100
     */
    public void setContrast(int contrast) {
        // Same inclusive 0-100 rule as brightness. A rejected value leaves the old contrast
        // unchanged.
        if (contrast < 0 || contrast > 100) {
            throw new IllegalArgumentException("Valid contrast values range from 0-100");
        } else {
            this.contrast = contrast;
        }
    }

    public int getRed() {
        return red;
    }

    /**
     * Red, green and blue are stored without any range check, unlike brightness and contrast.
     */
    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getSetCommand() {
        return setCommand;
    }

    public void setSetCommand(int setCommand) {
        this.setCommand = setCommand;
    }
}
