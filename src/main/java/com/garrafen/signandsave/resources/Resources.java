package com.garrafen.signandsave.resources;

/**
 * Anchor for {@code Resources.class.getResource(...)}: the program's images and texts lie in this package's folder.
 */
public final class Resources {

    /**
     * No instances; only the Class object is used.
     */
    private Resources() {
    }
}
