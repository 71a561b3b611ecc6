package com.garrafen.proscript;

import com.garrafen.proscript.input.ADCChannelValues;
import com.garrafen.proscript.input.ADCScanValues;
import com.garrafen.proscript.input.ButtonEvent;
import com.garrafen.proscript.input.Coordinate;
import com.garrafen.proscript.input.DebugCoordinate;
import com.garrafen.proscript.input.MagneticCardSwipe;

/**
 * Receives the input events a {@link Device} reads, once registered with
 * {@link Device#registerInputListener(InputListener)}.
 * {@link AbstractInputListener} implements every method as doing nothing.
 */
public interface InputListener
{
    /**
     * Each kind of input has its own callback, so an implementation picks which events to act on
     * by which methods it fills in.
     */
    void recieveCoordinateEvent(Coordinate coordinate);

    void recieveDebugCoordinateEvent(DebugCoordinate coordinate);

    void recieveMagneticStripEvent(MagneticCardSwipe magneticCardSwipe);

    /**
     * Full scan results and single-channel readings come through separate calls.
     */
    void recieveADCScanValues(ADCScanValues adcScanValues);

    void recieveADCChannelValues(ADCChannelValues adcChannelValues);

    void receiveButtonEvent(ButtonEvent buttonEvent);
}
