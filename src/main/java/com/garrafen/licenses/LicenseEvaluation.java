package com.garrafen.licenses;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a license evaluation.
 */

public class LicenseEvaluation {

  private final boolean valid;
  private final List<Entitlement> entitlements;
  private final List<String> reasons;
  private final LicenseAssignment assignment;

  /**
   * entitlements and reasons must be non-null, or toString and their getters throw
   * NullPointerException. assignment may be null and then prints as "null".
   */
  private LicenseEvaluation(final boolean valid, final List<Entitlement> entitlements,
                            final List<String> reasons, final LicenseAssignment assignment) {
    this.valid = valid;
    this.entitlements = entitlements;
    this.reasons = reasons;
    this.assignment = assignment;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("LicenseEvaluation:\n");
    builder.append("          valid: ").append(valid).append('\n');
    builder.append("   entitlements: \n");
    for (final Entitlement e : entitlements) {
      builder.append(e);
    }
    builder.append("        reasons: \n");
    // Each reason gets its own line, so an empty list leaves only the section header.
    for (final String s : reasons) {
      builder.append(s).append("\n");
    }
    builder.append("     assignment: ").append(assignment).append('\n');
    return builder.toString();
  }

  /**
   * Indicates whether the assignment is valid.
   *
   * @return true is assignment is valid
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * Gets all {@link Entitlement} for the evaluation.
   *
   * @return copy of the list of entitlements
   */
  public List<Entitlement> getEntitlements() {
    // Returns a copy on each call. The Entitlement objects themselves are shared with this
    // evaluation.
    return new ArrayList<>(entitlements);
  }

  /**
   * Gets the reasons why assignment is not valid.
   *
   * @return copy of the list of failure reasons
   */
  public List<String> getReasons() {
    return new ArrayList<>(reasons);
  }

  /**
   * Gets the {@link LicenseAssignment}.
   *
   * @return assignment
   */
  public LicenseAssignment getAssignment() {
    return assignment;
  }
}
