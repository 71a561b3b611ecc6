package com.garrafen.proscript;

public class ResourceInfo {

    /**
     * Type codes. The constructor stores any other value as INVALID.
     */
    public static final int
            TEXT = 0,
            GRAPHIC = 1,
            INVALID = 2;

    private final int
            number,
            type,
            size;

    /**
     * Number and size are stored unchecked; only type is normalized.
     */
    private ResourceInfo(int number, int type, int size) {
        this.number = number;

        //any type other than text or graphic is invalid
        switch (type) {
            case TEXT:
            case GRAPHIC:
                this.type = type;
                break;
            // For example, 5 or -1 is stored as INVALID (2).
            default:
                this.type = INVALID;
                break;
        }

        this.size = size;
    }

    /**
     * @return the number
     */
    public int getNumber() {
        return number;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }
}
