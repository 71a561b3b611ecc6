package com.garrafen.proscript.input;

/**
 * Represents button input data holding a combination of button up and button down data.
 */
public final class ButtonPress extends ButtonEvent {

    private ButtonPress(int subID, int x, int y) {
        super(subID, x, y);
    }

    @Override
    public String toString() {
        // Appends a type line after the ButtonEvent text so that log output names the concrete
        // event.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("  type: ").append("ButtonPress").append("\n");
        return sb.toString();
    }
}
