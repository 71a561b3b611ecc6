package com.garrafen.proscript.cardswipe;

import java.time.LocalDate;
import java.time.YearMonth;

/**
 * An identification card such as a driving licence (AAMVA magnetic stripe) read by {@link CardParser}.
 */
public class IdentificationCard {

    /**
     * Two uppercase letters when read by CardParser.
     */
    private final String state;

    /**
     * Up to 13 characters from track one, trimmed.
     */
    private final String city;

    private final String lastName;

    /**
     * The first and middle names are joined with single spaces in place of "$".
     */
    private final String firstName;

    /**
     * Trimmed. "$" between lines is kept.
     */
    private final String address;

    /**
     * Kept as a String so leading zeros stay. It is 1 to 13 digits, with the 636 issuer prefix and
     * the three digits after it removed.
     */
    private final String idNumber;

    private final YearMonth expiration;

    /**
     * Also null when track two's digits are not a real date.
     */
    private final LocalDate birthDate;

    /**
     * Eleven characters, trimmed. Also null when track three was read but did not match.
     */
    private final String postalCode;

    /**
     * @param state the issuing state or province (two letters), null when track one was not read.
     * @param city the holder's city, null when track one was not read.
     * @param lastName the holder's last name, null when track one was not read.
     * @param firstName the holder's first and middle names, null when track one was not read.
     * @param address the holder's address, lines separated by "$", null when track one was not read.
     * @param idNumber the card's number (after the six-digit issuer number), null when track two was not read.
     * @param expiration the expiry month, null when track two was not read or gives none (e.g. never expires).
     * @param birthDate the holder's date of birth, null when track two was not read.
     * @param postalCode the holder's postal code, null when track three was not read.
     */
    protected IdentificationCard(String state, String city, String lastName, String firstName, String address, String idNumber, YearMonth expiration, LocalDate birthDate, String postalCode) {
        this.state = state;
        this.city = city;
        this.lastName = lastName;
        this.firstName = firstName;
        this.address = address;
        this.idNumber = idNumber;
        this.expiration = expiration;
        this.birthDate = birthDate;
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public YearMonth getExpiration() {
        return expiration;
    }

    public LocalDate getBirthDate() {
        return birthDate;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
