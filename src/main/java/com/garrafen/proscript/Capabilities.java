package com.garrafen.proscript;

/**
 * Capabilities provide information on supported features like
 * signing buffering/streaming, display resolution and magnetic card readers.
 *
 */
public class Capabilities
{

	/**
	 * can receive report as HID reports
	 */
	public final static int SUPPORTED_REPORTS_HID = 0x1;
	/**
	 * can receive report as mouse strokes
	 */
	public final static int SUPPORTED_REPORTS_MOUSE = 0x2;
	/**
	 * can receive report as pen positions
	 */
	public final static int SUPPORTED_REPORTS_PEN = 0x4;
	/**
	 * can receive report as touch positions
	 */
	public final static int SUPPORTED_REPORTS_TOUCH = 0x8;
	/**
	 * can receive report as keyboard keys
	 */
	public final static int SUPPORTED_REPORTS_KEYBOARD = 0x10;

	/**
	 * Support streaming signing data
	 */
	public final static int SUPPORTED_STREAMING = 0x1;
	/**
	 * Support buffering signing data
	 */
	public final static int SUPPORTED_BUFFERING = 0x2;
	/**
	 * Support compression of signing data
	 */
	public final static int SUPPORTED_COMPRESSION = 0x4;
	/**
	 * Support throttling signature records
	 */
	public final static int SUPPORTED_THROTTLING = 0x8;

	/**
	 * Display types are whole identifiers matched by equality, not bit flags.
	 */
	public final static int DISPLAY_TYPE_NONE = 0x0;
	public final static int DISPLAY_TYPE_240X64_1X5_BLACKWHITE = 0x1;
	public final static int DISPLAY_TYPE_240X64_1X5_GRAYSCALE = 0x2;

	/**
	 * These card reader values are whole identifiers matched exactly in toString. 0x83 combines
	 * the CHANGEABLE, KEYBOARD and HID bits below (0x80 | 0x2 | 0x1).
	 */
	@Deprecated
	public static final int GARRAFEN_CARDREADER_NONE = 0x0;
	@Deprecated
	public static final int GARRAFEN_CARDREADER_HID = 0x1; /* can receive report as HID reports */
	@Deprecated
	public static final int GARRAFEN_CARDREADER_KEYBOARD_BASIC = 0x2; /* can receive report as keyboard keys */
	@Deprecated
	public static final int GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE = 0x3; /* can receive report as keyboard keys */
	@Deprecated
	public static final int GARRAFEN_CARDREADER_INTERCHANGEABLE = 0x83; /* interchangeable card reader modules */

	/**
	 * These are bit flags for the cardReader field, tested by masking rather than equality.
	 */
	public static final int GARRAFEN_MAG_CARDREADER_HID = 0x1;
	public static final int GARRAFEN_MAG_CARDREADER_KEYBOARD = 0x2;
	public static final int GARRAFEN_MAG_CARDREADER_CHANGEABLE = 0x80;

	/**
	 * Most of these fields are read only by the getters and toString; nothing here validates their
	 * ranges.
	 */
	private final int supportedReports;
	private final int coordinateModes;
	private final int displayId;
	private final int brightnessLevels;
	private final int contrastLevels;
	private final int colorDepth;
	private final int displayWidth;
	private final int displayHeight;
	private final int digitizerWidth;
	private final int digitizerHeight;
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
	 * Arguments follow the field order. Many neighbouring parameters are ints, so swapping two of
	 * them still compiles and silently stores values in the wrong fields.
	 */
	private Capabilities(int supportedReports, int coordinateModes, int displayId, int brightnessLevels,
			     int contrastLevels, int colorDepth, int displayWidth, int displayHeight, int digitizerWidth,
			     int digitizerHeight, int coordinateXMin, int coordinateXMax, int coordinateYMin, int coordinateYMax,
			     int calibrationXMin, int calibrationXMax, int calibrationYMin, int calibrationYMax,
			     int reserved4, int reserved5, int cardReader, int reserved6, int reserved7,
			     boolean supportsScreensResources, int reserved9,
			     int reserved10, int reserved11,
			     int reserved12, int reserved13, int reserved14)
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

