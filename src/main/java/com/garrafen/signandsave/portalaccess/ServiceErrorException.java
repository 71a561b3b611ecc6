package com.garrafen.signandsave.portalaccess;

import java.io.IOException;

/**
 * The portal answered a request with an error; the message is the portal's error text.
 */
public class ServiceErrorException extends IOException {

    public ServiceErrorException(ServiceError error) {
        // A null error, when the body could not be read, still gives a message.
        super(error != null ? error.toString() : "portal error without a readable body");
    }
}
