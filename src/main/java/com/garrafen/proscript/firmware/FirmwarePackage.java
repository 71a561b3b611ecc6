package com.garrafen.proscript.firmware;

import com.garrafen.proscript.FirmwarePage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A firmware update read from a stream: the pages to write to the device
 * and the restrictions a device must meet to receive them.
 */
public interface FirmwarePackage {

    /**
     * Reads the whole package from the stream and closes it.
     * @param stream the package data
     * @throws IOException if the data cannot be read or is not a valid package
     */
    void readStream(InputStream stream) throws IOException;

    /**
     * Returns the next page to write.
     * @return the next page, or <code>null</code> after the last one
     */
    FirmwarePage nextPage();

    /**
     * Number of pages nextPage yields before it returns null.
     */
    int getPageCount();

    /**
     * Conditions a device must meet before the pages are written. An empty list sets no condition.
     */
    List<FirmwareRestriction> getRestrictions();
}
