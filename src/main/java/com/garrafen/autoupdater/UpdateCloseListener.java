package com.garrafen.autoupdater;

/**
 * An interface for listening for when an update closes.
 */
public interface UpdateCloseListener {
    
    /**
     * Called when the update closes.
     */
    public void updateClosed();

}
