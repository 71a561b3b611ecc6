/*
 * Describes one screen: its number, a timeout and the screen to switch to when it expires, and a
 * list of regions each paired with the screen to go to next. The regions live in two parallel
 * arrays, regionIndexes and screenNextList, which every mutator rebuilds together so that position
 * i in one matches position i in the other. setRegions and getRegionMap convert between those
 * arrays and a map, and addRegion appends one pair or updates an existing one. equals and hashCode
 * cover every field except reserved.
 */
package com.garrafen.proscript;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Screen {

    /**
     * Next-screen value meaning no change; addRegion(int) uses it as the default.
     */
    public static final int DO_NOTHING_ON_NEXT = 255;
    
    private int
            number,
            timeout,
            timeoutNextScreen;
    private boolean
            resetTimeoutOnActivity;
    /**
     * The public constructor leaves 14 zeros here, but the private one stores whatever array it is
     * given.
     */
    private int[]
            reserved = new int[14],
            regionIndexes = new int[0],//kept the same length as
            screenNextList = new int[0];//regionIndexes

    /**
     * Arrays are stored as given, without copying, and nothing checks that the two region arrays
     * have equal length.
     */
    private Screen(int number, boolean resetTimeoutOnActivity, int[] reserved, int timeout, int timeoutNextScreen, int[] regionIndexes, int[] screenNextList) {
        this.number = number;

        this.resetTimeoutOnActivity = resetTimeoutOnActivity;

        this.reserved = reserved;

        this.timeout = timeout;
        this.timeoutNextScreen = timeoutNextScreen;

        this.regionIndexes = regionIndexes;
        this.screenNextList = screenNextList;
    }
    
    public Screen() {
        
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Screen))
            return false;
        Screen that = (Screen) obj;
        if (this.number != that.number) {
            return false;
        }
        if (this.resetTimeoutOnActivity != that.resetTimeoutOnActivity) {
            return false;
        }
        if (this.timeout != that.timeout) {
            return false;
        }
        if (this.timeoutNextScreen != that.timeoutNextScreen) {
            return false;
        }
        // Compares element by element in order, so the same pairs stored in a different order make
        // two screens unequal.
        if (!Arrays.equals(this.regionIndexes, that.regionIndexes)) {
            return false;
        }
        if (!Arrays.equals(this.screenNextList, that.screenNextList)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal screens get equal hashes.
        int hash = 5;
        hash = 61 * hash + this.number;
        hash = 61 * hash + (this.resetTimeoutOnActivity ? 1 : 0);
        hash = 61 * hash + this.timeout;
        hash = 61 * hash + this.timeoutNextScreen;
        hash = 61 * hash + Arrays.hashCode(this.regionIndexes);
        hash = 61 * hash + Arrays.hashCode(this.screenNextList);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("   Screen Information: \n");
        builder.append("                number: ").append(number).append("\n");
        builder.append("resetTimeoutOnActivity: ").append(resetTimeoutOnActivity).append("\n");

        builder.append("              reserved: ");
        // A separator goes only between elements, so no trailing comma is printed.
        for (int i = 0; i < reserved.length; i++) {
            builder.append(reserved[i]);
            if (i+1 < reserved.length) {
                builder.append(", ");
            }
        }
        builder.append("\n");

        builder.append("               timeout: ").append(timeout).append("\n");
        builder.append("     timeoutNextScreen: ").append(timeoutNextScreen).append("\n");

        builder.append("         regionIndexes: ");
        for (int i = 0; i < regionIndexes.length; i++) {
            builder.append(regionIndexes[i]);
            if (i+1 < regionIndexes.length) {
                builder.append(", ");
            }
        }
        builder.append("\n");

        builder.append("        screenNextList: ");
        for (int i = 0; i < screenNextList.length; i++) {
            builder.append(screenNextList[i]);
            if (i+1 < screenNextList.length) {
                builder.append(", ");
            }
        }
        builder.append("\n");

        return builder.toString();
    }

    /**
     * @return the number
     */
    public int getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * @return the resetTimeoutOnActivity
     */
    public boolean getResetTimeoutOnActivity() {
        return resetTimeoutOnActivity;
    }

    /**
     * @param resetTimeoutOnActivity the resetTimeoutOnActivity to set
     */
    public void setResetTimeoutOnActivity(boolean resetTimeoutOnActivity) {
        this.resetTimeoutOnActivity = resetTimeoutOnActivity;
    }

    /**
     * @return the reserved
     */
    public int[] getReserved() {
        // Returns the internal array, so a caller's writes change this screen.
        return reserved;
    }

    /**
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeoutNextScreen() {
        return timeoutNextScreen;
    }

    /**The screen to go to when the timeout has expired.
     * Set it to {@link Screen#DO_NOTHING_ON_NEXT} to do nothing when the screen times out.
     * @param timeoutNextScreen the timeoutNextScreen to set
     */
    public void setTimeoutNextScreen(int timeoutNextScreen) {
        this.timeoutNextScreen = timeoutNextScreen;
    }

    /**
     * Replaces the regions of this screen. Each key of the map is a region index
     * (stored in <code>regionIndexes</code>), and its value the next screen for that region
     * (stored in <code>screenNextList</code>), or {@link Screen#DO_NOTHING_ON_NEXT}.
     *
     */
    public void setRegions(Map<Integer, Integer> regionMappings) {
        // Both arrays are sized from the map before filling; an empty map leaves the screen with
        // no regions, a null key or value throws NullPointerException when unboxed, and array
        // order follows the map's iteration order.
        regionIndexes = new int[regionMappings.size()];
        screenNextList = new int[regionMappings.size()];

        int i = 0;
        for (Map.Entry<Integer, Integer> entry : regionMappings.entrySet()) {
            regionIndexes[i] = entry.getKey();
            screenNextList[i] = entry.getValue();
            i++;
        }
    }

    public void addRegion(int regionNumber) {
        addRegion(regionNumber, DO_NOTHING_ON_NEXT);
    }

    /**
     * Example: with regionIndexes {3, 7} and screenNextList {255, 2}, addRegion(7, 5) gives {255,
     * 5}, and addRegion(9) then gives {3, 7, 9} and {255, 5, 255}.
     */
    public void addRegion(int regionNumber, int nextScreen) {

        int length = regionIndexes.length;

        //if region already exists in the screen, just replace its next screen
        for (int i = 0; i < regionIndexes.length; i++) {
            // A match only updates its next screen, so this path never adds a duplicate region.
            if (regionIndexes[i] == regionNumber) {
                screenNextList[i] = nextScreen;
                return;
            }
        }
        
        int[]
            newRegionIndexes = new int[length+1],
            newScreenNextList = new int[length+1];

        // Old pairs are copied first and the new pair goes at the end, keeping the existing order.
        System.arraycopy(regionIndexes, 0, newRegionIndexes, 0, length);
        System.arraycopy(screenNextList, 0, newScreenNextList, 0, length);

        newRegionIndexes[length] = regionNumber;
        newScreenNextList[length] = nextScreen;
        
        regionIndexes = newRegionIndexes;
        screenNextList = newScreenNextList;
    }
    
    public int[] getRegionIndexes() {
        // Returns the internal array; writing to it without the matching screenNextList change
        // breaks the pairing.
        return regionIndexes;
    }

    public int[] getScreenNextList() {
        return screenNextList;
    }

    public Map<Integer, Integer> getRegionMap() {
        // LinkedHashMap keeps the array order; if regionIndexes ever held a duplicate, the later
        // next screen wins and the map is shorter than the arrays.
        Map<Integer, Integer> regionMappings =
                new LinkedHashMap<>();

        for (int i=0; i < regionIndexes.length; i++) {
            regionMappings.put(regionIndexes[i], screenNextList[i]);
        }

        return regionMappings;
    }
}
