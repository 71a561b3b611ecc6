package com.garrafen.licenses;

/**
 * Kind of a license restriction, as the license library classifies it. The
 * string type of a {@link Restriction} names the same kind ("networkadapter",
 * "computer", "device", "model", "time"); a type the library does not know is
 * {@link #UNKNOWN}.
 */

public enum RestrictionType {
  /**
   * Declaration order sets ordinal(), so reordering the constants changes their ordinal values.
   */
  NETWORK_ADAPTER,
  COMPUTER,
  DEVICE,
  MODEL,
  TIME,
  UNKNOWN
}
