/*
 * Holds a restriction with only the base fields and no extra data, so its text form is the
 * inherited base one.
 */
package com.garrafen.licenses;

/**
 * Restriction of an unrecognized type
 */

public class UnknownRestriction extends Restriction {

  private UnknownRestriction(final int id, final int assignmentId, final RestrictionType restrictionType,
                             final String type, final String description) {
    // Passes every argument to the base constructor unchanged.
    super(id, assignmentId, restrictionType, type, description);
  }
}
