package com.garrafen.proscript;

/**
 * This class is used to specify the capabilities of a Proscript device.
 */
public class Capabilities
{
    public static final int SUPPORTED_REPORTS_HID           = 0x0001;  // HID Reports
    public static final int SUPPORTED_REPORTS_MOUSE         = 0x0002;  // Mouse Reports
    public static final int SUPPORTED_REPORTS_PEN           = 0x0004;  // HID Pen Reports
    public static final int SUPPORTED_REPORTS_TOUCH         = 0x0008;  // HID Touch Reports
    public static final int SUPPORTED_REPORTS_KEYBOARD      = 0x0010;  // Keyboard Reports
    public static final int SUPPORTED_STREAMING             = 0x0001;
    public static final int SUPPORTED_BUFFERING             = 0x0002;
    public static final int SUPPORTED_COMPRESSION           = 0x0004;
    public static final int SUPPORTED_THROTTLING            = 0x0008;
    public static final int DISPLAY_TYPE_NONE               = 0x0000;
    public static final int DISPLAY_TYPE_240X64_1X5_BLACKWHITE = 0x0001;
    public static final int DISPLAY_TYPE_240X64_1X5_GRAYSCALE  = 0x0002;
    //For Capabilities.cardReader
    @Deprecated public static final int GARRAFEN_CARDREADER_NONE = 0x0000;
    @Deprecated public static final int GARRAFEN_CARDREADER_HID = 0x0001;
    public static final int GARRAFEN_MAG_CARDREADER_HID = 0x0001;         // Mag cardswipe as HID
    public static final int GARRAFEN_MAG_CARDREADER_KEYBOARD = 0x0002;    // Mag cardswipe as Keyboard
    @Deprecated public static final int GARRAFEN_CARDREADER_KEYBOARD_BASIC = 0x0002;
    @Deprecated public static final int GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE = 0x0003;
    public static final int GARRAFEN_MAG_CARDREADER_CHANGEABLE = 0x0080; // Interchangeable Reader
    @Deprecated public static final int GARRAFEN_CARDREADER_INTERCHANGEABLE = 0x0083;

    private final int supportedReports;
    private final int coordinateModes;
    private final int displayId;
    private final int brightnessLevels;
    private final int contrastLevels;
    private final int colorDepth;
    private final int displayWidth;
    private final int displayHeight;
    private final int digitizerWidth;  //This should be the size of the digitizer in native Proscript units.
    private final int digitizerHeight; //This should be the size of the digitizer in native Proscript units.
    private final int coordinateXMin;
    private final int coordinateXMax;
    private final int coordinateYMin;
    private final int coordinateYMax;
    private final int calibrationXMin;
    private final int calibrationXMax;
    private final int calibrationYMin;
    private final int calibrationYMax;
    private final int reserved4;
    private final int reserved5;
    private final int cardReader;
    private final int reserved6;
    private final int reserved7;
    private final boolean supportsScreensResources;
    private final int reserved9;
    private final int reserved10;
    private final int reserved11;
    private final int reserved12;
    private final int reserved13;
    private final int reserved14;

