/*
 * Holds one trial-expiry reminder: an id taken from the two constants, a day count and the
 * localized message built from them. Both constructors go through init, which stores the id and
 * count and picks the message by id, formatting the day count into it.
 */
package com.garrafen.signandsave;

import java.util.ResourceBundle;

public class Nag {

    public static final int TOUCH_SIGNING = 1;
    public static final int MSIGN = 2;
    /**
     * The day count used by the one-argument constructor.
     */
    public static final int DAYS_OF_NAGGING = 10;

    public int getNagId() {
        return nagId;
    }

    public int getDaysOfNagging() {
        return daysOfNagging;
    }

    public String getNagText() {
        return nagText;
    }

    private ResourceBundle resource;
    private int nagId;
    private String nagText;
    private int daysOfNagging;

    public Nag(int nagId) {
        init(nagId, DAYS_OF_NAGGING);
    }

    public Nag(int nagId, int daysOfNagging) {
        init(nagId, daysOfNagging);
    }

    private void init(int nagId, int daysOfNagging) {
        resource = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
        this.nagId = nagId;
        this.daysOfNagging = daysOfNagging;
        // An id other than TOUCH_SIGNING or MSIGN leaves nagText null.
        switch (nagId) {
            case TOUCH_SIGNING:
                // For touch signing, zero days selects a separate message with no count; any other
                // value, for example 3, is formatted into the expiring text.
                if (daysOfNagging == 0) {
                    this.nagText = resource.getString("LicenseNag.touchSigningTrialExpiringLessThanADay");
                } else {
                    this.nagText = String.format(resource.getString("LicenseNag.touchSigningTrialExpiring.text"),
                            daysOfNagging);
                }
                break;
            case MSIGN:
                // The mSign message always gets the count formatted in, even when it is zero.
                this.nagText = String.format(resource.getString("LicenseNag.mSignTrialExpiring.text"),
                        daysOfNagging);
                break;
        }
    }

}
