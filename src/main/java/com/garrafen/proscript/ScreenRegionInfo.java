/*
 * Read-only record of screen, region and resource counts, caption and text-region lengths,
 * character height and width, plus a reserved array. Every field is final and set only through the
 * private constructor, then read back by getters or dumped as text by toString.
 */
package com.garrafen.proscript;

public class ScreenRegionInfo {

    private final int
            screenCount,
            regionCount,
            regionsPerScreen,
            resourceCount,
            buttonCaptionLength,
            textRegionLength,
            characterHeight,
            characterWidth;
    /**
     * Only the reference is final; getReserved returns this array itself, so its contents can
     * still change.
     */
    private final int[] reserved;

    /**
     * Private; the reserved array is stored without copying and is not checked for null.
     */
    private ScreenRegionInfo(int screenCount, int regionCount, int regionsPerScreen, int resourceCount, int buttonCaptionLength, int textRegionLength, int characterHeight, int characterWidth, int[] reserved) {
        this.screenCount = screenCount;
        this.regionCount = regionCount;
        this.regionsPerScreen = regionsPerScreen;
        this.resourceCount = resourceCount;
        this.buttonCaptionLength = buttonCaptionLength;
        this.textRegionLength = textRegionLength;
        this.characterHeight = characterHeight;
        this.characterWidth = characterWidth;
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Screen/Region Information: \n");
        builder.append("        screenCount: ").append(screenCount).append("\n");
        builder.append("        regionCount: ").append(regionCount).append("\n");
        builder.append("   regionsPerScreen: ").append(regionsPerScreen).append("\n");
        builder.append("      resourceCount: ").append(resourceCount).append("\n");
        builder.append("buttonCaptionLength: ").append(buttonCaptionLength).append("\n");
        builder.append("   textRegionLength: ").append(textRegionLength).append("\n");
        builder.append("    characterHeight: ").append(characterHeight).append("\n");
        builder.append("     characterWidth: ").append(characterWidth).append("\n");
        builder.append("           reserved: ");
        // Every element is followed by ", ", including the last; a null reserved array would throw
        // NullPointerException here.
        for (int i = 0; i < reserved.length; i++) {
            builder.append(reserved[i]).append(", ");
        }
        builder.append("\n");

        return builder.toString();
    }

    /**
     * @return the screenCount
     */
    public int getScreenCount() {
        return screenCount;
    }

    /**
     * @return the regionCount
     */
    public int getRegionCount() {
        return regionCount;
    }

    /**
     * @return the regionsPerScreen
     */
    public int getRegionsPerScreen() {
        return regionsPerScreen;
    }

    /**
     * @return the resourceCount
     */
    public int getResourceCount() {
        return resourceCount;
    }

    /**
     * @return the buttonCaptionLength
     */
    public int getButtonCaptionLength() {
        return buttonCaptionLength;
    }

    /**
     * @return the textRegionLength
     */
    public int getTextRegionLength() {
        return textRegionLength;
    }

    /**
     * @return the characterHeight
     */
    public int getCharacterHeight() {
        return characterHeight;
    }

    /**
     * @return the characterWidth
     */
    public int getCharacterWidth() {
        return characterWidth;
    }

    /**
     * @return the reserved
     */
    public int[] getReserved() {
        // Returns the internal array rather than a copy.
        return reserved;
    }
}
