package com.garrafen.proscript;

import java.util.Objects;

/**
 * A region shown as a button. It adds the selection flags, a caption and two resource numbers to
 * the fields passed up to Region.
 */
public final class RegionButton extends Region
{
    private       int     buttonParent        = 2;
    private       boolean enable              = true;  // enableSelection set for the object
    private       boolean highlightOnSelect   = true;  // Mode of highlight when button is selected
    private       boolean clearOnSelect       = true;  // Mode of clear when button is selected
    private       boolean confirmOnSelect     = true;  // Mode of confirm when button is selected
    private       boolean useResource         = false; // Mode the button will use caption or resource for display
    private       int     buttonReserved      = 0;

    /** Text displayed when the button does not use a resource */
    private       String  caption             = "Button";

    /** Graphic resource shown when the button is not selected */
    private       int     resourceNumberNormal = 0;

    /** Graphic resource shown when the button is selected */
    private       int     resourceNumberSelected = 0;
    
    
    public RegionButton()
    {
        super();
    }
    
    private RegionButton(
        final int   number, 
        final boolean acceptTouch, final boolean decode, final boolean visible, 
        final boolean inUse, final boolean hasFrame, final boolean outputToHost, 
        final boolean reserved1, final int reserved2, 
        final int x1, final int x2, final int y1, final int y2,
        final byte foregroundAlpha, final byte foregroundRed, final byte foregroundGreen, final byte foregroundBlue,
        final byte backgroundAlpha, final byte backgroundRed, final byte backgroundGreen, final byte backgroundBlue,
        final int buttonParent, final boolean enable, final boolean highlightOnSelect, 
        final boolean clearOnSelect, final boolean confirmOnSelect, final boolean useResource, 
        final int buttonReserved, 
        final String caption,
        final int resourceNumberNormal, 
        final int resourceNumberSelected)
    {
        super(number, acceptTouch, decode, visible, inUse, hasFrame, outputToHost, reserved1, reserved2, x1, x2, y1, y2, foregroundAlpha, foregroundRed, foregroundGreen, foregroundBlue, backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue);
        this.buttonParent = buttonParent;
        this.enable = enable;
        this.highlightOnSelect = highlightOnSelect;
        this.clearOnSelect = clearOnSelect;
        this.confirmOnSelect = confirmOnSelect;
        this.useResource = useResource;
        this.buttonReserved = buttonReserved;
        this.caption = caption;
        this.resourceNumberNormal = resourceNumberNormal;
        this.resourceNumberSelected = resourceNumberSelected;
    }

    /**
     * Region's fields must match first, then the flags and the parent. buttonReserved is never
     * compared. With useResource set, only the two resource numbers decide and the caption is
     * ignored. Without it, only the caption counts, and two null captions are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if( !super.equals(obj) )
        {
            return false;
        }
        
        // Guards the cast below. An object that passes super.equals but is not a RegionButton is
        // still not equal.
        if (!(obj instanceof RegionButton)) 
        {
            return false;
        }
        
        final RegionButton other = (RegionButton) obj;
        if (this.useResource != other.useResource) {
            return false;
        }
        if (this.enable != other.enable) {
            return false;
        }
        if (this.highlightOnSelect != other.highlightOnSelect) {
            return false;
        }
        if (this.clearOnSelect != other.clearOnSelect) {
            return false;
        }
        if (this.confirmOnSelect != other.confirmOnSelect) {
            return false;
        }
        if (this.buttonParent != other.buttonParent) {
            return false;
        }
        // useResource is already known to match on both sides here, so testing this side alone is
        // enough.
        if (this.useResource)
        {
            if (this.resourceNumberNormal != other.resourceNumberNormal) {
                return false;
            }
            return this.resourceNumberSelected == other.resourceNumberSelected;
        }
        return Objects.equals(this.caption, other.caption);
    }
    

    /**
     * Must hash exactly the fields equals compares. That keeps buttonReserved, and whichever of
     * caption or resources is unused, out of the hash. Every setter used here changes the hash, so
     * a button held in a hash-based collection must not be changed through them.
     */
    @Override
    public int hashCode() 
    {
        int hash = super.hashCode();
        hash = 37 * hash + (this.enable ? 1 : 0);
        hash = 37 * hash + (this.highlightOnSelect ? 1 : 0);
        hash = 37 * hash + (this.clearOnSelect ? 1 : 0);
        hash = 37 * hash + (this.confirmOnSelect ? 1 : 0);
        hash = 37 * hash + (this.useResource ? 1 : 0);
        hash = 37 * hash + this.buttonParent;
        // as in equals: the resources when the button shows them, else the caption
        if (this.useResource)
        {
            hash = 37 * hash + this.resourceNumberNormal;
            hash = 37 * hash + this.resourceNumberSelected;
        }
        else
        {
            // A null caption hashes as 0, which fits equals treating two null captions as equal.
            hash = 37 * hash + (this.caption != null ? this.caption.hashCode() : 0);
        }
        return hash;
    }

