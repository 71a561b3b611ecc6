/*
 * A region that adds no state of its own. It compares, hashes and prints exactly like the base
 * region, with only a type check in equals and a marker line in toString.
 */
package com.garrafen.proscript;

public class RegionNull extends Region
{
    public RegionNull()
    {
        super();
    }
    
    private RegionNull(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue)
    {
        // There are no extra fields, so construction is just the shared values reaching Region.
        super(number, acceptTouch, decode, visible, inUse, hasFrame, outputToHost, reserved1, reserved2, x1, x2, y1, y2, foregroundAlpha, foregroundRed, foregroundGreen, foregroundBlue, backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue);
    }

    @Override
    public String toString()
    {
        String superString = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(superString);
        sb.append("          NULL REGION\n");

        return sb.toString();
    }

    
    /**
    * Determines whether the supplied Object is logically
    * equivalent to this Object.
    * 
    * @param obj the reference Object with which to compare.
    */
    @Override
    public boolean equals(Object obj)
    {
        if( !super.equals(obj) )
        {
            return false;
        }
        // Equal only to another RegionNull whose base fields match.
        return (obj instanceof RegionNull);
    }

    /**
    * Returns an integer hashcode for this Object.
    */
    @Override
    public int hashCode()
    {
        // Reusing the base hash stays consistent with equals because no field is added.
        return super.hashCode();
    }
}
