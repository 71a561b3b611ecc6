package com.garrafen.proscript;

import com.garrafen.proscript.firmware.FWFirmwarePackage;
import com.garrafen.proscript.firmware.FirmwarePackage;
import com.garrafen.proscript.firmware.FirmwareRestriction;
import com.garrafen.proscript.firmware.SRECFirmwarePackage;
import com.garrafen.proscript.input.ADCChannelValues;
import com.garrafen.proscript.input.ADCScanValues;
import com.garrafen.proscript.input.ButtonEvent;
import com.garrafen.proscript.input.Coordinate;
import com.garrafen.proscript.input.DebugCoordinate;
import com.garrafen.proscript.input.MagneticCardSwipe;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a GarraFen display device and provides the API for
 * interacting with the device. Most of the device communication is implemented
 * in the native context.
 * <p>
 * Methods that communicate with the device declare an IOException, which is thrown
 * when there is a failure in communication with the device.
 */
public final class Device
{
	public static final int POWER_STATE_NORMAL = 0;
	public static final int POWER_STATE_POWERDOWN = 1;
	public static final int POWER_STATE_STANDBY = 2;

	/**
	 * Some modes combine the bits of others: 0x0a is 0x08|0x02, 0x12 is 0x10|0x02 and 0x14 is
	 * 0x10|0x04.
	 */
	public static final int RUNMODE_COMMAND = 0x00;
	public static final int RUNMODE_TOUCH = 0x01;
	public static final int RUNMODE_PEN = 0x02;
	public static final int RUNMODE_AUTOTOUCH = 0x04;
	public static final int RUNMODE_TOUCHSINGLE = 0x08;
	public static final int RUNMODE_TOUCHSTREAM = 0x0a;
	public static final int RUNMODE_PENSINGLE = 0x10;
	public static final int RUNMODE_PENSTREAM = 0x12;
	public static final int RUNMODE_PENCONTINUOUS = 0x14;

	public static final int TEXTALIGN_LEFT = 0x00;
	public static final int TEXTALIGN_RIGHT = 0x01;
	public static final int TEXTALIGN_CENTER = 0x02;

	public static final int DEVICE_DISCARD_CHANGES = 0x00;
    public static final int DEVICE_SAVE_CHANGES = 0x01;
    public static final int DEVICE_FACTORY_RESET = 0x5a;
    
    public static final int SIMULATE_COORD_DISPLAY_SPACE = 0x01;
    public static final int SIMULATE_COORD_DEVICE_SPACE = 0x02;

    /**
     * A pointer to the device structure allocated within the native context.
     */
	private long ptr;
	/**
	 * A pointer to the native driver.
	 */
	private long driverPtr;
	/**
	 * A pointer to the native driver specific structure if the driver defines one.
	 */
	private long driverDefinedPtr;
	/**
	 * These identity fields are set once in the constructor. toString and the getters read only
	 * these fields and never query the device.
	 */
	private final String path;
	private final int productId;
	private final int vendorId;
	private final String model;
	private final String manufacturer;

	/**
	 * These are plain lists without synchronization. A listener must not register or unregister
	 * from inside a callback: the push loops iterate these lists, and changing one mid-loop throws
	 * ConcurrentModificationException.
	 */
	private final List<InputListener> listeners = new ArrayList<InputListener>();
	private final List<RawInputListener> rawListeners = new ArrayList<RawInputListener>();

	/**
     * The 16 color indexed color model used for resource graphics on 4 bit displays.
     */
	private final IndexColorModel colorModel4Bit = new IndexColorModel (4, 16,
		new int[]{0x00000000,0x00800000,0x00008000,0x00808000,0x00000080,0x00800080,
		          0x00008080,0x00808080,0x00C0C0C0,0x00FF0000,0x0000FF00,0x00FFFF00,
		          0x000000FF,0x00FF00FF,0x0000FFFF,0x00FFFFFF}, 0, false, 1, DataBuffer.TYPE_BYTE);

	/**
	 * Private constructor to prevent the device from being instantiated directly.
	 */
	private Device(String path, int productId, int vendorId, String model, String manufacturer)
	{
		this.path = path;
		this.productId = productId;
		this.vendorId = vendorId;
		this.model = model;
		this.manufacturer = manufacturer;
	}
	
	/**
	 * Returns the device's string identifier in the form "manufacturer model (vvvv:pppp)",
	 * where vvvv is the hexadecimal vendor id and pppp the hexadecimal product id.
	 * @return The device identifier string.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Ids print as lowercase hex padded to four digits, e.g. vendor 0x4d8 gives "04d8".
		StringBuilder pid = new StringBuilder(Integer.toString(productId, 16));
		StringBuilder vid = new StringBuilder(Integer.toString(vendorId, 16));
		
		while (pid.length() < 4) pid.insert(0, '0');
		while (vid.length() < 4) vid.insert(0, '0');
		
		sb.append(manufacturer).append(' ').append(model);
		sb.append(" (").append(vid).append(':').append(pid).append(')');
		
		return sb.toString();
	}

	/**
	 * Opens the device for communication.
	 * @throws IOException There is an I/O error.
	 */
	public native void open() throws IOException;
	
	/**
	 * Returns the device's universally unique identifier as an array of 16 bytes.
	 * @return The device UUID.
	 * @throws IOException There is an I/O error in device communication.
	 */
	public native byte[] getUuid() throws IOException;

