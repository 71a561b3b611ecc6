package com.garrafen.proscript;

/**
 * This class is used to manage the state of the device during calibration.
 */
public class CalibrationState
{
    /**
     * The point codes are the even values 0 to 8, and only these five have names in getPointName.
     * They must stay compile-time constants because they are used as switch case labels.
     */
    public static final int POINT_CENTER = 0;
    public static final int POINT_UPPER_LEFT = 0x0002;
    public static final int POINT_LOWER_LEFT = 0x0004;
    public static final int POINT_LOWER_RIGHT = 0x0006;
    public static final int POINT_UPPER_RIGHT = 0x0008;
    
    /**
     * Both fields are final and there are no setters, so an instance never changes after it is
     * constructed.
     */
    private final boolean calibrationMode;
    private final int point;

    /**
     * Constructs a new CalibrationState instance.
     *
     * @param calibrationMode True if device is in Calibration Mode.
     * @param point           Current Calibration point.
     */
    private CalibrationState( boolean calibrationMode, int point )
    {
        this.calibrationMode = calibrationMode;
        this.point = point;
    }

    /**
     * Returns an easy to read text representation of the object.
     * @return String representing current values.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("CalibrationState:\n");
        sb.append("  calibrationMode: ").append(this.isCalibrationMode()).append('\n');
        // The raw number is printed next to the name, so an unrecognised point still shows its
        // actual value.
        sb.append("            point: ").append(getPointName(this.getPoint())).append(" (").append(this.getPoint()).append(")\n");

        return sb.toString();
    }

    public static String getPointName(int point)
    {
        String name;

        switch(point)
        {
            case POINT_CENTER:
                name =  "POINT_CENTER";
                break;
            case POINT_UPPER_LEFT:
                name = "POINT_UPPER_LEFT";
                break;
            case POINT_LOWER_LEFT:
                name = "POINT_LOWER_LEFT";
                break;
            case POINT_LOWER_RIGHT:
                name = "POINT_LOWER_RIGHT";
                break;
            case POINT_UPPER_RIGHT:
                name = "POINT_UPPER_RIGHT";
                break;
            // Any other code, including the odd values between the constants, maps to "Unknown"
            // instead of throwing.
            default:
                name = "Unknown";
        }

        return name;
    }

    public boolean isCalibrationMode()
    {
        return calibrationMode;
    }

    public int getPoint()
    {
        return point;
    }
}
