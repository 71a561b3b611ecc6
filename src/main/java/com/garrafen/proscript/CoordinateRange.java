package com.garrafen.proscript;

import com.garrafen.proscript.input.AdjustedCoordinate;

/**
 * This class describes the range of values read from the device for a specific
 * display orientation. Even for a single device, each orientation likely will
 * have a different range of values by which a Device can generate coordinates.
 * In addition, this range will describe the maximum values for normalization of
 * coordinate values.
 */
public class CoordinateRange
{
	private final int xMin;
	private final int xMax;
	private final int yMin;
	private final int yMax;

	/**
	 * Private constructor to prevent the class from being instantiated by anyone
	 * other than the factory class.
	 * @param xMin The minimum X value returned from the device.
	 * @param xMax The maximum X value returned from the device.
	 * @param yMin The minimum Y value returned from the device.
	 * @param yMax The maximum Y value returned from the device.
	 */
	private CoordinateRange(int xMin, int xMax, int yMin, int yMax)
	{
		// No check here that each minimum is below its maximum.
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	/**
	 * Adjusts a coordinate so that the X and Y coordinates range from 0 to 1,
	 * based on the minimum and maximum coordinate values for this device in its
	 * current orientation.
	 * @param coord The coordinate to adjust to be in the range of 0-1 for X and Y.
	 */
	public void rangeCoordinate(AdjustedCoordinate coord)
	{
		// Casting the span to double forces floating-point division, so fractions survive even
		// when the inputs are whole numbers. For example, xMin 100, xMax 300 and X 200 give (200 -
		// 100) / 200 = 0.5. Nothing clamps the result, so readings outside the range fall below 0
		// or above 1. If xMax equals xMin, the divisor is 0.0 and the result is Infinity or NaN,
		// not an exception; the same holds for Y.
		double x = (coord.getX() - getXMin()) / ((double) (getXMax() - getXMin()));
		double y = (coord.getY() - getYMin()) / ((double) (getYMax() - getYMin()));

		coord.setX(x);
		coord.setY(y);
		// The flag is set only after both axes are rewritten. This method never reads the flag, so
		// a second call would normalize the values again.
		coord.setRangeCorrected(true);
	}

	/**
	 * Returns a String representation of the CoordinateRange.
	 */
	@Override
	public String toString ()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CoordinateRange:\n");
		sb.append("  xMin: ").append(xMin).append("\n");
		sb.append("  xMax: ").append(xMax).append("\n");
		sb.append("  yMin: ").append(yMin).append("\n");
		sb.append("  yMax: ").append(yMax).append("\n");

		return sb.toString();
	}

	/**
	 * A get method for the minimum X value returned by the device.
	 * @return The minimum X value returned by the device.
	 */
	public int getXMin()
	{
		return xMin;
	}

	/**
	 * A get method for the maximum X value returned by the device.
	 * @return The maximum X value returned by the device.
	 */
	public int getXMax()
	{
		return xMax;
	}

	/**
	 * A get method for the minimum Y value returned by the device.
	 * @return The minimum Y value returned by the device.
	 */
	public int getYMin()
	{
		return yMin;
	}

	/**
	 * A get method for the maximum Y value returned by the device.
	 * @return The maximum Y value returned by the device.
	 */
	public int getYMax()
	{
		return yMax;
	}

}
