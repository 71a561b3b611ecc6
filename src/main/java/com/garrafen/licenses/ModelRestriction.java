/*
 * Restriction subtype that carries one device PID on top of the base fields. Its constructor is
 * private and is not called in this class, and toString appends the PID line after the base text.
 */
package com.garrafen.licenses;

public class ModelRestriction extends Restriction
{
	private final int devicePid;

	private ModelRestriction(int length, int flags, RestrictionType restrictionType, String restrictionId, String description, int devicePid)
	{
		super(length, flags, restrictionType, restrictionId, description);
		this.devicePid = devicePid;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("       devicePid: ").append(devicePid).append('\n');
		return sb.toString();
	}

	public int getDevicePid()
	{
		return devicePid;
	}
}
