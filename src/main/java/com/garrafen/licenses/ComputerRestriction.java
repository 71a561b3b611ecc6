package com.garrafen.licenses;

/**
 * Defines restriction to a target computer
 */

public final class ComputerRestriction extends Restriction {

  private final String computerName;
  private final String computerDomain;

  /**
   * Private constructor, so no other class can call it through ordinary Java code. Both strings
   * are stored unchecked and may be null.
   */
  private ComputerRestriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                              final String type, final String description,
                              final String computerName, final String computerDomain) {
    super(id, assignmentId, restrictionType, type, description);
    this.computerName = computerName;
    this.computerDomain = computerDomain;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Base fields print first. These labels are padded to 17 characters so their colons line up
    // with the base block.
    sb.append(super.toString());
    sb.append("     computerName: ").append(computerName).append('\n');
    sb.append("   computerDomain: ").append(computerDomain).append('\n');
    return sb.toString();
  }

  /**
   * Gets the computer name
   *
   * @return name of the computer
   */
  public String getComputerName() {
    return computerName;
  }

  /**
   * Gets the computer domain
   *
   * @return domain of the computer
   */
  public String getComputerDomain() {
    return computerDomain;
  }
}
