/*
 * Holds one network interface's formatted hardware address together with its display name; both
 * values are fixed at construction.
 */
package com.garrafen.signandsave.portalaccess;

public class MacAddressInfo {
  private final String macAddress;
  private final String displayName;

  protected MacAddressInfo(String macAddress, String displayName) {
    this.macAddress = macAddress;
    this.displayName = displayName;
  }

  public String GetMacAddress() {
    return macAddress;
  }
  public String GetDisplayName() { return displayName; }
}
