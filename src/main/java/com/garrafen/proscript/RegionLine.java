/*
 * Extends the base region with a parent number, a width and a reserved integer. equals and
 * hashCode defer to Region and then add only parent and width, and toString appends a Line section
 * after the base dump.
 */
package com.garrafen.proscript;

public class RegionLine extends Region
{
    /**
     * Defaults for the no-argument constructor: parent 2, width 1, reserved 0.
     */
    private       int     lineParent          = 2;
    private       int     width               = 1;
    /**
     * Printed by toString but ignored by equals and hashCode.
     */
    private       int     lineReserved        = 0;
    
    
    public RegionLine()
    {
        super();
    }
    
    /**
     * Passes the 21 shared values to Region unchanged, then stores the line values as given,
     * without range checks.
     */
    private RegionLine(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue,
        final int lineParent, final int width, final int lineReserved)
    {
        super(number, acceptTouch, decode, visible, inUse, hasFrame, outputToHost, reserved1, reserved2, x1, x2, y1, y2, foregroundAlpha, foregroundRed, foregroundGreen, foregroundBlue, backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue);
        this.lineParent = lineParent;
        this.width = width;
        this.lineReserved = lineReserved;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if( !super.equals(obj) )
        {
            return false;
        }

        // The base fields already matched; a region that is not a RegionLine fails this test and
        // falls through to false.
        if( obj instanceof RegionLine )
        {
            final RegionLine other = (RegionLine) obj;
            if (this.lineParent != other.lineParent) return false;
            return this.width == other.width;
        } // end if

        return false; // the other object is not a RegionLine.
    } // end equals()

    @Override
    public int hashCode()
    {
        // Factor 19 over parent and width, matching equals: with base hash h and the defaults
        // parent 2 and width 1, the result is 19 * (19 * h + 2) + 1.
        int hash = super.hashCode();
        hash = 19 * hash + this.lineParent;
        hash = 19 * hash + this.width;
        return hash;
    } // end hashCode()
    
    @Override
    public String toString()
    {
        String superString = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(superString);
        sb.append("          Line: \n");
        sb.append("               parent: ").append(this.getParent()).append("\n");
        sb.append("                width: ").append(this.getWidth()).append("\n");
        sb.append("             reserved: ").append(this.getLineReserved()).append("\n");
        
        return sb.toString();
    }
    
    /**
     * @return the lineParent
     */
    public int getParent() {
        return lineParent;
    }

    /**
     * @param lineParent the lineParent to set
     */
    public void setParent(int lineParent) {
        this.lineParent = lineParent;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        // Any int is stored, including 0 and negative widths.
        this.width = width;
    }

    /**
     * @return the lineReserved
     */
    public int getLineReserved() {
        return lineReserved;
    }

    /**
     * @param lineReserved the lineReserved to set
     */
    public void setLineReserved(int lineReserved) {
        this.lineReserved = lineReserved;
    }
}