    /**
     * Constructs a new Capabilities instance.
     *
     * @param supportedReports The types of report type supported.
     * @param coordinateModes Supported coordinate modes.
     * @param displayId Display type identifier.
     * @param brightnessLevels Number of brightness levels.
     * @param contrastLevels Number of contrast levels.
     * @param colorDepth Color depth of LCD.
     * @param displayWidth Width of visible portion of LCD.
     * @param displayHeight Height of visible portion of LCD.
     * @param digitizerWidth Width of visible portion of Digitizer at native resolution.
     * @param digitizerHeight Height of visible portion of Digitizer at native resolution.
     * @param coordinateXMin Min X coordinate value.
     * @param coordinateXMax Max X coordinate value.
     * @param coordinateYMin Min Y coordinate value.
     * @param coordinateYMax Max Y coordinate value.
     * @param calibrationXMin Min X value for calibration.
     * @param calibrationXMax Max X value for calibration.
     * @param calibrationYMin Min Y value for calibration.
     * @param calibrationYMax Max Y value for calibration.
     * @param cardReader Card reader type flags.
     * @param supportsScreensResources True if the device supports screen resources.
     */
    private Capabilities( int supportedReports, int coordinateModes, int displayId, int brightnessLevels, int contrastLevels, int colorDepth, int displayWidth, int displayHeight, int digitizerWidth, int digitizerHeight, int coordinateXMin, int coordinateXMax, int coordinateYMin, int coordinateYMax, int calibrationXMin, int calibrationXMax, int calibrationYMin, int calibrationYMax, int reserved4, int reserved5, int cardReader, int reserved6, int reserved7, boolean supportsScreensResources, int reserved9, int reserved10, int reserved11, int reserved12, int reserved13, int reserved14 )
    {
        this.supportedReports = supportedReports;
        this.coordinateModes = coordinateModes;
        this.displayId = displayId;
        this.brightnessLevels = brightnessLevels;
        this.contrastLevels = contrastLevels;
        this.colorDepth = colorDepth;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.digitizerWidth = digitizerWidth;
        this.digitizerHeight = digitizerHeight;
        this.coordinateXMin = coordinateXMin;
        this.coordinateXMax = coordinateXMax;
        this.coordinateYMin = coordinateYMin;
        this.coordinateYMax = coordinateYMax;
        this.calibrationXMin = calibrationXMin;
        this.calibrationXMax = calibrationXMax;
        this.calibrationYMin = calibrationYMin;
        this.calibrationYMax = calibrationYMax;
        this.reserved4 = reserved4;
        this.reserved5 = reserved5;
        this.cardReader = cardReader;
        this.reserved6 = reserved6;
        this.reserved7 = reserved7;
        this.supportsScreensResources = supportsScreensResources;
        this.reserved9 = reserved9;
        this.reserved10 = reserved10;
        this.reserved11 = reserved11;
        this.reserved12 = reserved12;
        this.reserved13 = reserved13;
        this.reserved14 = reserved14;
    }
    
    private String toHex(int val)
    {
        StringBuilder sb = new StringBuilder(Integer.toHexString(val));
        
        while (sb.length() < 4)
        {
            sb.insert(0, '0');
        }
        sb.insert(0, "0x");
        return sb.toString();
    }
    
