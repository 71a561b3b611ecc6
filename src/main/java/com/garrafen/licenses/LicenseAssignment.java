package com.garrafen.licenses;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an assignment of a license.
 */

public class LicenseAssignment {

  private final int id;
  private final int orgId;
  private final int assignedBy;
  private final Date assignedDate;
  private final License license;
  private final List<Entitlement> entitlements;
  private final List<Restriction> restrictions;

  /**
   * entitlements and restrictions must be non-null, or toString and both list getters throw
   * NullPointerException.
   */
  private LicenseAssignment(final int id, final int orgId, final int assignedBy,
                            final long assignedTime,
                            final License license,
                            final List<Entitlement> entitlements,
                            final List<Restriction> restrictions) {
    this.id = id;
    this.orgId = orgId;
    this.assignedBy = assignedBy;
    this.license = license;
    this.entitlements = entitlements;
    this.restrictions = restrictions;
    // assignedTime is in milliseconds since the epoch, and a negative value lies before it. Date
    // is mutable, so this instance stays private and only copies leave.
    this.assignedDate = new Date();
    this.assignedDate.setTime(assignedTime);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // Labels are padded to 15 characters. Each nested entitlement or restriction supplies its own
    // text and line breaks.
    builder.append("LicenseAssignment:\n");
    builder.append("             id: ").append(id).append('\n');
    builder.append("          orgId: ").append(orgId).append('\n');
    builder.append("     assignedBy: ").append(assignedBy).append('\n');
    builder.append("        license: ").append(license).append('\n');
    builder.append("   entitlements: \n");
    for (final Entitlement e : entitlements) {
      builder.append(e);
    }
    builder.append("   restrictions: \n");
    for (final Restriction r : restrictions) {
      builder.append(r);
    }
    return builder.toString();
  }

  /**
   * Gets the id of the assignment
   *
   * @return id of the license assignment
   */
  public int getId() {
    return id;
  }

  /**
   * Gets organization id for the assignment
   *
   * @return organization id for the assignment
   */
  public int getOrgId() {
    return orgId;
  }

  /**
   * Gets user id of the user who issued the assignment
   *
   * @return userId
   */
  public int getAssignedBy() {
    return assignedBy;
  }

  /**
   * The date and time when the assignment was made.
   *
   * @return a copy of the assignment date
   */
  public Date getAssignedDate() {
    // Returns a copy, so a caller changing the returned Date cannot alter the stored time.
    return new Date(assignedDate.getTime());
  }

  /**
   * Gets related Assigned {@link License}
   *
   * @return license
   */
  public License getLicense() {
    return license;
  }

  /**
   * Gets all {@link Entitlement} for the assignment
   *
   * @return copy of the entitlement list
   */
  public List<Entitlement> getEntitlements() {
    // Returns a fresh list on each call, so adding or removing items leaves the assignment
    // unchanged. The elements themselves are shared.
    return new ArrayList<>(entitlements);
  }

  /**
   * Gets all {@link Restriction} for the assignment
   *
   * @return copy of the restrictions list
   */
  public List<Restriction> getRestrictions() {
    return new ArrayList<>(restrictions);
  }
}
