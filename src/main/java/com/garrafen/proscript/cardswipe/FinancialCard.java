package com.garrafen.proscript.cardswipe;

import java.time.YearMonth;

/**
 * A bank card (ISO/IEC 7813) read from its magnetic stripe by {@link CardParser}.
 */
public class FinancialCard {

    /**
     * Built by CardParser: 1 to 19 digits that pass the Luhn check.
     */
    private final String accountNumber;

    /**
     * Last and first names are both null or both set. The first name is "" when the name had no
     * "/".
     */
    private final String lastName;

    private final String firstName;

    private final YearMonth expiration;

    /**
     * Kept as a String so leading zeros stay.
     */
    private final String serviceCode;

    /**
     * @param accountNumber the primary account number.
     * @param lastName the holder's last name, null when track one was not read.
     * @param firstName the holder's first name(s) and title, null when track one was not read.
     * @param expiration the expiry month, null when the card gives no valid one.
     * @param serviceCode the three-digit service code.
     */
    protected FinancialCard(String accountNumber, String lastName, String firstName, YearMonth expiration, String serviceCode) {
        this.accountNumber = accountNumber;
        this.lastName = lastName;
        this.firstName = firstName;
        this.expiration = expiration;
        this.serviceCode = serviceCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * The year is always 20YY, taken from the card's two digits.
     */
    public YearMonth getExpiration() {
        return expiration;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
