/*
 * Extends the base region with a resource number, a horizontal and a vertical justification, and a
 * reserved integer. The justification codes are shared constants. The two setters accept only the
 * three codes valid for their axis, while the full constructor stores whatever it is given. equals
 * and hashCode defer to Region and then add the resource number and both justifications. The
 * reserved integer takes no part in equality but is printed by toString in the appended Graphic
 * section.
 */
package com.garrafen.proscript;

/**
 * Region that displays a graphic resource with a horizontal and
 * vertical justification.
 */
public class RegionGraphic extends Region
{
    
    /**
     * Left and top share the code 0, and right and bottom share 1, so each axis reads the same
     * number in its own direction. Because of that, the horizontal setter also accepts JUSTIFY_TOP
     * and the vertical one accepts JUSTIFY_RIGHT.
     */
    public static final int JUSTIFY_LEFT   = 0;
    public static final int JUSTIFY_TOP    = 0;

    public static final int JUSTIFY_RIGHT  = 1;
    public static final int JUSTIFY_BOTTOM = 1;

    /**
     * Center is 8 on both axes, so the only codes either setter accepts are 0, 1 and 8.
     */
    public static final int JUSTIFY_CENTER = 8;
    
    
    private       int resourceNumber          = 0;
    /**
     * Defaults to left and top, which are 0 on each axis.
     */
    private       int horizontalJustification = JUSTIFY_LEFT;
    private       int verticalJustification   = JUSTIFY_TOP;
    /**
     * Printed by toString, ignored by equals and hashCode.
     */
    private       int graphicReserved         = 0;

    
    /**
     * Passes the 21 shared values to Region unchanged and assigns the graphic values without the
     * checks the justification setters make.
     */
    private RegionGraphic(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue,
        final int resourceNumber,
        final int horizontalJustification,
        final int verticalJustification,
        final int graphicReserved)
        
    {
        super(
                number, 
                acceptTouch, 
                decode, 
                visible, 
                inUse, 
                hasFrame, 
                outputToHost, 
                reserved1, 
                reserved2, 
                x1, 
                x2, 
                y1, 
                y2, 
                foregroundAlpha, 
                foregroundRed, 
                foregroundGreen, 
                foregroundBlue, 
                backgroundAlpha, 
                backgroundRed, 
                backgroundGreen, 
                backgroundBlue
        );
        
        this.resourceNumber = resourceNumber;
        this.horizontalJustification = horizontalJustification;
        this.verticalJustification = verticalJustification;
        this.graphicReserved = graphicReserved;
    }
    
    public RegionGraphic()
    {
        super();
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
        // Base fields are checked first. The instanceof test then rejects a region that is not a
        // RegionGraphic even when its base fields match.
        if( ! super.equals(obj) )
        {
            return false;
        }
        
        if (!(obj instanceof RegionGraphic)) 
        {
            return false;
        }
        
        final RegionGraphic other = (RegionGraphic) obj;
        
        if ( this.resourceNumber          != other.resourceNumber          ) return false;
        if ( this.horizontalJustification != other.horizontalJustification ) return false;
        if ( this.verticalJustification   != other.verticalJustification   ) return false;
                
        return true;
    }
    
    /**
    * Returns an integer hashcode for this Object.
    */
    @Override
    public int hashCode() 
    {
        // Factor 59 over the fields equals adds: for a base hash h, resource 4 and both
        // justifications center, the result is 59 * (59 * (59 * h + 4) + 8) + 8.
        int hash = super.hashCode();
        hash = 59 * hash + this.resourceNumber;
        hash = 59 * hash + this.horizontalJustification;
        hash = 59 * hash + this.verticalJustification;
        return hash;
    }
    
    @Override
    public String toString()
    {
        String superString = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(superString);
        sb.append("       Graphic: \n");
        sb.append("         resourceNumber: ").append(this.resourceNumber).append("\n");
        sb.append("horizontalJustification: ").append(this.horizontalJustification).append("\n");
        sb.append("  verticalJustification: ").append(this.verticalJustification).append("\n");
        sb.append("        graphicReserved: ").append(this.graphicReserved).append("\n");
        
        return sb.toString();
    }

    /**
     * @return the resourceNumber
     */
    public int getResourceNumber() {
        return resourceNumber;
    }

    /**
     * @param resourceNumber the resourceNumber to set
     */
    public void setResourceNumber(int resourceNumber) {
        this.resourceNumber = resourceNumber;
    }

    /**
     * @return the horizontalJustification
     */
    public int getHorizontalJustification() {
        return horizontalJustification;
    }

    /**
     * @param horizontalJustification the horizontalJustification to set
     */
    public void setHorizontalJustification(int horizontalJustification) 
    {
        // Rejects anything but 0, 1 or 8. For example, 2 throws IllegalArgumentException and keeps
        // the old value, because the check runs before the assignment.
        if( horizontalJustification != JUSTIFY_LEFT && 
            horizontalJustification != JUSTIFY_RIGHT && 
            horizontalJustification != JUSTIFY_CENTER )
        {
            throw new IllegalArgumentException("Horizontal justification must be one of the following: JUSTIFY_LEFT, JUSTIFY_RIGHT, JUSTIFY_CENTER");
        }
        
        this.horizontalJustification = horizontalJustification;
    }

    /**
     * @return the verticalJustification
     */
    public int getVerticalJustification() {
        return verticalJustification;
    }

    /**
     * @param verticalJustification the verticalJustification to set
     */
    public void setVerticalJustification(int verticalJustification) 
    {
        // Same three codes as the horizontal axis; a rejected value such as -1 throws before
        // anything is stored.
        if( verticalJustification != JUSTIFY_TOP && 
            verticalJustification != JUSTIFY_BOTTOM && 
            verticalJustification != JUSTIFY_CENTER )
        {
            throw new IllegalArgumentException("Vertical justification must be one of the following: JUSTIFY_TOP, JUSTIFY_BOTTOM, JUSTIFY_CENTER");
        }
        this.verticalJustification = verticalJustification;
    }

    /**
     * @return the graphicReserved
     */
    public int getGraphicReserved() {
        return graphicReserved;
    }

    /**
     * @param graphicReserved the graphicReserved to set
     */
    public void setGraphicReserved(int graphicReserved) {
        this.graphicReserved = graphicReserved;
    }
}
