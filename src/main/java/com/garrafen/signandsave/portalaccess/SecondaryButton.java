package com.garrafen.signandsave.portalaccess;

/**
 * A lesser action of a portal dialog (cancel, close): dark green text on light green.
 */
public class SecondaryButton extends PortalButton {

    public SecondaryButton() {
        // Same colours as the text constructor, with null passed as the text.
        this(null);
    }

    public SecondaryButton(String text) {
        super(text, LIGHT_GREEN, DARK_GREEN);
    }
}