    @Override
    public String toString()
    {
        int printedFlag;
        StringBuilder sb = new StringBuilder();
        
        sb.append("Capabilities: \n");
        sb.append("   supportedReports: ").append(this.toHex(this.supportedReports)).append("\n");
        if (((this.supportedReports & SUPPORTED_REPORTS_HID) > 0))
        {
            sb.append("\tSUPPORTED_REPORTS_HID\n");
        }
        if (((this.supportedReports & SUPPORTED_REPORTS_MOUSE) > 0))
        {
            sb.append("\tSUPPORTED_REPORTS_MOUSE\n");
        }
        if (((this.supportedReports & SUPPORTED_REPORTS_PEN) > 0))
        {
            sb.append("\tSUPPORTED_REPORTS_PEN\n");
        }
        if (((this.supportedReports & SUPPORTED_REPORTS_TOUCH) > 0))
        {
            sb.append("\tSUPPORTED_REPORTS_TOUCH\n");
        }
        if (((this.supportedReports & SUPPORTED_REPORTS_KEYBOARD) > 0))
        {
            sb.append("\tSUPPORTED_REPORTS_KEYBOARD\n");
        }
        
        
        sb.append("   coordinateModes: ").append(this.toHex(this.coordinateModes)).append("\n");
        if (((this.coordinateModes & SUPPORTED_STREAMING) > 0))
        {
            sb.append("\tSUPPORTED_STREAMING\n");
        } 
        if (((this.coordinateModes & SUPPORTED_BUFFERING) > 0))
        {
            sb.append("\tSUPPORTED_BUFFERING\n");
        }
        if (((this.coordinateModes & SUPPORTED_COMPRESSION) > 0))
        {
            sb.append("\tSUPPORTED_COMPRESSION\n");
        }
        if (((this.coordinateModes & SUPPORTED_THROTTLING) > 0))
        {
            sb.append("\tSUPPORTED_THROTTLING\n");
        }
        
        sb.append("          displayId: ");
        switch(this.displayId)
        {
            case DISPLAY_TYPE_NONE:
                sb.append("DISPLAY_TYPE_NONE");
                break;
            case DISPLAY_TYPE_240X64_1X5_BLACKWHITE:
                sb.append("DISPLAY_TYPE_240X64_1X5_BLACKWHITE");
                break;
            case DISPLAY_TYPE_240X64_1X5_GRAYSCALE:
                sb.append("DISPLAY_TYPE_240X64_1X5_GRAYSCALE");
                break;
            default:
                sb.append("UNKNOWN (").append(this.displayId).append(')');
                break;
        }
        sb.append("\n");
        
        sb.append("        brightnessLevels: ").append(this.brightnessLevels).append("\n");
        sb.append("          contrastLevels: ").append(this.contrastLevels).append("\n");
        sb.append("              colorDepth: ").append(this.colorDepth).append("\n");
        sb.append("            displayWidth: ").append(this.displayWidth).append("\n");
        sb.append("           displayHeight: ").append(this.displayHeight).append("\n");
        sb.append("          digitizerWidth: ").append(this.digitizerWidth).append("\n");
        sb.append("         digitizerHeight: ").append(this.digitizerHeight).append("\n");
        sb.append("          coordinateXMin: ").append(this.coordinateXMin).append("\n");
        sb.append("          coordinateXMax: ").append(this.coordinateXMax).append("\n");
        sb.append("          coordinateYMin: ").append(this.coordinateYMin).append("\n");
        sb.append("          coordinateYMax: ").append(this.coordinateYMax).append("\n");
        sb.append("         calibrationXMin: ").append(this.calibrationXMin).append("\n");
        sb.append("         calibrationXMax: ").append(this.calibrationXMax).append("\n");
        sb.append("         calibrationYMin: ").append(this.calibrationYMin).append("\n");
        sb.append("         calibrationYMax: ").append(this.calibrationYMax).append("\n");
        sb.append("               reserved4: ").append(this.reserved4).append("\n");
        sb.append("               reserved5: ").append(this.reserved5).append("\n");
        
        sb.append("              cardReader: ");
        switch(this.cardReader)
        {
            case GARRAFEN_CARDREADER_NONE:
                sb.append("GARRAFEN_CARDREADER_NONE");
                break;
            case GARRAFEN_CARDREADER_HID:
                sb.append("GARRAFEN_CARDREADER_HID");
                break;
            case GARRAFEN_CARDREADER_KEYBOARD_BASIC:
                sb.append("GARRAFEN_CARDREADER_KEYBOARD_BASIC");
                break;
            case GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE:
                sb.append("GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE");
                break;
            case GARRAFEN_CARDREADER_INTERCHANGEABLE:
                sb.append("GARRAFEN_CARDREADER_INTERCHANGEABLE");
                break;
            default:
                sb.append("UNKNOWN");
                break;
        }
        sb.append("\n");

        sb.append(" cardReader capabilities: ");
        if(this.cardReader == 0x0000)
        {
            sb.append("NONE");
        }
        else
        {
            printedFlag = 0;

            //The supported modes can be OR flagged together.  Check to see if the mode is supported.
            if((this.cardReader & GARRAFEN_MAG_CARDREADER_HID) == GARRAFEN_MAG_CARDREADER_HID)
            {
                printedFlag = 1;
                sb.append("GARRAFEN_MAG_CARDREADER_HID");
            }

            if((this.cardReader & GARRAFEN_MAG_CARDREADER_KEYBOARD) == GARRAFEN_MAG_CARDREADER_KEYBOARD)
            {
                if(printedFlag > 0)
                {
                    sb.append(", ");
                }
                printedFlag = 1;
                sb.append("GARRAFEN_MAG_CARDREADER_KEYBOARD");
            }

            if((this.cardReader & GARRAFEN_MAG_CARDREADER_CHANGEABLE) == GARRAFEN_MAG_CARDREADER_CHANGEABLE)
            {
                if(printedFlag == 1)
                {
                    sb.append(", ");
                }
                sb.append("GARRAFEN_MAG_CARDREADER_CHANGEABLE");
            }
        }

        sb.append('\n');
        sb.append("               reserved6: ").append(this.reserved6).append("\n");
        sb.append("               reserved7: ").append(this.reserved7).append("\n");
        sb.append("supportsScreensResources: ").append(this.supportsScreensResources).append("\n");
        sb.append("               reserved9: ").append(this.reserved9).append("\n");
        sb.append("              reserved10: ").append(this.reserved10).append("\n");
        sb.append("              reserved11: ").append(this.reserved11).append("\n");
        sb.append("              reserved12: ").append(this.reserved12).append("\n");
        sb.append("              reserved13: ").append(this.reserved13).append("\n");
        sb.append("              reserved14: ").append(this.reserved14).append("\n");
        return sb.toString();
    }

