package com.garrafen.licenses;

/**
 * Defines restriction to a exact device
 */

public class DeviceRestriction extends Restriction {
  private final String deviceUuid;

  /**
   * Private constructor. deviceUuid is stored as given with no format check, so any string or null
   * is kept.
   */
  private DeviceRestriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                            final String type, final String description, final String deviceUuid) {
    super(id, assignmentId, restrictionType, type, description);
    this.deviceUuid = deviceUuid;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Appended after the base block, with the label padded to 17 characters like the base labels.
    sb.append(super.toString());
    sb.append("       deviceUuid: ").append(deviceUuid).append('\n');
    return sb.toString();
  }

  /**
   * Gets the device UUID
   *
   * @return uuid of the restricted device
   */
  public String getDeviceUuid() {
    return deviceUuid;
  }
}
