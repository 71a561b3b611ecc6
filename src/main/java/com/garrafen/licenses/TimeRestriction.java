package com.garrafen.licenses;

import java.util.Date;

/**
 * Defines restriction to a period of time: the assignment is not valid after a date
 */

public class TimeRestriction extends Restriction {

  /**
   * Date is mutable, so it is kept private and handed out only as a copy.
   */
  private final Date notAfter;

  private TimeRestriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                          final String type, final String description, final long notAfterTime) {
    super(id, assignmentId, restrictionType, type, description);
    // notAfterTime is in milliseconds since the epoch, as Date(long) takes it.
    this.notAfter = new Date(notAfterTime);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    sb.append("         notAfter: ").append(notAfter).append('\n');
    return sb.toString();
  }

  /**
   * Gets the date after which the assignment is no longer valid
   *
   * @return a copy of the expiry date
   */
  public Date getNotAfter() {
    return new Date(notAfter.getTime());
  }
}
