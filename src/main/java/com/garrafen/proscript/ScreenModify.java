package com.garrafen.proscript;

/**
 * One change to the screen selected with {@link Device#setScreenIndex(int)},
 * passed to {@link Device#modifyScreen(ScreenModify)}: a region added to the
 * screen (with the screen to go to when it is pressed) or removed from it.
 * The native library reads the fields directly.
 */
public final class ScreenModify {

    public static final int ADD_REGION = 0;
    public static final int REMOVE_REGION = 1;

    /**
     * Expected to be ADD_REGION or REMOVE_REGION. The constructor does not check it.
     */
    private final int action;
    private final int regionIndex;
    // The screen shown when the region is pressed, or Screen.DO_NOTHING_ON_NEXT.
    private final int screenNext;

    public ScreenModify(int action, int regionIndex, int screenNext) {
        this.action = action;
        this.regionIndex = regionIndex;
        this.screenNext = screenNext;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("ScreenModify:\n");
        // Every value other than ADD_REGION prints as "remove region", not only REMOVE_REGION.
        buf.append("       action: ").append(action == ADD_REGION ? "add region" : "remove region").append("\n");
        buf.append("  regionIndex: ").append(regionIndex).append("\n");
        buf.append("   screenNext: ").append(screenNext).append("\n");
        return buf.toString();
    }
}
