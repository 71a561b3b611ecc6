/*
 * Command-line check that opens the first attached device, changes one peripheral setting while in
 * command run mode, returns to pen mode, then prints the capabilities and the configuration.
 */
package com.garrafen.proscript;

public class Test {

    public static void main(String[] args) throws Exception {
        Device[] attachedDevices =
                DeviceManager.getAttachedDevices();
        
        // With no device attached this throws ArrayIndexOutOfBoundsException.
        Device device = attachedDevices[0];
        device.open();
        PeripheralConfiguration config;
        config = device.getPeripheralConfiguration();
        device.setRunMode(Device.RUNMODE_COMMAND);
        config.setMagCardOutput(12);
        device.setPeripheralConfiguration(config);
        device.setRunMode(Device.RUNMODE_PEN);
        
        System.out.println(device.getCapabilities().toString());

        // Prints the local config after setMagCardOutput(12), not a fresh read from the device.
        System.out.println(config.toString());
    }
}