	/**
	 * Determines if the device is open for communication.
	 * @return true if the device is open; otherwise, false.
	 */
	public native boolean isOpen();
	
	/**
	 * Checks the state of the device's button.
	 * @return true if the button is pressed; otherwise, false
	 */
	public native boolean isButtonDown();

	/**
	 * Obtains the capabilities of the device in this orientation. Note that these values
	 * may differ from when the device's orientation is changed.
	 * @return The device current display orientation capabilities.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native Capabilities getCapabilities() throws IOException;

	/**
	 * Obtains the current display information about the device.
	 * @return The display characteristics
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native Display getDisplayInfo() throws IOException;

	/**
	 * Obtains the current display settings for the device.
	 * @return The current display settings
	 * @throws IOException There is an I/O error in communicating with the device.
	 */
	public native DisplaySettings getDisplaySettings() throws IOException;

	/**
	 * This returns the range of coordinate values that a specific display orientation
	 * can have. The range describes the valid range of values of X and Y coordinates
	 * for the given display orientation. In addition, the range represents the maximum
	 * values to normalize the coordinate values (as a value of 1).
	 * @return The coordinate range of values in the current display orientation.
	 * @throws IOException There is an I/O error in communicating from the device.
	 */
	public native CoordinateRange getCoordinateRange() throws IOException;

	/**
	 * This queries the device for its version information in a {@link Version}
	 * object.
	 * @return The device's version information
	 * @throws IOException There is an I/O error in communicating with the device.
	 */
	public native Version getVersionInfo() throws IOException;

	/**
	 * Obtains an array of regions for the current screen in the display's current
	 * orientation. A region is a set of values used to describe a box on the display.
	 * @return The array of regions associated with the current screen and orientation.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	@Deprecated
	public native Region[] getRegions() throws IOException;

	/**
	 * Attempts a read from the device. Received input is delivered to the registered
	 * listeners as coordinate, magnetic card swipe, button or other input events.
	 * @throws IOException There is an I/O error in the device communication.
	 */
	public native void read() throws IOException;

	/**
	 * Closes the device and frees the communication objects.
	 * @throws IOException There is an I/O error.
	 */
	public native void close() throws IOException;
	
	/**
	 * Obtains the error correction table of the device.
	 * @return The error correction table of the device.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native byte[] getErrorCorrectionTable() throws IOException;
	
	/**
	 * Obtains the serial number of the device.
	 * @return The serial number of the device.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native String getSerialNumber() throws IOException;

	/**
	 * Obtains the power state of the device, one of {@link #POWER_STATE_NORMAL},
	 * {@link #POWER_STATE_POWERDOWN} or {@link #POWER_STATE_STANDBY}.
	 * @return The power state of the device, one of the power state constants
	 * @throws IOException There is an I/O error in communication.
	 */
	public native int getPowerState() throws IOException;

	/**
	 * This method obtains the operating mode information of the device. For more
	 * information on an individual operating mode flag, see {@link OperatingModes}.
	 * @return The device's operating modes
	 * @throws IOException There is an I/O error in communication.
	 */
	public native OperatingModes getOperatingModes() throws IOException;

	/**
	 * Obtains a set of general parameters of the device.
	 * @return The device's general parameters.
	 * @throws IOException There is an I/O error in communication.
	 */
	public native GeneralParameters getGeneralParameters() throws IOException;

	/**
	 * Obtains the frequency and amplitude values of the device. See the ProScript
	 * documentation for more information.
	 * @return The frequency and amplitude values.
	 * @throws IOException There is an I/O error in communication.
	 */
	public native FrequencyAmplitude getFrequencyAmplitude() throws IOException;

	/**
	 * Obtains the values of the ASIC registers.
	 * @return The values of the ASIC registers.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native byte[] getAsicRegister() throws IOException;

	/**
	 * Obtains the parameters describing the pen in use with the device.
	 * @return The pen parameters.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native PenParameters getPenParameters() throws IOException;

	/**
	 * Obtains the output configuration of the device.
	 * @return The output configuration of the device
	 * @throws IOException There is an I/O error in the device communication.
	 */
	public native OutputConfiguration getOutputConfiguration() throws IOException;

	/**
	 * Sets the output configuration of the device.
	 * @param config The new output configuration.
	 * @throws IOException There is an I/O error in communicating with the device.
	 */
	public native void setOutputConfiguration(OutputConfiguration config) throws IOException;

	/**
	 * Obtains the configurable peripheral device parameters.
	 * @return The settings for the configurable peripherals for the device.
	 * @throws IOException There is an I/O error in communicating with the device.
	 */
	public native PeripheralConfiguration getPeripheralConfiguration() throws IOException;

	/**
	 * Sets the configurable peripheral device parameters.
	 * @param config The new settings for the configurable peripherals for the device.
	 * @throws IOException There is an I/O error in communicating with the device.
	 */
	public native void setPeripheralConfiguration(PeripheralConfiguration config) throws IOException;

	/**
	 * This method obtains the currently selected data resource index.
	 * @return The currently selected data resource.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native int getResourceIndex() throws IOException;

	/**
	 * This method selects the data resource on which the resource methods operate.
	 * @param index The resource handle for the data resource to be manipulated.
	 * @throws IOException There is an I/O error.
	 */
	public native void setResourceIndex(int index) throws IOException;

