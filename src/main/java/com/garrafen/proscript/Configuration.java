package com.garrafen.proscript;

/**
 * This class is used to specify the Configuration of a Proscript device.
 */
public class Configuration
{
    /**
     * Neither value is range-checked, and the setters accept any int. Unlike CalibrationState, a
     * Configuration can be changed after it is constructed.
     */
    private int deviceMode;
    private int deviceId;

    /**
     * Constructs a new Configuration instance.
     * @param deviceMode   Mode of operation.
     * @param deviceId   Device ID.
     */
    private Configuration( int deviceMode, int deviceId )
    {
        this.deviceMode = deviceMode;
        this.deviceId = deviceId;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Configuration:\n");
        sb.append(" deviceMode: ").append(this.getDeviceMode()).append('\n');
        sb.append(" deviceId: ").append(this.getDeviceId()).append('\n');

        return sb.toString();
    }

    public int getDeviceMode()
    {
        return deviceMode;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceMode(int deviceMode)
    {
        this.deviceMode = deviceMode;
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }
}