    public int getSupportedReports()
    {
        return supportedReports;
    }

    public int getCoordinateModes()
    {
        return coordinateModes;
    }

    public int getDisplayId()
    {
        return displayId;
    }

    public int getBrightnessLevels()
    {
        return brightnessLevels;
    }

    public int getContrastLevels()
    {
        return contrastLevels;
    }

    public int getColorDepth()
    {
        return colorDepth;
    }

    public int getDisplayWidth()
    {
        return displayWidth;
    }

    public int getDisplayHeight()
    {
        return displayHeight;
    }

    public int getDigitizerWidth()
    {
        return digitizerWidth;
    }

    public int getDigitizerHeight()
    {
        return digitizerHeight;
    }

    public int getCoordinateXMin()
    {
        return coordinateXMin;
    }

    public int getCoordinateXMax()
    {
        return coordinateXMax;
    }

    public int getCoordinateYMin()
    {
        return coordinateYMin;
    }

    public int getCoordinateYMax()
    {
        return coordinateYMax;
    }

    public int getCalibrationXMin()
    {
        return calibrationXMin;
    }

    public int getCalibrationXMax()
    {
        return calibrationXMax;
    }

    public int getCalibrationYMin()
    {
        return calibrationYMin;
    }

    public int getCalibrationYMax()
    {
        return calibrationYMax;
    }

    public int getReserved4()
    {
        return reserved4;
    }

    public int getReserved5()
    {
        return reserved5;
    }

    public int getCardReader()
    {
        return cardReader;
    }

    public int getReserved6()
    {
        return reserved6;
    }

    public int getReserved7()
    {
        return reserved7;
    }

    public boolean getSupportsScreensResources()
    {
        return supportsScreensResources;
    }

    public int getReserved9()
    {
        return reserved9;
    }

    public int getReserved10()
    {
        return reserved10;
    }

    public int getReserved11()
    {
        return reserved11;
    }

    public int getReserved12()
    {
        return reserved12;
    }

    public int getReserved13()
    {
        return reserved13;
    }

    public int getReserved14()
    {
        return reserved14;
    }

    public boolean isBufferingSupported()
    {
        return((this.coordinateModes & SUPPORTED_BUFFERING) != 0 );
    }

    public boolean isStreamingSupported()
    {
        return((this.coordinateModes & SUPPORTED_STREAMING) != 0 );
    }

    public boolean isThrottlingSupported()
    {
        return((this.coordinateModes & SUPPORTED_THROTTLING) != 0 );
    }

    public boolean isCompressionSupported()
    {
        return((this.coordinateModes & SUPPORTED_COMPRESSION) != 0 );
    }
    
}