	/**
	 * This method obtains information about the resource at the resource index
	 * selected by the setResourceIndex method.
	 * @return The resource information for the resource handle
	 * @throws IOException There is an I/O error.
	 */
	public native ResourceInfo getResourceInfo() throws IOException;

	/**
	 * Obtains the device's resource availability information.
	 * @return The device's resource availability information.
	 * @throws IOException There is an I/O error in communication.
	 */
	public native ResourceAvailability getResourceAvailability() throws IOException;

	/**
	 * This method obtains the currently selected resource from the display device.
	 * @return The resource data structure
	 * @throws IOException There is an I/O error in the communication.
	 */
	public native Resource getResource() throws IOException;

	private native void setResourceImpl (Resource res) throws IOException;

	/**
	 * This deletes the resource specified by the resource handle.
	 * @param index The resource handle to delete.
	 * @throws IOException There is an I/O error.
	 */
	public native void deleteResource (int index) throws IOException;

	/**
	 * This method obtains the currently selected region index.
	 * @return The currently selected region index.
	 * @throws IOException There is an I/O error.
	 */
	public native int getRegionIndex() throws IOException;

	/**
	 * This method selects the region on which the region methods operate.
	 * @param index The region handle to be manipulated
	 * @throws IOException There is an I/O error.
	 */
	public native void setRegionIndex(int index) throws IOException;

	/**
	 * Obtains the region at the region index set by the {@link #setRegionIndex(int)}
	 * method.
	 * @return The region information
	 * @throws IOException There is an I/O error.
	 */
	public native Region getDeviceRegion() throws IOException;

	/**
	 * Obtains the regions of the device.
	 * @return The array of region objects.
	 * @throws IOException There is an I/O error.
	 */
	public native Region[] getDeviceRegions() throws IOException;
	
	/**
	 * Sets the currently selected region.
	 * @param region The region to set as the selected region.
	 * @throws IOException There is an I/O error.
	 */
	public native void setDeviceRegion(Region region) throws IOException;

	/**
	 * Attempts to delete a region from the device at the specified index.
	 * @param index 	The region index to be deleted.
	 * @throws IOException There is an I/O error.
	 */
	public native void deleteDeviceRegion (int index) throws IOException;

	/**
	 * Obtains the current screen index. A screen is a list of regions currently
	 * being displayed as part of the graphical user interface of the device.
	 * @return The screen index
	 * @throws IOException There is an I/O error.
	 */
	public native int getScreenIndex() throws IOException;

	/**
	 * This method selects the screen on which the getScreen, setScreen, deleteScreen
	 * and modifyScreen methods operate.
	 * @param index 	The screen handle
	 * @throws IOException There is an I/O error.
	 */
	public native void setScreenIndex(int index) throws IOException;

	/**
	 * Obtains the current screen.  The index must have been set using the
	 * {@link #setScreenIndex(int)} method.
	 * @return The screen selected by the screen index
	 * @throws IOException There is an I/O error.
	 */
	public native Screen getScreen() throws IOException;

	/**
	 * Replaces the contents at the current screen index.
	 * @param screen The new screen contents.
	 * @throws IOException There is an I/O error.
	 */
	public native void setScreen (Screen screen) throws IOException;

	/**
	 * Deletes a screen from the device.
	 * @param index 	The screen to be deleted.
	 * @throws IOException There is an I/O error.
	 */
	public native void deleteScreen (int index) throws IOException;

	/**
	 * Modifies the current screen.
	 * @param screen The screen modification.
	 * @throws IOException There is an I/O error.
	 */
	public native void modifyScreen (ScreenModify screen) throws IOException;
	
	/**
	 * Obtains the device's current screen region information
	 * @return The device's current screen region information.
	 * @throws IOException There is an I/O error.
	 */
	public native ScreenRegionInfo getScreenRegionInfo() throws IOException;

	/**
	 * Obtains the currently active screen.
	 * @return The currently active screen.
	 * @throws IOException There is an I/O error.
	 */
	public native int getActiveScreen() throws IOException;

	/**
	 * Selects the active screen.
	 * @param index The screen to activate.
	 * @throws IOException 	There is an I/O error.
	 */
	public native void setActiveScreen (int index) throws IOException;

	/**
	 * Obtains the device calibration data.
	 * @return The device calibration data
	 * @throws IOException There is an I/O error in communication with the device.
	 */
	public native CalibrationData getCalibrationData() throws IOException;

	/**
	 * Sets the calibration data of the device.
	 * @param config The calibration data for the device.
	 * @throws IOException There is an I/O error.
	 */
	public native void setCalibrationData(CalibrationData config) throws IOException;

	/**
	 * Obtains the current device status information.
	 * @return The device status object
	 * @throws IOException There is an I/O error in communication at the device.
	 */
	public native DeviceStatus getDeviceStatus() throws IOException;

	/**
	 * Clears the saved last error code of the device.
	 * @throws IOException There is an I/O error.
	 */
	public native void clearLastError() throws IOException;

	/**
	 * Obtains the touch parameters of the device.
	 * @return The touch parameters.
	 * @throws IOException There is an IO error.
	 */
	public native TouchParameters getTouchParameters() throws IOException;

