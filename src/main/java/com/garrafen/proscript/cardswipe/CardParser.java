package com.garrafen.proscript.cardswipe;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tracks of a magnetic stripe as a bank card (ISO/IEC 7813) or as an identification card (AAMVA).
 * <p>
 * A track may be given with or without its start sentinel ({@code %} or {@code ;}) and end sentinel ({@code ?}).
 * A card is of a kind when every track read reads in that kind's form (track three aside), and at least one was
 * read; a bank card's account number also passes the Luhn check.
 */
public final class CardParser {

    /**
     * Bank card track one, format B: account number, name "LAST/FIRST", expiry YYMM, service code.
     */
    private static final Pattern FINANCIAL_TRACK_ONE = Pattern.compile(
            "%?B(?<account>\\d{1,19})\\^(?<name>[^^]{2,26})\\^(?<yy>\\d{2})(?<mm>\\d{2})(?<service>\\d{3}).*");

    /**
     * Bank card track two: account number, "=", expiry YYMM, service code.
     */
    private static final Pattern FINANCIAL_TRACK_TWO = Pattern.compile(
            ";?(?<account>\\d{1,19})=(?<yy>\\d{2})(?<mm>\\d{2})(?<service>\\d{3}).*");

    /**
     * Identification card track one: state, city, "^", name "LAST$FIRST$MIDDLE", "^", address, "^".
     */
    private static final Pattern ID_TRACK_ONE = Pattern.compile(
            "%?(?<state>[A-Z]{2})(?<city>[^^]{1,13})\\^(?<name>[^^]+)\\^(?<address>[^^?]*).*");

    /**
     * Identification card track two: issuer number 636xxx, card number, "=", expiry YYMM, date of birth CCYYMMDD.
     */
    private static final Pattern ID_TRACK_TWO = Pattern.compile(
            ";?636\\d{3}(?<number>\\d{1,13})=(?<yy>\\d{2})(?<mm>\\d{2})(?<birth>\\d{8}).*");

    /**
     * Identification card track three: versions (two characters), then the postal code (eleven).
     */
    private static final Pattern ID_TRACK_THREE = Pattern.compile("%?..(?<postal>.{11}).*");

    /**
     * Only static methods, so no instances.
     */
    private CardParser() {
    }

    /**
     * Reads tracks one and two as a bank card.
     *
     * @param trackOneValid whether track one was read without error.
     * @param trackOne track one.
     * @param trackTwoValid whether track two was read without error.
     * @param trackTwo track two.
     * @return the bank card, or null when the tracks are not those of one.
     */
    public static FinancialCard parseFinancialCard(boolean trackOneValid, String trackOne, boolean trackTwoValid, String trackTwo) {

        Matcher one = read(trackOneValid, trackOne, FINANCIAL_TRACK_ONE);
        Matcher two = read(trackTwoValid, trackTwo, FINANCIAL_TRACK_TWO);
        // readsAs runs matches() on each matcher read, and group() below works only after that
        // call succeeds.
        if (!readsAs(one, two)) {
            return null;
        }

        // When both tracks are read, account, expiry and service come from track one. Track two's
        // values are not compared with them.
        Matcher fields = one != null ? one : two;
        String account = fields.group("account");
        if (!passesLuhn(account)) {
            return null;
        }

        String lastName = null;
        String firstName = null;
        if (one != null) {
            // The name splits at the first "/": "DOE/JOHN MR" gives "DOE" and "JOHN MR". Without a
            // "/" the first name is "".
            String[] name = one.group("name").split("/", 2);
            lastName = name[0].trim();
            firstName = name.length > 1 ? name[1].trim() : "";
        }

        return new FinancialCard(account, lastName, firstName, expiry(fields), fields.group("service"));
    }

