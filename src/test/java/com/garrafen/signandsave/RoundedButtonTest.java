package com.garrafen.signandsave;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rounded buttons of the licence and portal dialogs take a click wherever they are drawn.
 */
public class RoundedButtonTest {

    @Test
    public void clickInsideTheDrawnCornerHitsAndOutsideItMisses() {
        RoundedButton button = new RoundedButton("Buy", 11);
        button.setSize(100, 30);
        assertTrue(button.contains(4, 4));
        assertTrue(button.contains(95, 26));
        assertFalse(button.contains(0, 0));
    }
}
