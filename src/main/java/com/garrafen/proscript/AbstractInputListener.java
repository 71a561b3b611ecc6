/*
 * Gives empty bodies for six InputListener callbacks: coordinate, debug coordinate, magnetic
 * strip, ADC scan, ADC channel and button events. A subclass overrides only the events it cares
 * about.
 */
package com.garrafen.proscript;

import com.garrafen.proscript.input.ADCChannelValues;
import com.garrafen.proscript.input.ADCScanValues;
import com.garrafen.proscript.input.ButtonEvent;
import com.garrafen.proscript.input.Coordinate;
import com.garrafen.proscript.input.DebugCoordinate;
import com.garrafen.proscript.input.MagneticCardSwipe;

/**
 * Any callback here that a subclass leaves alone receives its event and drops it with no effect.
 */
public abstract class AbstractInputListener implements InputListener
{
    @Override
    public void recieveCoordinateEvent(Coordinate coordinate)
    {

    }

    @Override
    public void recieveDebugCoordinateEvent(DebugCoordinate coordinate)
    {

    }

    @Override
    public void recieveMagneticStripEvent(MagneticCardSwipe magneticCardSwipe)
    {

    }

    @Override
    public void recieveADCScanValues(ADCScanValues adcScanValues)
    {

    }

    @Override
    public void recieveADCChannelValues(ADCChannelValues adcChannelValues)
    {

    }

    @Override
    public void receiveButtonEvent(ButtonEvent buttonEvent)
    {

    }
}
