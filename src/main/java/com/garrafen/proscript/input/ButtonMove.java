package com.garrafen.proscript.input;

/**
 * Represents button input data holding information about a pen movement on the screen.
 */
public class ButtonMove extends ButtonEvent {

    private ButtonMove(int subID, int x, int y) {
        super(subID, x, y);
    }

    @Override
    public String toString() {
        // Appends a type line after the ButtonEvent text so that log output names the concrete
        // event.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("  type: ").append("ButtonMove").append("\n");
        return sb.toString();
    }
}