	/**
	 * Pads to at least four hex digits and never truncates. Example: 26 gives "0x001a", and -1
	 * gives "0xffffffff".
	 */
	private String toHex(int val)
	{
		StringBuilder tmp = new StringBuilder(Integer.toHexString(val));
		while (tmp.length() < 4)
		{
			tmp.insert(0, '0');
		}
		tmp.insert(0, "0x");
		return tmp.toString();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Capabilities: \n");
		sb.append("   supportedReports: ").append(toHex(supportedReports)).append("\n");
		// Each known bit prints on its own line; unknown bits show only in the hex value above.
		if ((supportedReports & SUPPORTED_REPORTS_HID) > 0)
		{
			sb.append("\tSUPPORTED_REPORTS_HID\n");
		}
		if ((supportedReports & SUPPORTED_REPORTS_MOUSE) > 0)
		{
			sb.append("\tSUPPORTED_REPORTS_MOUSE\n");
		}
		if ((supportedReports & SUPPORTED_REPORTS_PEN) > 0)
		{
			sb.append("\tSUPPORTED_REPORTS_PEN\n");
		}
		if ((supportedReports & SUPPORTED_REPORTS_TOUCH) > 0)
		{
			sb.append("\tSUPPORTED_REPORTS_TOUCH\n");
		}
		if ((supportedReports & SUPPORTED_REPORTS_KEYBOARD) > 0)
		{
			sb.append("\tSUPPORTED_REPORTS_KEYBOARD\n");
		}

		sb.append("   coordinateModes: ").append(toHex(coordinateModes)).append("\n");
		// coordinateModes is decoded with the streaming group of flags. These flags share values
		// with the report flags but belong to a different field.
		if ((coordinateModes & SUPPORTED_STREAMING) > 0)
		{
			sb.append("\tSUPPORTED_STREAMING\n");
		}
		if ((coordinateModes & SUPPORTED_BUFFERING) > 0)
		{
			sb.append("\tSUPPORTED_BUFFERING\n");
		}
		if ((coordinateModes & SUPPORTED_COMPRESSION) > 0)
		{
			sb.append("\tSUPPORTED_COMPRESSION\n");
		}
		if ((coordinateModes & SUPPORTED_THROTTLING) > 0)
		{
			sb.append("\tSUPPORTED_THROTTLING\n");
		}

		sb.append("          displayId: ");

		// An unrecognised id is printed with its number, so new display types still show up.
		switch (displayId)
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
				sb.append("UNKNOWN (").append(displayId).append(')');
				break;
		}
		sb.append("\n");
		sb.append("        brightnessLevels: ").append(brightnessLevels).append("\n");
		sb.append("          contrastLevels: ").append(contrastLevels).append("\n");
		sb.append("              colorDepth: ").append(colorDepth).append("\n");
		sb.append("            displayWidth: ").append(displayWidth).append("\n");
		sb.append("           displayHeight: ").append(displayHeight).append("\n");
		sb.append("          digitizerWidth: ").append(digitizerWidth).append("\n");
		sb.append("         digitizerHeight: ").append(digitizerHeight).append("\n");
		sb.append("          coordinateXMin: ").append(coordinateXMin).append("\n");
		sb.append("          coordinateXMax: ").append(coordinateXMax).append("\n");
		sb.append("          coordinateYMin: ").append(coordinateYMin).append("\n");
		sb.append("          coordinateYMax: ").append(coordinateYMax).append("\n");
		sb.append("         calibrationXMin: ").append(calibrationXMin).append("\n");
		sb.append("         calibrationXMax: ").append(calibrationXMax).append("\n");
		sb.append("         calibrationYMin: ").append(calibrationYMin).append("\n");
		sb.append("         calibrationYMax: ").append(calibrationYMax).append("\n");
		sb.append("               reserved4: ").append(reserved4).append("\n");
		sb.append("               reserved5: ").append(reserved5).append("\n");
		sb.append("              cardReader: ");
		// Exact match on whole ids, so a combined value that is not listed prints UNKNOWN.
		// Example: 0x81 prints UNKNOWN here, while the bit decode below still lists HID and
		// CHANGEABLE.
		switch (cardReader)
		{
			case GARRAFEN_CARDREADER_NONE:
				sb.append("GARRAFEN_CARDREADER_NONE");
				break;
			case GARRAFEN_CARDREADER_KEYBOARD_BASIC:
				sb.append("GARRAFEN_CARDREADER_KEYBOARD_BASIC");
				break;
			case GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE:
				sb.append("GARRAFEN_CARDREADER_KEYBOARD_PREAMBLE");
				break;
			case GARRAFEN_CARDREADER_HID:
				sb.append("GARRAFEN_CARDREADER_HID");
				break;
			case GARRAFEN_CARDREADER_INTERCHANGEABLE:
				sb.append("GARRAFEN_CARDREADER_INTERCHANGEABLE");
				break;
			default:
				sb.append("UNKNOWN");
				break;
		}
		sb.append("\n");

