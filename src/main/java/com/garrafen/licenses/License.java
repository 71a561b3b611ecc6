package com.garrafen.licenses;

/**
 * A license product that an assignment grants, such as "Sign and Save Touch Signing".
 */

public class License {

  private final String name;

  /**
   * The name is final and is fixed once set.
   */
  private License(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Returns the bare name, the same value as getName().
    return name;
  }

  /**
   * Gets the name of the license
   *
   * @return license name
   */
  public String getName() {
    return name;
  }
}
