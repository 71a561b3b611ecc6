/*
 * Models a text region by adding a resource number, a font number, two justification codes and a
 * spare value to the fields of Region. The justification setters accept only the codes 0, 1 or 8,
 * but the private all-fields constructor stores its values without that check. equals, hashCode
 * and toString each run the Region version first and then add these fields.
 */
package com.garrafen.proscript;

public class RegionText extends Region {

    /**
     * LEFT and TOP share 0, and RIGHT and BOTTOM share 1, so a code means left or top depending on
     * the axis it is stored for; CENTER is 8 on both axes.
     */
    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_TOP = 0;
    public static final int JUSTIFY_RIGHT = 1;
    public static final int JUSTIFY_BOTTOM = 1;
    public static final int JUSTIFY_CENTER = 8;

    /**
     * After the public no-arg constructor these stay 0, which reads as left and top justification.
     */
    private int
            resourceNumber,
            fontNumber,
            horizontalJustification,
            verticalJustification,
            textReserved;

    /**
     * Values go straight into the fields with no range check, so justifications other than 0, 1 or
     * 8 can enter through this path.
     */
    private RegionText(int number, boolean acceptTouch, boolean decode, boolean visible, boolean inUse, boolean hasFrame, boolean outputToHost, boolean reserved1, int reserved2, int x1, int x2, int y1, int y2, byte foregroundAlpha, byte foregroundRed, byte foregroundGreen, byte foregroundBlue, byte backgroundAlpha, byte backgroundRed, byte backgroundGreen, byte backgroundBlue, int resourceNumber, int fontNumber, int horizontalJustification, int verticalJustification, int textReserved) {
        super(number, acceptTouch, decode, visible, inUse, hasFrame, outputToHost, reserved1, reserved2, x1, x2, y1, y2, foregroundAlpha, foregroundRed, foregroundGreen, foregroundBlue, backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue);
        this.resourceNumber = resourceNumber;
        this.fontNumber = fontNumber;
        this.horizontalJustification = horizontalJustification;
        this.verticalJustification = verticalJustification;
        this.textReserved = textReserved;
    }

    public RegionText() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // The cast below needs obj to be a RegionText; the Region comparison above does not show
        // that it is.
        if (!(obj instanceof RegionText))
            return false;
        RegionText text = (RegionText) obj;
        // Only these four fields are compared, so two regions that differ only in textReserved are
        // equal.
        if (this.resourceNumber != text.resourceNumber) {
            return false;
        }
        if (this.horizontalJustification != text.horizontalJustification) {
            return false;
        }
        if (this.verticalJustification != text.verticalJustification) {
            return false;
        }
        if (this.fontNumber != text.fontNumber) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same four fields equals compares, so equal objects hash alike; e.g. with
        // super hash h, resource 2, font 1 and both justifications 0 the result is
        // ((67h+2)*67+1)*67*67.
        int hash = super.hashCode();
        hash = 67 * hash + this.resourceNumber;
        hash = 67 * hash + this.fontNumber;
        hash = 67 * hash + this.horizontalJustification;
        hash = 67 * hash + this.verticalJustification;
        return hash;
    }

    @Override
    public String toString() {
        String regionText = super.toString();

        StringBuilder builder = new StringBuilder();
        builder.append(regionText);
        builder.append("    Text: \n");
        builder.append("         resourceNumber: ").append(resourceNumber).append("\n");
        builder.append("             fontNumber: ").append(fontNumber).append("\n");
        builder.append("horizontalJustification: ").append(horizontalJustification).append("\n");
        builder.append("  verticalJustification: ").append(verticalJustification).append("\n");
        builder.append("           textReserved: ").append(textReserved).append("\n");

        return builder.toString();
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
     * @return the fontNumber
     */
    public int getFontNumber() {
        return fontNumber;
    }

    /**
     * @param fontNumber the fontNumber to set
     */
    public void setFontNumber(int fontNumber) {
        this.fontNumber = fontNumber;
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
    public void setHorizontalJustification(int horizontalJustification) {
        // Because the constants share values, setHorizontalJustification(JUSTIFY_BOTTOM) passes
        // this test, since BOTTOM is 1 like RIGHT.
        if (horizontalJustification != JUSTIFY_LEFT && horizontalJustification != JUSTIFY_RIGHT && horizontalJustification != JUSTIFY_CENTER) {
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
    public void setVerticalJustification(int verticalJustification) {
        // Likewise JUSTIFY_RIGHT (1) or JUSTIFY_LEFT (0) pass here, since they equal BOTTOM and
        // TOP.
        if (verticalJustification != JUSTIFY_TOP && verticalJustification != JUSTIFY_BOTTOM && verticalJustification != JUSTIFY_CENTER) {
            throw new IllegalArgumentException("Vertical justification must be one of the following: JUSTIFY_TOP, JUSTIFY_BOTTOM, JUSTIFY_CENTER");
        }
        this.verticalJustification = verticalJustification;
    }

    /**
     * @return the textReserved
     */
    public int getTextReserved() {
        return textReserved;
    }

    /**
     * @param textReserved the textReserved to set
     */
    public void setTextReserved(int textReserved) {
        this.textReserved = textReserved;
    }
}
