package com.garrafen.proscript;

/**
 * A rectangle of packed pixel data to draw on the device's display with
 * {@link Device#writeDisplayChunk(DisplayChunk)}.  The native library reads
 * the fields directly.
 */
public final class DisplayChunk {

    /**
     * The native library reads these fields directly, so renaming or retyping them breaks that
     * access.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    // 24 (RGB), 4 (gray) or 1 (black and white) bits per pixel.
    private final byte bitsPerPixel;
    // The pixels, packed column by column.
    private final byte[] data;

    /**
     * Values are stored with no range checks, and the array is kept rather than copied, so later
     * changes to it show in this chunk.
     */
    public DisplayChunk(int x, int y, int width, int height, byte bitsPerPixel, byte[] data) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bitsPerPixel = bitsPerPixel;
        this.data = data;
    }
}
