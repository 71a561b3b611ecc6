/*
 * Holds the state every region shares: a number, a set of flags, two corner points and a
 * foreground and background color, with accessors, a text dump and value equality. Subclasses
 * build on one of the two protected constructors. They extend equals and hashCode by calling these
 * first and then adding their own fields, and they extend toString by appending a section after
 * this dump. Only part of the state takes part in equality: visible, inUse and both reserved
 * values are stored and printed but not compared or hashed, so changing them never moves a region
 * to another hash bucket.
 */
package com.garrafen.proscript;

import java.awt.Color;

public abstract class Region
{
    /**
     * Compared by equals and mixed first into hashCode; 0 until set.
     */
    private       int     number              = 0;   
    
    private       boolean acceptTouch         = true;
    private       boolean decode              = true;
    /**
     * visible and inUse are left out of equals and hashCode, so two regions that differ only in
     * these flags are equal.
     */
    private       boolean visible             = true;
    private       boolean inUse               = true;
    private       boolean hasFrame            = false;    
    private       boolean outputToHost        = true; // should output the region to the Pro-Script
    /**
     * Stored by the full constructor and printed by toString, but ignored by equals and hashCode,
     * as is reserved2.
     */
    private       boolean reserved1           = false;
    
    private       int     reserved2           = 0; 
    
    /**
     * Corner coordinates. The full constructor receives them as x1, x2, y1, y2, while toString
     * prints them as x1, y1, x2, y2.
     */
    private       int     x1                  = 0;   
    private       int     x2                  = 0;   
    private       int     y1                  = 0;   
    private       int     y2                  = 0;   
    
    /**
     * Opaque black on opaque white until the full constructor or a setter replaces them.
     */
    private       Color   colorForeground     = Color.BLACK;   
    private       Color   colorBackground     = Color.WHITE;
    
    /**
     * Keeps every declared default; RegionButton, RegionContainer, RegionGraphic, RegionLine and
     * RegionNull all reach it through their public no-argument constructors.
     */
    protected Region() {}
    
    /**
     * Takes the 21 shared values in a fixed order that each subclass's private constructor passes
     * straight through: coordinates come as x1, x2, y1, y2, and each color as alpha, red, green,
     * blue.
     */
    protected Region(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue)
    {
        this.number = number;
        this.acceptTouch = acceptTouch;
        this.decode = decode;
        this.visible = visible;
        this.inUse = inUse;
        this.hasFrame = hasFrame;
        this.outputToHost = outputToHost;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // color components arrive as unsigned bytes
        this.colorForeground = new Color(foregroundRed & 0xFF, foregroundGreen & 0xFF, foregroundBlue & 0xFF, foregroundAlpha & 0xFF);
        // java.awt.Color expects red, green, blue and alpha in 0 to 255 and throws
        // IllegalArgumentException otherwise, so each signed byte is masked first: a byte of -1
        // becomes 255 and -128 becomes 128. The components are also reordered from the alpha-first
        // parameter order.
        this.colorBackground = new Color(backgroundRed & 0xFF, backgroundGreen & 0xFF, backgroundBlue & 0xFF, backgroundAlpha & 0xFF);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Also rejects null, since instanceof is false for it. A Region of another subclass passes
        // this test and is left to the subclass override to reject.
        if (!(obj instanceof Region)) 
        {
            return false;
        }
        
        Region other = (Region)obj;
        
        // Compares exactly the fields hashCode mixes, in the same order, so equal regions always
        // get equal hashes.
        if ( this.number       != other.number       ) return false;
        if ( this.acceptTouch  != other.acceptTouch  ) return false;
        if ( this.decode       != other.decode       ) return false;
        if ( this.hasFrame     != other.hasFrame     ) return false;
        if ( this.outputToHost != other.outputToHost ) return false;
        if ( this.x1           != other.x1           ) return false;
        if ( this.x2           != other.x2           ) return false;
        if ( this.y1           != other.y1           ) return false;
        if ( this.y2           != other.y2           ) return false;
        // Color.equals compares the packed ARGB value, so two colors that differ only in alpha are
        // unequal.
        if ( !this.colorForeground.equals( other.colorForeground ) ) return false;
        if ( !this.colorBackground.equals( other.colorBackground ) ) return false;
        
        return true;
    }

    @Override
    public int hashCode() 
    {
        // Seed 3 and factor 71: for example, number 2 gives 71 * 3 + 2 = 215, and then each true
        // flag adds 1 after the next multiplication. Intermediate results wrap around as ordinary
        // int arithmetic.
        int hash = 3;
        hash = 71 * hash + this.number;
        hash = 71 * hash + (this.acceptTouch  ? 1 : 0);
        hash = 71 * hash + (this.decode       ? 1 : 0);
        hash = 71 * hash + (this.hasFrame     ? 1 : 0);
        hash = 71 * hash + (this.outputToHost ? 1 : 0);
        hash = 71 * hash + this.x1;
        hash = 71 * hash + this.x2;
        hash = 71 * hash + this.y1;
        hash = 71 * hash + this.y2;
        // A null color, which the setters allow, contributes 0 here.
        hash = 71 * hash + (this.colorForeground != null ? this.colorForeground.hashCode() : 0 );
        hash = 71 * hash + (this.colorBackground != null ? this.colorBackground.hashCode() : 0 );
        return hash;
    }
    
