package com.garrafen.licenses;

/**
 * Defines restriction to a MAC address
 */

public class NetworkAdapterRestriction extends Restriction {

  private final String macAddress;

  /**
   * Private constructor. macAddress is stored verbatim, with no format or case normalization.
   */
  private NetworkAdapterRestriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                                    final String type, final String description, final String macAddress) {
    super(id, assignmentId, restrictionType, type, description);
    this.macAddress = macAddress;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Base block first, with the label padded to 17 characters to align with it.
    sb.append(super.toString());
    sb.append("       macAddress: ").append(macAddress).append('\n');
    return sb.toString();
  }

  /**
   * Gets the MAC address of the restricted network interface
   *
   * @return MAC address
   */
  public String getMacAddress() {
    return macAddress;
  }
}