	/**
	 * Obtains the calibration state for the device.
	 * @return The calibration state.
	 * @throws IOException There is an I/O error in the communication with the device.
	 */
	public native CalibrationState getCalibrationState() throws IOException;
	
	/**
	 * This obtains the limit on the number of simultaneous finger touches. 
	 * @return The maximum number of simultaneous finger touches.
	 * @throws IOException There is an I/O error in communication.
	 */
	public native int getContactCountMaximum() throws IOException;

	/**
	 * Obtains the device configuration.
	 * @return The current device configuration
	 * @throws IOException There is an I/O error in communication.
	 */
	public native Configuration getConfiguration() throws IOException;

	/**
	 * Gets the device's default regions for the currently selected screen.
	 * @return The array of default regions
	 * @throws IOException There is an I/O error.
	 */
	@Deprecated
	public native Region[] getDefaultRegions() throws IOException;

	/**
	 * Restores the default regions of the currently selected screen.
	 * @throws IOException There is an I/O error.
	 */
	public native void restoreDefaultRegions () throws IOException;

	/**
	 * Used to control the operating mode of the device, one of the RUNMODE_
	 * constants.
	 * @param newMode 	The new mode of operation
	 * @throws IOException There is an I/O error.
	 */
	public native void setRunMode (int newMode) throws IOException;

	/**
	 * Sets the device serial number to the specified serial number.
	 * @param serialString 	The new serial number string
	 * @throws IOException There is an I/O error.
	 */
	public native void setSerialNumber (String serialString) throws IOException;

	/**
	 * Clears the device display.
	 * @throws IOException There is an I/O error.
	 */
	public native void clearScreen() throws IOException;

	@Deprecated
	public native void deleteRegion(int index) throws IOException;

	public native void setDisplaySettings(DisplaySettings settings) throws IOException;

	public native void setDeviceConfiguration(Configuration config) throws IOException;

	public native void setFrequencyAmplitude(FrequencyAmplitude config) throws IOException;

	/**
	 * Sets the power state of the device, one of the power state constants.
	 * @param state The new power state.
	 * @throws IOException There is an I/O error.
	 */
	public native void setPowerState(int state) throws IOException;

	/**
	 * Draws text on the display at the specified position in the specified alignment,
	 * one of the TEXTALIGN_ constants.
	 * @param text The text to write to the display
	 * @param xPosition 	The x location of the text on the display.
	 * @param yPosition 	The y location of the text on the display.
	 * @param alignment 	The horizontal alignment of the text.
	 * @param drawBackground  True to draw the background color on the display.
	 */
	public native void drawText (String text, int xPosition, int yPosition,
		int alignment, boolean drawBackground);
	
	/**
	 * Gets the raw width of the specified text.
	 * @param text The text.
	 * @return The width in device pixels.
	 */
	public native int getTextWidth(String text);
	
	/**
	 * Gets the raw text height relative to the specified string
	 * @param text The text.
	 * @return The height of the text in device pixels.
	 */
	public native int getTextHeight(String text);
	
	/**
	 * Gets the name of the currently running hardware abstraction driver.
	 * @return The name of the driver
	 * @throws IOException There is an I/O error.
	 */
	public native String getDriverName() throws IOException;
	
	/**
	 * Puts the device into ProScript mode.
	 * @param synchronous Determines whether to block until the command has been confirmed by the device.
	 * @throws IOException There is an I/O error, such as a failed confirmation.
	 */
	public native void setProscriptMode (boolean synchronous) throws IOException;

	/**
	 * This is the same as setProscriptMode except that it sets the device into
	 * Easyscript mode instead.
	 * @param synchronous Determines whether to block until the command has been confirmed by the device.
	 * @throws IOException There is an I/O error, such as a failed confirmation.
	 */
	public native void setEasyscriptMode (boolean synchronous) throws IOException;

	public void registerInputListener(InputListener l)
	{
		// Duplicates are allowed: a listener added twice gets each event twice, and one unregister
		// call removes only one of the entries.
		listeners.add(l);
	}