		// The same value is decoded a second time as bit flags. Example: 0x3 prints
		// KEYBOARD_PREAMBLE above and "GARRAFEN_MAG_CARDREADER_HID,
		// GARRAFEN_MAG_CARDREADER_KEYBOARD" here. A nonzero value with none of these bits set
		// prints nothing after the label.
		sb.append(" cardReader capabilities: ");
		if (cardReader == GARRAFEN_CARDREADER_NONE)
		{
			sb.append("NONE");
		}
		else
		{
			// Tracks whether an earlier name was written, so a ", " separator goes only between
			// names.
			boolean capabilityListed = false;
			if ((cardReader & GARRAFEN_MAG_CARDREADER_HID) == GARRAFEN_MAG_CARDREADER_HID)
			{
				capabilityListed = true;
				sb.append("GARRAFEN_MAG_CARDREADER_HID");
			}
			if ((cardReader & GARRAFEN_MAG_CARDREADER_KEYBOARD) == GARRAFEN_MAG_CARDREADER_KEYBOARD)
			{
				if (capabilityListed)
				{
					sb.append(", ");
				}
				capabilityListed = true;

				sb.append("GARRAFEN_MAG_CARDREADER_KEYBOARD");
			}
			// This is the last flag, so capabilityListed does not need updating afterwards.
			if ((cardReader & GARRAFEN_MAG_CARDREADER_CHANGEABLE) == GARRAFEN_MAG_CARDREADER_CHANGEABLE)
			{
				if (capabilityListed)
				{
					sb.append(", ");
				}
				sb.append("GARRAFEN_MAG_CARDREADER_CHANGEABLE");
			}
		}
		sb.append('\n');
		sb.append("               reserved6: ").append(reserved6).append("\n");
		sb.append("               reserved7: ").append(reserved7).append("\n");
		sb.append("supportsScreensResources: ").append(supportsScreensResources).append("\n");
		sb.append("               reserved9: ").append(reserved9).append("\n");
		sb.append("              reserved10: ").append(reserved10).append("\n");
		sb.append("              reserved11: ").append(reserved11).append("\n");
		sb.append("              reserved12: ").append(reserved12).append("\n");
		sb.append("              reserved13: ").append(reserved13).append("\n");
		sb.append("              reserved14: ").append(reserved14).append("\n");
		return sb.toString();
	}

	/**
	 * return reports supported by the device,see SUPPORTED_REPORTS_* flags
	 *
	 * @return reports supported by the device
	 */
	public int getSupportedReports()
	{
		return supportedReports;
	}

	/**
	 * return coordinate modes supported by the device, see SUPPORTED_STREAMING,etc
	 *
	 * @return coordinate modes supported by the device
	 */
	public int getCoordinateModes()
	{
		return coordinateModes;
	}

	/**
	 * Identifier of the display supported on the device
	 *
	 * @return id of the display supported by the device
	 */
	public int getDisplayId()
	{
		return displayId;
	}

	/**
	 * Number of brightness levels supported by the display device
	 *
	 * @return number of brightness levels supported by the display device
	 */
	public int getBrightnessLevels()
	{
		return brightnessLevels;
	}

	/**
	 * Number of contrast levels supported by the display device
	 *
	 * @return number of contrast levels supported by the display device
	 */
	public int getContrastLevels()
	{
		return contrastLevels;
	}

	/**
	 * Number of bits per pixel for the screen
	 *
	 * @return number of bits per pixel for the screen
	 */
	public int getColorDepth()
	{
		return colorDepth;
	}

	/**
	 * Screen width in pixels
	 *
	 * @return screen width in pixels
	 */
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	/**
	 * Screen height in pixels
	 *
	 * @return screen height in pixels
	 */
	public int getDisplayHeight()
	{
		return displayHeight;
	}

	/**
	 * Digitizer width
	 *
	 * @return digitizer width
	 */
	public int getDigitizerWidth()
	{
		return digitizerWidth;
	}

	/**
	 * Digitizer height
	 *
	 * @return digitizer height
	 */
	public int getDigitizerHeight()
	{
		return digitizerHeight;
	}

	/**
	 * Minimum x coordinate
	 *
	 * @return minimum x coordinate
	 */
	public int getCoordinateXMin()
	{
		return coordinateXMin;
	}

	/**
	 * Maximum x coordinate
	 *
	 * @return maximum x coordinate
	 */
	public int getCoordinateXMax()
	{
		return coordinateXMax;
	}

	/**
	 * Minimum y coordinate
	 *
	 * @return minimum y coordinate
	 */
	public int getCoordinateYMin()
	{
		return coordinateYMin;
	}

	/**
	 * Maximum y coordinate
	 *
	 * @return maximum y coordinate
	 */
	public int getCoordinateYMax()
	{
		return coordinateYMax;
	}

	/**
	 * min x calibration value
	 *
	 * @return min x calibration value
	 */
	public int getCalibrationXMin()
	{
		return calibrationXMin;
	}

	/**
	 * max x calibration value
	 *
	 * @return max x calibration value
	 */
	public int getCalibrationXMax()
	{
		return calibrationXMax;
	}

	/**
	 * min y calibration value
	 *
	 * @return min y calibration value
	 */
	public int getCalibrationYMin()
	{
		return calibrationYMin;
	}

	/**
	 * max y calibration value
	 *
	 * @return max y calibration value
	 */
	public int getCalibrationYMax()
	{
		return calibrationYMax;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved4()
	{
		return reserved4;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved5()
	{
		return reserved5;
	}

	/**
	 * Card reader id
	 *
	 * @return card reader id
	 */
	public int getCardReader()
	{
		return cardReader;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved6()
	{
		return reserved6;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved7()
	{
		return reserved7;
	}

	/**
	 * Returns true if signing device supports sign screens/resources interface
	 *
	 * @return true if signing device supports sign screens/resources interface
	 */
	public boolean getSupportsScreensResources()
	{
		return supportsScreensResources;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved9()
	{
		return reserved9;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved10()
	{
		return reserved10;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved11()
	{
		return reserved11;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved12()
	{
		return reserved12;
	}

	/**
	 * Reserved flag
	 *
	 * @return reserved flag
	 */
	public int getReserved13()
	{
		return reserved13;
	}

	/**
	 * Reserved
	 *
	 * @return reserved
	 */
	public int getReserved14()
	{
		return reserved14;
	}

	/**
	 * These checks test the same bits that toString lists, using != 0 instead of > 0; for these
	 * low single-bit flags the two tests agree.
	 */
	public boolean isBufferingSupported()
	{
		return (coordinateModes & SUPPORTED_BUFFERING) != 0;
	}

	public boolean isStreamingSupported()
	{
		return (coordinateModes & SUPPORTED_STREAMING) != 0;
	}

	public boolean isThrottlingSupported()
	{
		return (coordinateModes & SUPPORTED_THROTTLING) != 0;
	}

	public boolean isCompressionSupported()
	{
		return (coordinateModes & SUPPORTED_COMPRESSION) != 0;
	}

	/**
	 * The keyboard check reads supportedReports, not coordinateModes. SUPPORTED_REPORTS_KEYBOARD
	 * (0x10) has no counterpart among the coordinate mode flags.
	 */
	public boolean isKeyboardOutSupported()
	{
		return (supportedReports & SUPPORTED_REPORTS_KEYBOARD) != 0;
	}
}