    @Override
    public String toString()
    {
        // Lists every field, including those equals ignores, one per line; each subclass starts
        // its own output with this text.
        StringBuilder sb = new StringBuilder();
        
        sb.append("RegionInformation: \n");
        sb.append("            number: ").append(this.number).append("\n");
        sb.append("       acceptTouch: ").append(this.acceptTouch).append("\n");
        sb.append("            decode: ").append(this.decode).append("\n");
        sb.append("           visible: ").append(this.visible).append("\n");
        sb.append("             inUse: ").append(this.inUse).append("\n"); 
        sb.append("          hasFrame: ").append(this.hasFrame).append("\n");
        sb.append("      outputToHost: ").append(this.outputToHost).append("\n");
        sb.append("         reserved1: ").append(this.reserved1).append("\n");
        sb.append("         reserved2: ").append(this.reserved2).append("\n");
        sb.append("                x1: ").append(this.x1).append("\n");
        sb.append("                y1: ").append(this.y1).append("\n");
        sb.append("                x2: ").append(this.x2).append("\n");
        sb.append("                y2: ").append(this.y2).append("\n");
        // Colors print in alpha, red, green, blue order, matching the constructor's parameter
        // order rather than Color's own argument order.
        sb.append("   colorForeground: ARGB(").append(this.colorForeground.getAlpha()).append(", ")
                                              .append(this.colorForeground.getRed()).append(", ")
                                              .append(this.colorForeground.getGreen()).append(", ")
                                              .append(this.colorForeground.getBlue()).append(")\n");
        sb.append("   colorBackground: ARGB(").append(this.colorBackground.getAlpha()).append(", ")
                                              .append(this.colorBackground.getRed()).append(", ")
                                              .append(this.colorBackground.getGreen()).append(", ")
                                              .append(this.colorBackground.getBlue()).append(")\n");
        
        return sb.toString();
    }

    
    /**
     * @return the number
     */
    public int getNumber() 
    {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(int number) 
    {
        // Changing the number changes equals and hashCode, so a region held as a key in a
        // hash-based collection would no longer be found under its old hash.
        this.number = number;
    }

    /**
     * @return the acceptTouch
     */
    public boolean acceptsTouch() 
    {
        return acceptTouch;
    }

    /**
     * @param acceptTouch the acceptTouch to set
     */
    public void setAcceptTouch(boolean acceptTouch) 
    {
        this.acceptTouch = acceptTouch;
    }

    /**
     * @return the decode
     */
    public boolean isDecode() 
    {
        return decode;
    }

    /**
     * @param decode the decode to set
     */
    public void setDecode(boolean decode) 
    {
        this.decode = decode;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() 
    {
        return visible;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) 
    {
        // Visibility takes no part in equals or hashCode, so toggling it keeps hashes stable.
        this.visible = visible;
    }

    /**
     * @return the inUse
     */
    public boolean isInUse() 
    {
        return inUse;
    }

    /**
     * @param inUse the inUse to set
     */
    public void setInUse(boolean inUse) 
    {
        this.inUse = inUse;
    }

    /**
     * @return the hasFrame
     */
    public boolean hasFrame() 
    {
        return hasFrame;
    }

    /**
     * @param hasFrame the hasFrame to set
     */
    public void setHasFrame(boolean hasFrame) 
    {
        this.hasFrame = hasFrame;
    }

    /**
     * @return the outputToHost
     */
    public boolean getOutputToHost() 
    {
        return outputToHost;
    }

    /**
     * @param outputToHost the outputToHost to set
     */
    public void setOutputToHost(boolean outputToHost) 
    {
        this.outputToHost = outputToHost;
    }

    /**
     * @return the reserved1
     */
    public boolean isReserved1() 
    {
        return reserved1;
    }

    /**
     * @param reserved1 the reserved1 to set
     */
    public void setReserved1(boolean reserved1) 
    {
        this.reserved1 = reserved1;
    }

    /**
     * @return the reserved2
     */
    public int getReserved2() 
    {
        return reserved2;
    }

    /**
     * @param reserved2 the reserved2 to set
     */
    public void setReserved2(int reserved2) 
    {
        this.reserved2 = reserved2;
    }

    /**
     * @return the x1
     */
    public int getX1() 
    {
        return x1;
    }

    /**
     * @param x1 the x1 to set
     */
    public void setX1(int x1) 
    {
        // Like every coordinate setter, this changes the hash; no ordering between x1 and x2 is
        // checked.
        this.x1 = x1;
    }

    /**
     * @return the x2
     */
    public int getX2() 
    {
        return x2;
    }

    /**
     * @param x2 the x2 to set
     */
    public void setX2(int x2) 
    {
        this.x2 = x2;
    }

    /**
     * @return the y1
     */
    public int getY1() 
    {
        return y1;
    }

    /**
     * @param y1 the y1 to set
     */
    public void setY1(int y1) 
    {
        this.y1 = y1;
    }

    /**
     * @return the y2
     */
    public int getY2() 
    {
        return y2;
    }

    /**
     * @param y2 the y2 to set
     */
    public void setY2(int y2) 
    {
        this.y2 = y2;
    }

    /**
     * @return the colorForeground
     */
    public Color getColorForeground() 
    {
        return colorForeground;
    }

    /**
     * @param colorForeground the colorForeground to set
     */
    public void setColorForeground(Color colorForeground) 
    {
        // Stores the reference as given; equals, hashCode and toString read it later.
        this.colorForeground = colorForeground;
    }

    /**
     * @return the colorBackground
     */
    public Color getColorBackground() 
    {
        return colorBackground;
    }

    /**
     * @param colorBackground the colorBackground to set
     */
    public void setColorBackground(Color colorBackground) 
    {
        this.colorBackground = colorBackground;
    }
}
