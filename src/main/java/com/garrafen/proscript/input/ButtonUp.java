package com.garrafen.proscript.input;

/**
 * Represents button input data holding information about a pen up event.
 */
public class ButtonUp extends ButtonEvent {

    private ButtonUp(int subID, int x, int y) {
        super(subID, x, y);
    }

    @Override
    public String toString() {
        // Appends a type line after the ButtonEvent text so log output names the concrete event.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("  type: ").append("ButtonUp").append("\n");
        return sb.toString();
    }
}