    /**
     * Reads tracks one to three as an identification card.
     *
     * @param trackOneValid whether track one was read without error.
     * @param trackOne track one.
     * @param trackTwoValid whether track two was read without error.
     * @param trackTwo track two.
     * @param trackThreeValid whether track three was read without error.
     * @param trackThree track three.
     * @return the identification card, or null when the tracks are not those of one.
     */
    public static IdentificationCard parseIdentificationCard(boolean trackOneValid, String trackOne, boolean trackTwoValid, String trackTwo, boolean trackThreeValid, String trackThree) {

        Matcher one = read(trackOneValid, trackOne, ID_TRACK_ONE);
        Matcher two = read(trackTwoValid, trackTwo, ID_TRACK_TWO);
        if (!readsAs(one, two)) {
            return null;
        }

        String state = null;
        String city = null;
        String lastName = null;
        String firstName = null;
        String address = null;
        if (one != null) {
            state = one.group("state");
            city = one.group("city").trim();
            // "DOE$JOHN$PAUL" gives last name "DOE" and first name "JOHN PAUL".
            String[] name = one.group("name").split("\\$", 2);
            lastName = name[0].trim();
            firstName = name.length > 1 ? name[1].replace('$', ' ').trim() : "";
            address = one.group("address").trim();
        }

        String number = null;
        YearMonth expiration = null;
        LocalDate birthDate = null;
        if (two != null) {
            number = two.group("number");
            expiration = expiry(two);
            String birth = two.group("birth");
            // CCYYMMDD: "19850412" becomes 1985-04-12. An impossible date gives null.
            birthDate = date(birth.substring(0, 4), birth.substring(4, 6), birth.substring(6, 8));
        }

        // Track three is not part of readsAs, so it needs its own matches() here. A failing track
        // three only leaves postalCode null.
        Matcher three = read(trackThreeValid, trackThree, ID_TRACK_THREE);
        String postalCode = three != null && three.matches() ? three.group("postal").trim() : null;

        return new IdentificationCard(state, city, lastName, firstName, address, number, expiration, birthDate, postalCode);
    }

    /**
     * Splits card data as a keyboard-wedge reader types them, the tracks one after the other each ending with
     * {@code ?}, into tracks one to three. A track starting with {@code ;} is track two, or three after track two;
     * one starting otherwise is track one, or three after track one or two.
     *
     * @param cardData the card data.
     * @return tracks one, two and three; null for a track not in the data.
     */
    public static String[] splitTracks(String cardData) {

        String[] tracks = new String[3];
        int next = 0;
        int start = 0;
        // Stops after three tracks or when no "?" remains. Text after the last "?" is ignored.
        for (int end = cardData.indexOf('?'); end >= 0 && next < tracks.length; end = cardData.indexOf('?', start)) {
            String track = cardData.substring(start, end + 1);
            // ";" goes to index at least 1, so a second ";" track becomes track three. "%B…?;4…?"
            // gives tracks one and two. A lone ";…?" leaves track one null.
            int index = track.startsWith(";") ? Math.max(next, 1) : (next == 0 ? 0 : 2);
            tracks[index] = track;
            next = index + 1;
            start = end + 1;
        }

        return tracks;
    }

    /**
     * Returns the track's matcher in the given form, or null when the track was not read.
     */
    private static Matcher read(boolean valid, String track, Pattern form) {
        // A null or empty track counts as not read even when its valid flag is true.
        return valid && track != null && !track.isEmpty() ? form.matcher(track) : null;
    }

    /**
     * Whether every track read matches its form, and at least one track was read.
     */
    private static boolean readsAs(Matcher... tracks) {

        // With no track read this returns false, so a blank card parses as null.
        boolean any = false;
        for (Matcher track : tracks) {
            if (track != null) {
                if (!track.matches()) {
                    return false;
                }
                any = true;
            }
        }

        return any;
    }

    /**
     * The expiry month of groups "yy" and "mm"; null when it is not a month (AAMVA writes e.g. 77 for "never").
     */
    private static YearMonth expiry(Matcher fields) {
        // "20" is prefixed to the year, so "27" means 2027. A month of 00 or 13 gives null. Day 01
        // only makes the date complete.
        LocalDate date = date("20" + fields.group("yy"), fields.group("mm"), "01");
        return date != null ? YearMonth.from(date) : null;
    }

    /**
     * The date of the given digits, or null when it is not a date.
     */
    private static LocalDate date(String year, String month, String day) {
        try {
            // Callers pass only regex digit groups or fixed digits, so parseInt does not fail
            // here. Only out-of-range dates are caught.
            return LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        } catch (DateTimeException e) {
            return null;
        }
    }

    /**
     * Whether the number's last digit is its Luhn check digit.
     */
    private static boolean passesLuhn(String number) {

        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Digits are walked from the right, and every second one is doubled, with 9 taken off
            // when the result is over 9. "79927398713" sums to 70 and passes.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }

        return sum % 10 == 0;
    }
}
