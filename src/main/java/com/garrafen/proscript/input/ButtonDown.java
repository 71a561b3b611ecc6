package com.garrafen.proscript.input;

/**
 * Represents button input data holding information about a pen down event.
 */
public final class ButtonDown extends ButtonEvent {

    private ButtonDown(int subID, int x, int y) {
        super(subID, x, y);
    }

    @Override
    public String toString() {
        // Appends a type line after the ButtonEvent text so that log output names the concrete
        // event.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("  type: ").append("ButtonDown").append("\n");
        return sb.toString();
    }
}
