/*
 * Callback that receives each raw input report as bytes.
 */
package com.garrafen.proscript;

public interface RawInputListener {
    void receiveInputReport(byte[] bytes);
}
