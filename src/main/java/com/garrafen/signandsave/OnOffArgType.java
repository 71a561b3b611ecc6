/*
 * Reads a text argument as a flag: "on", "yes" or "true", ignoring case and surrounding spaces,
 * mean on, and null or anything else means off.
 */
package com.garrafen.signandsave;

public class OnOffArgType {
    private final boolean on;

    public OnOffArgType(String value) {
        value = value == null ? "off" : value.trim().toLowerCase();
        on = "on".equals(value) || "yes".equals(value) || "true".equals(value);
    }

    public boolean isOn() {
        return on;
    }
}
