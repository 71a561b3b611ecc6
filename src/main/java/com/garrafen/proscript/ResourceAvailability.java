/*
 * Holds two counts and a reserved int array, all set once through the private constructor and read
 * back by getters and toString.
 */
package com.garrafen.proscript;

public class ResourceAvailability {

    private final int
            numberAvailable,
            spaceAvailable;
    /**
     * Only the reference is final; getReserved hands out this array itself, so its contents can
     * still be changed.
     */
    private final int[]  reserved;

    private ResourceAvailability(int numberAvailable, int spaceAvailable,  int[] reserved) {
        this.numberAvailable = numberAvailable;
        this.spaceAvailable = spaceAvailable;

        this.reserved = reserved;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResourceAvailability: \n");
        builder.append("      numberAvailable: ").append(numberAvailable).append("\n");
        builder.append("       spaceAvailable: ").append(spaceAvailable).append("\n");
        builder.append("             reserved: \n");
        // Every value is followed by ", ", the last one too; a null array would throw
        // NullPointerException here.
        for (int i = 0; i < reserved.length; i++) {
            builder.append(reserved[i]).append(", ");
        }
        builder.append('\n');


        return builder.toString();

    }

    /**
     * @return the numberAvailable
     */
    public int getNumberAvailable() {
        return numberAvailable;
    }

    /**
     * @return the spaceAvailable
     */
    public int getSpaceAvailable() {
        return spaceAvailable;
    }

    /**
     * @return the reserved
     */
    public int[] getReserved() {
        return reserved;
    }
}
