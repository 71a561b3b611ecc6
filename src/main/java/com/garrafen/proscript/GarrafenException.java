/*
 * Checked IOException subtype that carries only a message, no cause.
 */
package com.garrafen.proscript;

import java.io.IOException;

public class GarrafenException extends IOException {

    public GarrafenException(String message) {
        super(message);
    }
}
