package com.garrafen.proscript;

public class Test {

    public static void main(String[] args) throws Exception {
        Device[] attachedDevices =
                DeviceManager.getAttachedDevices();
        
        Device device = attachedDevices[0];
        device.open();
        PeripheralConfiguration config;
        config = device.getPeripheralConfiguration();
        device.setRunMode(0);
        config.setMagCardOutput(12);
        device.setPeripheralConfiguration(config);
        device.setRunMode(2);
        
        System.out.println(device.getCapabilities().toString());

        System.out.println(config.toString());
    }
}