    @Override
    public String toString() 
    {
        // Prints both the caption and the resource numbers whatever useResource says, although
        // equality looks at only one of them.
        String superString = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(superString);
        sb.append("          Button: \n");
        sb.append("                parent: ").append(this.getParent()).append("\n");
        sb.append("                enable: ").append(this.isEnabled()).append("\n");
        sb.append("     highlightOnSelect: ").append(this.willHighlightOnSelect()).append("\n");
        sb.append("         clearOnSelect: ").append(this.willClearOnSelect()).append("\n");
        sb.append("       confirmOnSelect: ").append(this.willConfirmOnSelect()).append("\n");
        sb.append("           useResource: ").append(this.getUseResource()).append("\n");
        sb.append("              reserved: ").append(this.getButtonReserved()).append("\n");
        sb.append("               caption: ").append(this.getCaption()).append("\n");
        sb.append("  resourceNumberNormal: ").append(this.getResourceNumberNormal()).append("\n");
        sb.append("resourceNumberSelected: ").append(this.getResourceNumberSelected()).append("\n");
        
        return sb.toString();
    }
    
    /**
     * @return the buttonParent
     */
    public int getParent() {
        return buttonParent;
    }

    /**
     * @param buttonParent the buttonParent to set
     */
    public void setParent(int buttonParent) {
        this.buttonParent = buttonParent;
    }

    /**
     * @return the enable
     */
    public boolean isEnabled() {
        return enable;
    }

    /**
     * @param enable the enable to set
     */
    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    /**
     * @return the highlightOnSelect
     */
    public boolean willHighlightOnSelect() {
        return highlightOnSelect;
    }

    /**
     * @param highlightOnSelect the highlightOnSelect to set
     */
    public void setHighlightOnSelect(boolean highlightOnSelect) {
        this.highlightOnSelect = highlightOnSelect;
    }

    /**
     * @return the clearOnSelect
     */
    public boolean willClearOnSelect() {
        return clearOnSelect;
    }

    /**
     * @param clearOnSelect the clearOnSelect to set
     */
    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    /**
     * @return the confirmOnSelect
     */
    public boolean willConfirmOnSelect() {
        return confirmOnSelect;
    }

    /**
     * @param confirmOnSelect the confirmOnSelect to set
     */
    public void setConfirmOnSelect(boolean confirmOnSelect) {
        this.confirmOnSelect = confirmOnSelect;
    }

    /**
     * @return true if the button will use a resource, otherwise it will show the text
     */
    public boolean getUseResource() {
        return useResource;
    }

    /**
     * @param useResource the useResource to set
     */
    public void setUseResource(boolean useResource) {
        this.useResource = useResource;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the resourceNumberNormal
     */
    public int getResourceNumberNormal() {
        return resourceNumberNormal;
    }

    /**
     * @param resourceNumberNormal the resourceNumberNormal to set
     */
    public void setResourceNumberNormal(int resourceNumberNormal) {
        this.resourceNumberNormal = resourceNumberNormal;
    }

    /**
     * @return the resourceNumberSelected
     */
    public int getResourceNumberSelected() {
        return resourceNumberSelected;
    }

    /**
     * @param resourceNumberSelected the resourceNumberSelected to set
     */
    public void setResourceNumberSelected(int resourceNumberSelected) {
        this.resourceNumberSelected = resourceNumberSelected;
    }

    /**
     * @return the buttonReserved
     */
    public int getButtonReserved() {
        return buttonReserved;
    }

    /**
     * @param buttonReserved the buttonReserved to set
     */
    public void setButtonReserved(int buttonReserved) {
        this.buttonReserved = buttonReserved;
    }
}
