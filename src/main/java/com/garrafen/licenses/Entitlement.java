package com.garrafen.licenses;

/**
 * A feature that a license grants, such as "mouse_signing", with its value.
 */

public class Entitlement {

  private final String type;
  private final String value;
  private final String typeDescription;

  /**
   * The constructor is private, so no Java code outside this class can create an Entitlement. All
   * fields are final and are set only here.
   */
  private Entitlement(final String type, final String value, final String typeDescription) {
    this.type = type;
    this.value = value;
    this.typeDescription = typeDescription;
  }

  /**
   * Prints one line per field, each ending in '\n'. A null field prints as "null".
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Entitlement:\n");
    sb.append("             type: ").append(type).append('\n');
    sb.append("            value: ").append(value).append('\n');
    sb.append("  typeDescription: ").append(typeDescription).append('\n');
    return sb.toString();
  }

  /**
   * Gets the type of the entitlement
   *
   * @return entitlement type, e.g. "mouse_signing"
   */
  public String getType() {
    return type;
  }

  /**
   * Gets the value granted with the entitlement
   *
   * @return entitlement value
   */
  public String getValue() {
    return value;
  }

  /**
   * Gets the description of the entitlement type
   *
   * @return description of the type
   */
  public String getTypeDescription() {
    return typeDescription;
  }
}
