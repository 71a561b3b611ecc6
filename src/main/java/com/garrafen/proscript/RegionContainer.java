/*
 * Extends the base region with an ink flag, an ink width and two reserved integers, built either
 * with defaults or from the full set of base values plus these four. equals and hashCode first
 * defer to Region and then add only the ink flag and width, so the reserved integers never affect
 * equality. toString appends a Container section after the base dump.
 */
package com.garrafen.proscript;

public class RegionContainer extends Region
{
    /**
     * No initializer, so the no-argument constructor leaves ink disabled with width 0.
     */
    private       boolean inkEnabled;
    private       int     inkWidth;
    /**
     * Printed by toString but ignored by equals and hashCode.
     */
    private       int     containerReserved1  = 0;
    private       int     containerReserved2  = 0;
    
    public RegionContainer()
    {
        super();
    }
    
    /**
     * Hands the 21 shared values to Region unchanged, in its x1, x2, y1, y2 and alpha-first color
     * order, then stores the four container values.
     */
    private RegionContainer(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue,
        final boolean inkEnabled, final int inkWidth,
        final int containerReserved1, final int containerReserved2)
    {
        super(number, acceptTouch, decode, visible, inUse, hasFrame, outputToHost, reserved1, reserved2, x1, x2, y1, y2, foregroundAlpha, foregroundRed, foregroundGreen, foregroundBlue, backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue);
        this.inkEnabled = inkEnabled;
        this.inkWidth = inkWidth;
        this.containerReserved1 = containerReserved1;
        this.containerReserved2 = containerReserved2;
    }

    @Override
    public String toString()
    {
        final String superString = super.toString();
        final StringBuilder sb = new StringBuilder();
        sb.append(superString);
        sb.append("     Container: \n");
        // The printed label reads inkEnable, not the field name.
        sb.append("            inkEnable: ").append(this.isInkEnabled()).append("\n");
        sb.append("             inkWidth: ").append(this.getInkWidth()).append("\n");
        sb.append("            reserved1: ").append(this.getContainerReserved1()).append("\n");
        sb.append("            reserved2: ").append(this.getContainerReserved2()).append("\n");
        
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
        // Region.equals handles null, non-Region arguments and the shared fields. The instanceof
        // check then rejects a region that is not a RegionContainer even when its base fields
        // match.
        if( !super.equals(obj) )
        {
            return false;
        }
        
        if (!(obj instanceof RegionContainer)) 
        {
            return false;
        }
        
        final RegionContainer other = (RegionContainer) obj;
        if (this.inkWidth != other.inkWidth) {
            return false;
        }
        if (this.inkEnabled != other.inkEnabled) {
            return false;
        }
        return true;
    }

    /**
    * Returns an integer hashcode for this Object.
    */
    @Override
    public int hashCode() 
    {
        // Builds on the base hash with factor 29 over the same two fields equals adds: with base
        // hash h, ink enabled and width 3, the result is 29 * (29 * h + 1) + 3.
        int hash = super.hashCode();
        hash = 29 * hash + (this.inkEnabled ? 1 : 0);
        hash = 29 * hash + this.inkWidth;
        return hash;
    }
    
    
    /**
     * @return the inkEnabled
     */
    public boolean isInkEnabled() {
        return inkEnabled;
    }

    /**
     * @param inkEnabled the inkEnabled to set
     */
    public void setInkEnabled(boolean inkEnabled) {
        this.inkEnabled = inkEnabled;
    }

    /**
     * @return the inkWidth
     */
    public int getInkWidth() {
        return inkWidth;
    }

    /**
     * @param inkWidth the inkWidth to set
     */
    public void setInkWidth(int inkWidth) {
        this.inkWidth = inkWidth;
    }

    /**
     * @return the reserved1
     */
    public int getContainerReserved1() {
        return containerReserved1;
    }

    /**
     * @param containerReserved1 the containerReserved1 to set
     */
    public void setContainerReserved1(int containerReserved1) {
        this.containerReserved1 = containerReserved1;
    }

    /**
     * @return the reserved2
     */
    public int getContainerReserved2() {
        return containerReserved2;
    }

    /**
     * @param containerReserved2 the containerReserved2 to set
     */
    public void setContainerReserved2(int containerReserved2) {
        this.containerReserved2 = containerReserved2;
    }

}
