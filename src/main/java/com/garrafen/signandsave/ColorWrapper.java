/*
 * Pairs a java.awt.Color with a display name and converts it to and from the text form
 * "name,#rrggbbaa" used as a preference value. A static block fills a shared list of sixteen named
 * colors, with names taken from the SignAndSaveManager message bundle, and sorts that list by
 * name. Equality, hashing and ordering all use the name alone, so two wrappers with the same name
 * and different colors count as equal.
 */
package com.garrafen.signandsave;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a wrapper class around a {@link Color} that allows for further
 * attributes to be added (such as a name).
 *
 */
public class ColorWrapper implements Comparable<ColorWrapper> {
    /**
     * Filled once when the class loads and returned directly by getPredefinedColors, so every
     * caller shares this one list and sees any change made through it.
     */
    private static final List<ColorWrapper> DEFINED_COLORS = new LinkedList<>();

    //Initialize the predefined CSS colors.
    static {
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.white"), new Color(255, 255, 255)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.silver"), new Color(192, 192, 192)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.gray"), new Color(128, 128, 128)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.black"), new Color(0, 0, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.red"), new Color(255, 0, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.maroon"), new Color(128, 0, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.yellow"), new Color(255, 255, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.olive"), new Color(128, 128, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.lime"), new Color(0, 255, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.green"), new Color(0, 128, 0)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.aqua"), new Color(0, 255, 255)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.teal"), new Color(0, 128, 128)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.blue"), new Color(0, 0, 255)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.navy"), new Color(0, 0, 128)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.fuchsia"), new Color(255, 0, 255)));
        DEFINED_COLORS.add(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.colors.purple"), new Color(128, 0, 128)));
        // Sorting uses compareTo, so the order follows the localized names and can differ between
        // languages.
        Collections.sort(DEFINED_COLORS);
    }

    private Color color;
    private String name;

    ColorWrapper(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    /**
     * Splits at the first comma, so "Red,#ff0000" gives the name "Red" and the color after it,
     * while a bare "#00ff00" gets the bundle's custom-color name. A name that holds a comma is cut
     * there, and the rest goes to parseColor, which rejects it unless it has the expected form.
     */
    public ColorWrapper(String prefValue) {
        int commaPos = prefValue.indexOf(',');
        if (commaPos >= 0) {
            name = prefValue.substring(0, commaPos);
            color = parseColor(prefValue.substring(commaPos + 1));
        } else {
            name = SignAndSaveManager.getMsgs().getString("signandsave.gui.customcolor");
            color = parseColor(prefValue);
        }
    }

    /**
     * Accepts only "#" followed by six or eight hex digits, and the optional last pair is alpha.
     * "#FF8000" gives 255,128,0 with full alpha, and "#FF800080" adds alpha 128. A non-hex digit
     * makes Integer.parseInt throw NumberFormatException, which is itself an
     * IllegalArgumentException.
     */
    private Color parseColor(String colorString) {
        if (colorString.length() != 9 && colorString.length() != 7)
            throw new IllegalArgumentException(SignAndSaveManager.getMsgs().getString("signandsave.errors.invalidcolorlength") + " " + colorString);
        if (colorString.charAt(0) != '#')
            throw new IllegalArgumentException(SignAndSaveManager.getMsgs().getString("signandsave.errors.invalidcolorstart") + " " + colorString);

        Color result;
        String r = colorString.substring(1, 3);
        String g = colorString.substring(3, 5);
        String b = colorString.substring(5, 7);
        if (colorString.length() > 7) {
            String a = colorString.substring(7, 9);
            result = new Color(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16), Integer.parseInt(a, 16));
        } else {
            result = new Color(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
        }
        return result;
    }

    /**
     * Produces the same "name,#hex" form that the String constructor reads, so a wrapper that is
     * stored and reloaded keeps both its name and its color.
     */
    String getPrefValue() {
        return name + "," + getHexColor();
    }

    /**
     * Always writes eight lowercase hex digits, alpha included, and pads single-digit values. For
     * example, red 5, green 200, blue 0 and alpha 255 give "#05c800ff".
     */
    private String getHexColor() {
        String r = Integer.toHexString(color.getRed());
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        String a = Integer.toHexString(color.getAlpha());
        String result = "#" + (r.length() == 2 ? r : "0" + r);
        result += (g.length() == 2 ? g : "0" + g);
        result += (b.length() == 2 ? b : "0" + b);
        result += (a.length() == 2 ? a : "0" + a);
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns a list of the predefined colors.
     *
     */
    static List<ColorWrapper> getPredefinedColors() {
        return DEFINED_COLORS;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /**
     * The name drives equals and hashCode, so renaming a wrapper that is already held in a
     * hash-based collection makes it unreachable there.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Orders by String.compareTo on the name, which is case-sensitive and agrees with equals.
     */
    public int compareTo(ColorWrapper o) {
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorWrapper)) return false;

        ColorWrapper colorWrapper = (ColorWrapper) o;
        return name.equals(colorWrapper.name);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }
}