	public void unregisterInputListener(InputListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Raw listeners can be added and removed only from inside this class.
	 */
	private void registerRawInputListener(RawInputListener l)
	{
		rawListeners.add(l);
	}

	private void unregisterRawInputListener(RawInputListener l)
	{
		rawListeners.remove(l);
	}

	/**************************************************************************
	 * InputEvent Callback Methods
	 *************************************************************************/

	private void pushCoordinateEvent(Coordinate coord)
	{
		// Listeners run synchronously in registration order. An exception thrown by one listener
		// stops delivery to the listeners after it.
		for (InputListener l : listeners)
		{
			l.recieveCoordinateEvent(coord);
		}
	}

	private void pushMagneticCardSwipeEvent(MagneticCardSwipe swipe)
	{
		for (InputListener l : listeners)
		{
			l.recieveMagneticStripEvent(swipe);
		}
	}

	private void pushButtonEvent(ButtonEvent event)
	{
		for (InputListener l : listeners)
		{
			l.receiveButtonEvent(event);
		}
	}

	private void pushDebugCoordinateEvent(DebugCoordinate coord)
	{
		for (InputListener l : listeners)
		{
			l.recieveDebugCoordinateEvent(coord);
		}
	}

	private void pushADCScanValuesEvent(ADCScanValues scan)
	{
		for (InputListener l : listeners)
		{
			l.recieveADCScanValues(scan);
		}
	}

	private void pushADCChannelValuesEvent(ADCChannelValues channel)
	{
		for (InputListener l : listeners)
		{
			l.recieveADCChannelValues(channel);
		}
	}

	private void pushRawInputReport(byte[] data)
	{
		for (RawInputListener l : rawListeners)
		{
			l.receiveInputReport(data);
		}
	}
	
	/**************************************************************************
	 * Other Public Methods
	 *************************************************************************/

	public String getUuidString() throws IOException
	{
		// Formats the 16 bytes as lowercase hex in 8-4-4-4-12 groups. A result shorter than 16
		// bytes throws ArrayIndexOutOfBoundsException.
		byte [] uuid = getUuid();
		StringBuilder builder = new StringBuilder();

		// xxxxxxxx-
		for (int i = 0; i < 4; i++)
		{
			builder.append(getHexByte(uuid[i]));
		}

		builder.append('-');

		// xxxx-
		for (int i = 4; i < 6; i++)
		{
			builder.append(getHexByte(uuid[i]));
		}

		builder.append('-');

		// xxxx-
		for (int i = 6; i < 8; i++)
		{
			builder.append(getHexByte(uuid[i]));
		}

		builder.append('-');

		// xxxx-
		for (int i = 8; i < 10; i++)
		{
			builder.append(getHexByte(uuid[i]));
		}

		builder.append('-');

		// xxxxxxxxxxxx
		for (int i = 10; i < 16; i++)
		{
			builder.append(getHexByte(uuid[i]));
		}

		return builder.toString();
	}

	private String getHexByte(byte val)
	{
		// Masking with 0xff stops sign extension; otherwise (byte)0xab would print as "ffffffab".
		// Single digits get a leading zero, so 0x05 gives "05".
		String hex = Integer.toHexString(val & 0xff);

		if (hex.length() == 2)
		{
			return hex;
		}
		else
		{
			return "0" + hex;
		}
	}

	/**
	 * The native pointers are reachable only through these private accessors.
	 */
	private long getPtr()
	{
		return ptr;
	}

	private void setPtr(long ptr)
	{
		this.ptr = ptr;
	}

	private long getDriverPtr()
	{
		return driverPtr;
	}

	private void setDriverPtr(long driverPtr)
	{
		this.driverPtr = driverPtr;
	}

	private void setDriverDefinedPtr(long ptr)
	{
		this.driverDefinedPtr = ptr;
	}

	private long getDriverDefinedPtr()
	{
		return this.driverDefinedPtr;
	}

	public String getPath()
	{
		return path;
	}

	public int getProductId()
	{
		return productId;
	}

	public int getVendorId()
	{
		return vendorId;
	}

	public String getModel()
	{
		return model;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	/**
	 * 32 bits asks for the richest mode. The four-argument overload lowers it to what the display
	 * and the image allow.
	 */
	public void writeImage(int x, int y, BufferedImage image) throws IOException
	{
        writeImage(x, y, image, 32);
	}
	
    /**
     * The depth used is the lowest of three values: the request, the display color depth, and the
     * depth of the image's type (24, 4 or 1). Only exactly 4 and 24 have their own paths; every
     * other result draws black and white. Example: a request of 32 on a display of depth 16 with
     * TYPE_INT_RGB gives 16, which falls to black and white.
     */
    public void writeImage (int x, int y, BufferedImage image, int bitsPerPixel)
		throws IOException
    {
        Display displayInfo = getDisplayInfo();
    	int colorDepth = displayInfo.getColorDepth();
    	
    	if (bitsPerPixel > colorDepth)
    	{
    		bitsPerPixel = colorDepth;
    	}

        // x equal to the display width passes this check, but the next check then rejects any
        // image at least one pixel wide.
        if (x < 0 || x > displayInfo.getWidth() || y < 0 || y > displayInfo.getHeight())
        {
            throw new IOException("Coordinates out of range: "+x+","+y);
        }

        if (x + image.getWidth() > displayInfo.getWidth() || y + image.getHeight() > displayInfo.getHeight())
        {
            throw new IOException("Image would draw off screen.");
        }
        
        // RGB types count as 24 and gray and indexed types as 4. Everything else, including
        // TYPE_BYTE_BINARY and custom types, counts as 1.
        int imageColorType = 0;
        
        switch (image.getType())
        {
        	case BufferedImage.TYPE_3BYTE_BGR:
        	case BufferedImage.TYPE_4BYTE_ABGR:
        	case BufferedImage.TYPE_4BYTE_ABGR_PRE:
        	case BufferedImage.TYPE_INT_ARGB:
        	case BufferedImage.TYPE_INT_ARGB_PRE:
        	case BufferedImage.TYPE_INT_RGB:
        	case BufferedImage.TYPE_USHORT_565_RGB:
        	case BufferedImage.TYPE_USHORT_555_RGB:
                imageColorType = 24;
        		break;
        	case BufferedImage.TYPE_BYTE_GRAY:
        	case BufferedImage.TYPE_USHORT_GRAY:
        	case BufferedImage.TYPE_BYTE_INDEXED:
        		imageColorType = 4;
        		break;
        	default:
        		imageColorType = 1;
        		break;
        }
        
        if (imageColorType < bitsPerPixel)
        {
        	bitsPerPixel = imageColorType;
        }
        
        switch (bitsPerPixel)
        {
        	case 4:
        		writeImageGray(x, y, image);
        		break;
        	case 24:
        		writeImageColor(x, y, image);
        		break;
        	default:
        		writeImageBlackWhite(x, y, image);
        }
    }
    
    /**
     * A graphic resource is redrawn into a TYPE_BYTE_BINARY image for the device's color depth.
     * The redrawn image replaces the graphic inside res itself before the upload. Other resources,
     * and graphics with no image, go to the device unchanged.
     */
    public void setResource (Resource res) throws IOException
    {
    	if (res instanceof ResourceGraphic)
    	{
    		ResourceGraphic gfx = (ResourceGraphic)res;
    		BufferedImage image = gfx.getGraphic();
    		
    		if (image != null)
    		{
		        Capabilities capabilities = getCapabilities();
		        
		        // Redraw the graphic into an image suited to the device's color depth.
		        BufferedImage img;
		        
		        // Monochrome image.
		        if (capabilities.getColorDepth() == 1)
		        {
		        	img = new BufferedImage(image.getWidth(), image.getHeight(), 
		                    BufferedImage.TYPE_BYTE_BINARY);
		        }
		        // 4 bit indexed image.
		        else if (capabilities.getColorDepth() == 4)
		        {
		            // With a 16-entry color model, TYPE_BYTE_BINARY stores 4 bits per pixel. The
		            // other branches get the default 1-bit black and white model.
		            img = new BufferedImage (image.getWidth(), image.getHeight(), 
		                    BufferedImage.TYPE_BYTE_BINARY, colorModel4Bit);
		        }
		        // Any other color depth.
		        else
		        {
                    img = new BufferedImage(image.getWidth(), image.getHeight(), 
                            BufferedImage.TYPE_BYTE_BINARY);
		        }
		        
		        // Drawing over Color.WHITE makes transparent source pixels white.
		        img.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
		        
		        gfx.setGraphic(img);
    		}
    	}
    	
    	setResourceImpl (res);
    }
    
    private void writeImageColor (int x, int y, BufferedImage image)
        throws IOException
    {
        // A 26 x 26 chunk at 3 bytes per pixel is 2028 bytes, which fits the 2039-byte buffer.
        // Edge chunks are clipped: a 60-pixel-wide image gives chunks 26, 26 and 8 wide.
        int chunkWidth = 26;
        int chunkHeight = 26;
        byte[] chunk = new byte[2039];
        int chunkX;
        int chunkY;

        for (chunkX = 0; chunkX < image.getWidth(); chunkX += chunkWidth)
        {
            for (chunkY = 0; chunkY < image.getHeight(); chunkY += chunkHeight)
            {
                BufferedImage img = image.getSubimage(chunkX,
                                                      chunkY,
                                                      chunkX + chunkWidth <= image.getWidth() ? chunkWidth : image.getWidth() - chunkX,
                                                      chunkY + chunkHeight <= image.getHeight() ? chunkHeight : image.getHeight() - chunkY);
                // The buffer is reused, so in a clipped chunk the bytes past its pixels keep the
                // previous chunk's data.
                packColorRaster (chunk, img);
                writeDisplayChunk (new DisplayChunk(chunkX + x, chunkY + y, 
                        img.getWidth(), img.getHeight(), 
                        (byte) 24, chunk));
            }
        }
    }

    /**
     * Writes R, G and B for each pixel, column by column, with all y for x = 0 first. Alpha is
     * dropped. buffer must hold 3 bytes per pixel.
     */
    private void packColorRaster (byte[] buffer, BufferedImage image)
    {
        int i = 0;
        int rgb;

        for (int x = 0; x < image.getWidth(); x++)
        {
            for (int y = 0; y < image.getHeight(); y++)
            {
                rgb = image.getRGB (x, y);
                buffer[i++] = (byte)((rgb & 0x00ff0000) >> 16);
                buffer[i++] = (byte)((rgb & 0x0000ff00) >> 8);
                buffer[i++] = (byte)(rgb & 0x000000ff);
            }
        }
    }

    /**
     * Sends 4 bits per pixel, two pixels per byte, in column order, in strips of whole columns.
     */
    private void writeImageGray (int x, int y, BufferedImage image)
        throws IOException
    {
        BufferedImage img;
        
        if (image.getType() == BufferedImage.TYPE_BYTE_BINARY &&
            image.getSampleModel().getSampleSize()[0] == 4)
        {
            // Our image is compatible... phew!
            img = image;
        }
        else
        {
            byte[] colors = {0x00, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70,
                             (byte)0x80, (byte)0x90, (byte)0xa0, (byte)0xb0, (byte)0xc0, (byte)0xd0, (byte)0xe0, (byte)0xf0};
            // Sixteen gray levels: index n has level n * 0x10 in red, green and blue, so pixel
            // values after drawing are indices 0 to 15.
            IndexColorModel gray = new IndexColorModel(4, 16, colors, colors, colors);
            img = new BufferedImage (image.getWidth(), image.getHeight(),
                                     BufferedImage.TYPE_BYTE_BINARY, gray);
            img.getGraphics().drawImage(image, 0, 0, null);
        }

        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getRaster().getPixels(0, 0, img.getWidth(), img.getHeight(), pixels);

        // One byte holds two pixels, rounded up. With an odd pixel count the last high nibble
        // stays zero.
        byte[] colors = new byte[(int) Math.ceil(pixels.length / 2.0)];
        int index = 0;

        // Our physical bytes are packed differently from Java's buffer, so
        // we have to read by column and write by row.
        for (int writeX = 0; writeX < img.getWidth(); writeX++)
        {
            for (int writeY = 0; writeY < img.getHeight(); writeY++)
            {
                int readIndex = writeY * img.getWidth() + writeX;

                // Even positions fill the low nibble and odd positions the high nibble: pixels 3
                // then 10 down a column give 0xa3.
                colors[index / 2] |= (index % 2 == 1 ? pixels[readIndex] << 4 : pixels[readIndex]);
                index++;
            }
        }

        // Example with height 100 and width 50: width = ceil(2039 / 100) = 21 columns per chunk,
        // giving 3 chunks and chunkBytes = 21 * 100 / 2 = 1050. The last chunk copies bytes 2100
        // to 2500 and draws 8 columns.
        int width = (int) Math.ceil((double) 2039 / img.getHeight());
        int chunks = (int) Math.ceil((double) img.getWidth() / (double) width);
        int chunkBytes = (width * img.getHeight()) / 2;
        // The raster is reused for every chunk and always sent whole. Bytes past the copied range
        // keep their earlier contents.
        byte[] raster = new byte[2039];

        for (int chunk = 0; chunk < chunks; chunk++)
        {
            int start = chunk * chunkBytes;
            int end = start + chunkBytes;

            if (end > colors.length)
            {
                end = colors.length;
            }

            System.arraycopy(colors, start, raster, 0, end - start);

            int drawWidth = (img.getWidth() - width * chunk) < width ?
                (img.getWidth() - width * chunk) : width;

            writeDisplayChunk (new DisplayChunk(x + width * chunk, y, drawWidth, img.getHeight(),
                                                (byte) 4, raster));
        }
    }
    
    /**
     * Sends 1 bit per pixel, eight pixels per byte, in column order, in strips whose width is a
     * multiple of 8.
     */
    private void writeImageBlackWhite (int x, int y, BufferedImage image)
        throws IOException
    {
        BufferedImage img;
        
        if (image.getType() == BufferedImage.TYPE_BYTE_BINARY &&
            image.getSampleModel().getSampleSize()[0] == 1)
        {
            // Our image is compatible... phew!
            img = image;
        }
        else
        {
        	// Index 0 is white and index 1 is black, so a set bit in the packed data is a black
        	// pixel.
        	byte [] colors = {(byte)0xff, 0};
            IndexColorModel bw = new IndexColorModel(1, 2, colors, colors, colors);
            img = new BufferedImage (image.getWidth(), image.getHeight(),
                                     BufferedImage.TYPE_BYTE_BINARY, bw);
            img.getGraphics().drawImage(image, 0, 0, null);
        }

        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getRaster().getPixels(0, 0, img.getWidth(), img.getHeight(), pixels);

        // One byte holds eight pixels, rounded up. Unused low bits of the last byte stay zero.
        byte[] colors = new byte[(int) Math.ceil(pixels.length / 8.0)];
        int index = 0;
        int bit = 0;

        // Our physical bytes are packed differently from Java's buffer, so
        // we have to read by column and write by row.
        for (int writeX = 0; writeX < img.getWidth(); writeX++)
        {
            for (int writeY = 0; writeY < img.getHeight(); writeY++)
            {
                int readIndex = writeY * img.getWidth() + writeX;
                // Bits are packed most significant first, and packing runs on across columns
                // without padding. With height 10, column 1 starts at the bit shifted by 5 in byte
                // 1.
                colors[index] |=  pixels[readIndex] << (7 - bit);
                bit++;
                
                if (bit % 8 == 0)
                {
                    bit = 0;
                    index++;
                }
            }
        }
        
        // At most 2039 bytes a chunk, of whole bytes: columns in eights.
        int width = (2039 / img.getHeight()) * 8;

        // Example with height 100: width = (2039 / 100) * 8 = 160 columns, so a full chunk is 160
        // * 100 / 8 = 2000 bytes. Because width is a multiple of 8, start always falls on a whole
        // byte.
        for (int chunkX = 0; chunkX < img.getWidth(); chunkX += width)
        {
            int start = chunkX * img.getHeight() / 8;
            int end = Math.min(colors.length, start + width * img.getHeight() / 8);

            writeDisplayChunk (new DisplayChunk(x + chunkX, y, Math.min(width, img.getWidth() - chunkX), img.getHeight(),
                                                (byte) 1, Arrays.copyOfRange(colors, start, end)));
        }
    }

	/**
	 * Convenience overload with no progress listener.
	 */
	public void updateFirmwareFromMot (InputStream firmwareStream)
		throws IOException
	{
		updateFirmwareFromMot(firmwareStream, null);
	}

	public void updateFirmwareFromMot (InputStream firmwareStream,
									   FirmwareListener listener)
		throws IOException
	{
		// The stream is parsed with SRECFirmwarePackage; the Fw overloads use FWFirmwarePackage
		// instead.
		updateFirmwareFromPackage (new SRECFirmwarePackage(), firmwareStream, listener);
	}
	
	public void updateFirmwareFromFw (InputStream firmwareStream)
			throws IOException
	{
		updateFirmwareFromFw(firmwareStream, null);
	}
	
	public void updateFirmwareFromFw (InputStream firmwareStream,
									  FirmwareListener listener)
		throws IOException
	{
		updateFirmwareFromPackage (new FWFirmwarePackage(), firmwareStream, listener);
	}
	
	/**
	 * Synthesizes a pen input to the device.
	 * @param x The x-coordinate of the pen input.
	 * @param y The y-coordinate of the pen input.
	 * @param pressure The pressure of the pen input against the device.
	 * @param debug Simulation flag passed to the device.
	 * @throws IOException There is an I/O error.
	 */
	public native void simulatePenInput(int x, int y, int pressure, boolean debug) throws IOException;
	
	private native byte[] getDisplayBuffer(int x, int y, int limit)
		throws IOException;
	
	/**
	 * Reads the display as ARGB, asking for data with a limit of 256 per call from the current
	 * position. Pixels fill row by row, wrapping to the next row at the display width, until the
	 * last row is done.
	 */
	public BufferedImage getDisplayContents()
		throws IOException
	{
		Display displayInfo = getDisplayInfo();
		
		BufferedImage img = new BufferedImage(displayInfo.getWidth(),displayInfo.getHeight(),
											  BufferedImage.TYPE_INT_ARGB);
		int x = 0;
		int y = 0;
		
		while (x < displayInfo.getWidth() &&
			   y < displayInfo.getHeight())
		{
			int count = 256;
			byte [] data = getDisplayBuffer(x, y, count);
			
			// Each pixel is delivered as four bytes: alpha, red, green, blue.
			for (int i = 0; i < data.length; i += 4)
			{
				// Each byte is masked with 0xff so a negative byte does not spread its sign bits
				// into the higher channels. Example: bytes ff 12 34 56 give 0xff123456.
				int argb = ((data[i] & 0x000000ff) << 24)
						| ((data[i + 1] & 0x000000ff) << 16)
						| ((data[i + 2] & 0x000000ff) << 8)
						| (data[i + 3] & 0x000000ff);
				
				img.setRGB(x, y, argb);

				x++;
				if (x >= displayInfo.getWidth())
				{
					x = 0;
					y++;
				}
			}
		}
		
		return img;
	}
	
	private native void setFeatureReport(byte[] reportData) throws IOException;
	private native void getFeatureReport(byte[] reportData) throws IOException;
	private native void setOutputReport(byte[] reportData) throws IOException;

    /**
     * Every restriction is checked before the first page is written, so an incompatible package
     * fails with an IOException before anything reaches the device. If a page write throws,
     * setFirmwareComplete is never called and the listener gets no completion notice.
     */
    public void updateFirmwareFromPackage (FirmwarePackage fPackage,
                                           InputStream firmwareStream,
                                           FirmwareListener listener) throws IOException
    {
        fPackage.readStream(firmwareStream);
    
        boolean meetsRestrictions = true;
    
        // There is no early exit: meetsRestriction runs for every restriction, even after one has
        // failed.
        for (FirmwareRestriction r : fPackage.getRestrictions())
        {
            if (r.meetsRestriction(this) == false)
            {
                meetsRestrictions = false;
            }
        }
    
        if (meetsRestrictions == false)
        {
            throw new IOException("Firmware is not compatible with this device.");
        }
        
        FirmwarePage page;
        int pageIndex = 0;
        
        while ((page = fPackage.nextPage()) != null)
        {
            setFirmwarePage(page);
            if (listener != null)
            {
                // Progress is reported after each page as the number of pages written before it.
                // With 10 pages the values are 0.0, 0.1 ... 0.9, followed by 1.0 after completion.
                listener.receiveFirmwareUpdateNotification((double)pageIndex/(double)fPackage.getPageCount());
            }
            pageIndex++;
        }
        
        // Sent only after every page has been written.
        setFirmwareComplete();
        
        if (listener != null)
        {
            listener.receiveFirmwareUpdateNotification(1.0);
            listener.receiveFirmwareUpdateComplete();
        }
    }

	private native void setFirmwarePage(FirmwarePage page) throws IOException;
	private native void setFirmwareComplete() throws IOException;

	public native void setErrorCorrectionTable(byte[] table) throws IOException;
	public native void setStartupMode(int mode) throws IOException;
	public native void setGeneralParameters(GeneralParameters config) throws IOException;
	public native void asicReset(boolean debug) throws IOException;
	public native void setAsicRegister(byte command, byte value) throws IOException;
	public native void setPenParameters(PenParameters config) throws IOException;
	public native void setTouchParameters(TouchParameters config) throws IOException;
	public native void setPrimaryRegion(int temp) throws IOException;
	public native void writeDisplayChunk(DisplayChunk chunk) throws IOException;
	/**
	 * @see com.garrafen.proscript.Device#setDeviceRegion(com.garrafen.proscript.Region) 
	 */
	@Deprecated
	public native void setRegion(Region region) throws IOException;
	/**
	 * @see com.garrafen.proscript.Device#setDeviceRegion(com.garrafen.proscript.Region) 
	 */
	@Deprecated
	public native void updateRegion(Region region) throws IOException;
	@Deprecated
	public native void saveRegions(boolean finalSave) throws IOException;
	public native void saveScreensRegions(int value) throws IOException;
	public native void calibrate() throws IOException;
	public native void cancelCalibration() throws IOException;
	
}
