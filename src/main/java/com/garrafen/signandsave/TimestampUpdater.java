package com.garrafen.signandsave;

import com.garrafen.proscript.Capabilities;
import com.garrafen.proscript.Device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

/**
 * Helper class to update the timestamp on the board or in the panel area.
 *
 */
public class TimestampUpdater extends TimerTask {

    private final SignAndSave signAndSave;
    private Device d;
    /**
     * Used when no device is set or its display info cannot be read.
     */
    private int displayHeight = 64;

    /**
     * The largest timestamp size seen since the last reset. The clear block is sized to it, so a
     * narrower stamp still erases a wider earlier one.
     */
    private int maxHeight = 0;
    private int maxWidth = 0;
    private BufferedImage clearBlock;
    private boolean isRunning;

    /**
     * Timestamp class that provides a routine to update the current timestamp on the device.
     *
     * @param device Device to update, if NULL, do nothing.
     */
    TimestampUpdater(SignAndSave signAndSave, Device device) {
        this.signAndSave = signAndSave;
        this.d = device;
        if (device != null) {
            try {
                this.displayHeight = device.getDisplayInfo().getHeight();
            } catch (IOException e) {
                // Don't care.
                this.displayHeight = 64;
            }
        }
    }

    /**
     * Allows the update of the current device for the Timestamp Updater
     *
     * @param device device to update the stamp on, can be null if none available
     */
    public void setDevice(Device device) {
        this.d = device;
        if (device != null) {
            try {
                this.displayHeight = device.getDisplayInfo().getHeight();
            } catch (IOException e) {
                // Don't care.
                this.displayHeight = 64;
            }
        }
    }

    /**
     * Reset the timestamp setup.
     */
    void resetTask() {
        // clearBlock is kept, but maxWidth and maxHeight are 0, so the next run builds a new block
        // for the first stamp it measures.
        this.maxHeight = 0;
        this.maxWidth = 0;
        this.isRunning = false;
    }

    /**
     * Clear existing timestamp from last stamp run
     */
    void clearTimestamp() {
        // Nothing is erased until run() has set isRunning and a block exists.
        if (d != null && isRunning && clearBlock != null) {
            try {
                // The erase area starts at the same bottom-left spot that drawText uses in run().
                d.writeImage(0, displayHeight - maxHeight, clearBlock);
            } catch (IOException ex) {
                // ignore error; too difficult to track at this level.
            }
        }
    }

    /**
     * Create a white block of image data used to erase the previous timestamp so we don't leave artifacts on the device.
     */
    private void createClearBlock() {
        this.clearBlock = new BufferedImage(this.maxWidth, this.maxHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = this.clearBlock.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, this.maxWidth, this.maxHeight);
    }

    @Override
    public void run() {
        isRunning = true;
        // Regardless of whether we can write the time or not, we need to have it stored so we can refresh the view
        signAndSave.updateTimeStamp();
        if (d != null && d.isOpen() && SignAndSaveManager.getSafeToDraw()) {
            Capabilities caps;
            try {
                caps = d.getCapabilities();
            } catch (IOException e) {
                // ignore
                return;
            }
            // Draws only when the device reports a display and supports screen resources;
            // otherwise only the stored timestamp is updated.
            if (caps.getDisplayId() != 0 && caps.getSupportsScreensResources()) {
                var formattedTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                var timeHeight = d.getTextHeight(formattedTime);
                var timeWidth = d.getTextWidth(formattedTime);

                // Sizes only grow. For example, 120x16 followed by 118x18 gives a 120x18 block.
                if (timeWidth > maxWidth || timeHeight > maxHeight) {
                    maxWidth = timeWidth > maxWidth ? timeWidth : maxWidth;
                    maxHeight = timeHeight > maxHeight ? timeHeight : maxHeight;
                    createClearBlock();
                }

                // The old stamp must be erased before the new one is drawn, or the two would
                // overlap.
                clearTimestamp();
                // The top edge at displayHeight - maxHeight keeps the text on the bottom rows. For
                // example, 64 - 16 = 48.
                d.drawText(formattedTime, 0, displayHeight - maxHeight, Device.TEXTALIGN_LEFT, false);
            }
        }
    }
}
