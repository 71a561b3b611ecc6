/*
 * Abstract base for resources that holds only a resource number, readable and changeable after
 * construction.
 */
package com.garrafen.proscript;

public abstract class Resource {

    private int resourceNumber;

    protected Resource(int resourceNumber) {
        this.resourceNumber = resourceNumber;
    }
    
    /**
     * Leaves the number at 0 until setResourceNumber is called; ResourceGraphic's no-arg
     * constructor reaches this one.
     */
    protected Resource() {
        
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResourceInformation: \n");
        builder.append("      resourceNumber: ").append(resourceNumber).append("\n");
        return builder.toString();
    }

    /**
     * Gets the resource number.
     * @return the resource number
     */
    public int getResourceNumber() {
        return resourceNumber;
    }

    /**
     * Sets the resource number.
     * @param resourceNumber
     */
    public void setResourceNumber(int resourceNumber) {
        this.resourceNumber = resourceNumber;
    }
}
