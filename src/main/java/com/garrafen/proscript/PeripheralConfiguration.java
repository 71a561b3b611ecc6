/*
 * Holds the magnetic-card output setting as a bitmask, plus two one-shot flags for saving as
 * default and restoring factory settings. The public constructor starts with no outputs and both
 * flags false. toString decodes the mask into a readable list through getOutputs.
 */
package com.garrafen.proscript;

public class PeripheralConfiguration {
    public static final int MAG_CARD_CONFIGURATION_OEM_EXTENDED = 0x0001;
    public static final int MAG_CARD_CONFIGURATION_KEYBOARD = 0x0004;
    public static final int MAG_CARD_CONFIGURATION_KEYBOARD_PREAMBLE = 0x0008;
    private int magCardOutput;
    private boolean saveAsDefault;
    private boolean loadFactorySettings;

    private PeripheralConfiguration(final int magCardOutput, final boolean saveAsDefault, final boolean loadFactorySettings) {
        this.magCardOutput = magCardOutput;
        this.saveAsDefault = saveAsDefault;
        this.loadFactorySettings = loadFactorySettings;
    }

    public PeripheralConfiguration() {
        this.magCardOutput = 0x0000;
        this.saveAsDefault = false;
        this.loadFactorySettings = false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Peripheral Configuration:\n");
        sb.append("           magCardOutput: ");
        sb.append(getOutputs()).append('\n');
        sb.append("           saveAsDefault: ").append(getSaveAsDefault()).append('\n');
        sb.append("     loadFactorySettings: ").append(getLoadFactorySettings()).append('\n');
        return sb.toString();
    }

    /**
     * Builds the description from the mask bits: 0x0005 gives "OEM Format, Keyboard without
     * Preamble" and 0x000D gives "OEM Format, Keyboard with Preamble". The preamble bit is only
     * examined inside the keyboard branch, so 0x0008 alone, like 0, produces an empty string.
     * Other bits are ignored.
     */
    private String getOutputs() {
        boolean hasOutput = false;
        final StringBuilder sb = new StringBuilder();
        if ((getMagCardOutput() & MAG_CARD_CONFIGURATION_OEM_EXTENDED) == MAG_CARD_CONFIGURATION_OEM_EXTENDED) {
            sb.append("OEM Format");
            hasOutput = true;
        }
        if ((getMagCardOutput() & MAG_CARD_CONFIGURATION_KEYBOARD) == MAG_CARD_CONFIGURATION_KEYBOARD) {
            // The separator is written only when OEM text came first, so a keyboard-only mask
            // starts with "Keyboard" rather than a comma.
            if (hasOutput) {
                sb.append(", ");
            }
            sb.append("Keyboard");
            if ((getMagCardOutput() & MAG_CARD_CONFIGURATION_KEYBOARD_PREAMBLE) == MAG_CARD_CONFIGURATION_KEYBOARD_PREAMBLE) {
                sb.append(" with Preamble");
            } else {
                sb.append(" without Preamble");
            }
        }
        return sb.toString();
    }

    public int getMagCardOutput() {
        return magCardOutput;
    }

    public void setMagCardOutput(int magCardOutput) {
        this.magCardOutput = magCardOutput;
    }

    private boolean getSaveAsDefault() {
        return saveAsDefault;
    }

    /**
     * Only ever sets the flag to true; the private getter is read only by toString.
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
