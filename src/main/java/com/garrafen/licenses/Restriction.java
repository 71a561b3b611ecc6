package com.garrafen.licenses;

/**
 * Base class for license restrictions.
 * <p/>
 * <ul>
 *   <li>{@link DeviceRestriction}</li>
 *   <li>{@link ComputerRestriction}</li>
 *   <li>{@link NetworkAdapterRestriction}</li>
 *   <li>{@link UnknownRestriction}</li>
 * </ul>
 */

public abstract class Restriction {

  private final int id;
  private final int assignmentId;
  private final RestrictionType restrictionType;
  private final String type;
  private final String description;

  /**
   * Protected, so only subclasses and classes in this package can call it. Values are stored
   * unchecked, and both the enum restrictionType and the string type are kept side by side.
   */
  protected Restriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                        final String type, final String description) {
    this.id = id;
    this.assignmentId = assignmentId;
    this.restrictionType = restrictionType;
    this.type = type;
    this.description = description;
  }

  @Override
  public String toString() {
    // Every label is padded to 17 characters and every line ends with '\n', so subclasses can
    // append their own padded lines straight after this output.
    final StringBuilder sb = new StringBuilder();
    sb.append("Restriction:\n");
    sb.append("               id: ").append(id).append('\n');
    sb.append("     assignmentId: ").append(assignmentId).append('\n');
    sb.append("  restrictionType: ").append(restrictionType).append('\n');
    sb.append("             type: ").append(type).append('\n');
    sb.append("      description: ").append(description).append('\n');
    return sb.toString();
  }

  /**
   * Gets the id of the restriction
   *
   * @return id
   */
  public int getId() {
    return id;
  }

  /**
   * Gets the id of the related assignment
   *
   * @return assignment id
   */
  public int getAssignmentId() {
    return assignmentId;
  }

  /**
   * Gets the type of the restriction
   *
   * @return restriction type
   */
  public RestrictionType getRestrictionType() {
    return restrictionType;
  }

  /**
   * Gets the string type of the restriction
   *
   * @return restriction string type
   */
  public String getType() {
    return type;
  }

  /**
   * Gets the description of the restriction
   *
   * @return description
   */
  public String getDescription() {
    return description;
  }
}
