package com.garrafen.proscript.input;

import com.garrafen.proscript.cardswipe.CardParser;
import com.garrafen.proscript.cardswipe.FinancialCard;
import com.garrafen.proscript.cardswipe.IdentificationCard;

/**
 * A class representing a magnetic stripe card swipe.
 */
public final class MagneticCardSwipe {

    /**
     * Financial card.
     */
    public static final int CARD_FORMAT_FINANCIAL = 1;

    /**
     * Identity card.
     */
    public static final int CARD_FORMAT_IDENTITY = 2;

    /**
     * Unknown card type.
     */
    public static final int CARD_FORMAT_UNKNOWN = 255;

    /**
     * Track status valid.
     */
    public static final int TRACK_STATUS_VALID = 0;

    /**
     * Track status parity error.
     */
    public static final int TRACK_STATUS_PARITY_ERROR = 1;

    /**
     * Track status unknown format.
     */
    public static final int TRACK_STATUS_UNKNOWN_FORMAT = 16;

    /**
     * Track status track corrupt.
     */
    public static final int TRACK_STATUS_CORRUPT = 17;

    /**
     * The magnetic card's presumed format.
     */
    private final int cardFormat;

    /**
     * Track one status.
     */
    private final int trackOneStatus;

    /**
     * Track two status.
     */
    private final int trackTwoStatus;

    /**
     * Track three status.
     */
    private final int trackThreeStatus;

    /**
     * Track one data.
     */
    private final String trackOne;

    /**
     * Track two data.
     */
    private final String trackTwo;

    /**
     * Track three data.
     */
    private final String trackThree;

    /**
     * Private and unchecked: the format and the three status codes are stored as given, so a value
     * outside the listed constants can occur, and the string methods show it as "Unknown". Track
     * data is kept whatever its status.
     */
    private MagneticCardSwipe(int cardFormat, int trackOneStatus, int trackTwoStatus, int trackThreeStatus, String trackOne, String trackTwo, String trackThree) {

        this.cardFormat = cardFormat;
        this.trackOneStatus = trackOneStatus;
        this.trackTwoStatus = trackTwoStatus;
        this.trackThreeStatus = trackThreeStatus;

        this.trackOne = trackOne;
        this.trackTwo = trackTwo;
        this.trackThree = trackThree;
    }

    /**
     * Parses the {@code MagneticCardSwipe} as a financial card.
     *
     * @return a parse-result object.
     */
    public FinancialCard parseAsFinancialCard() {
        // Only tracks one and two are passed. A track counts as valid only when its status equals
        // TRACK_STATUS_VALID. Parity error, unknown format, corrupt and any unrecognised code all
        // pass false. The track text is passed even when its flag is false.
        return CardParser.parseFinancialCard(this.trackOneStatus == TRACK_STATUS_VALID, this.trackOne, this.trackTwoStatus == TRACK_STATUS_VALID, this.trackTwo);
    }

    /**
     * Parses the {@code MagneticCardSwipe} as an identity card.
     *
     * @return a parse-result object.
     */
    public IdentificationCard parseAsIdentificationCard() {
        // Same validity rule as the financial parse, extended to track three.
        return CardParser.parseIdentificationCard(this.trackOneStatus == TRACK_STATUS_VALID, this.trackOne, this.trackTwoStatus == TRACK_STATUS_VALID, this.trackTwo, this.trackThreeStatus == TRACK_STATUS_VALID, this.trackThree
        );
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("Magnetic Card Swipe: \n");
        sb.append("            Card Type: ").append(getCardFormatString()).append("\n");
        sb.append("     Track One Status: ").append(getTrackOneStatusString()).append("\n");
        sb.append("     Track Two Status: ").append(getTrackTwoStatusString()).append("\n");
        sb.append("   Track Three Status: ").append(getTrackThreeStatusString()).append("\n");

        // StringBuilder.append writes a null track as the text "null".
        sb.append("            Track One: ").append(this.trackOne).append("\n");
        sb.append("            Track Two: ").append(this.trackTwo).append("\n");
        sb.append("          Track Three: ").append(this.trackThree).append("\n");

        return sb.toString();
    }

    /**
     * Returns the card's format as a string.
     *
     * @return the card's format as a string.
     */
    public String getCardFormatString() {

        // CARD_FORMAT_UNKNOWN has no branch of its own. It falls through to "Unknown", as does any
        // other code, for example 0 or 3.
        if (cardFormat == CARD_FORMAT_FINANCIAL) {
            return "Financial";
        } else if (cardFormat == CARD_FORMAT_IDENTITY) {
            return "Identity";
        }

        return "Unknown";
    }

    /**
     * Returns the track one status as a string.
     *
     * @return the track one status as a string.
     */
    public String getTrackOneStatusString() {
        return getTrackStatusString(trackOneStatus);
    }

    /**
     * Returns the track two status as a string.
     *
     * @return the track two status as a string.
     */
    public String getTrackTwoStatusString() {
        return getTrackStatusString(trackTwoStatus);
    }

    /**
     * Returns the track three status as a string.
     *
     * @return the track three status as a string.
     */
    public String getTrackThreeStatusString() {
        return getTrackStatusString(trackThreeStatus);
    }

    /**
     * Returns the given track status as a string.
     *
     * @param status the track status.
     * @return the track status as a string.
     */
    public static String getTrackStatusString(int status) {

        // The codes are 0, 1, 16 and 17, not a dense range, so they cannot index an array
        // directly. Any other code returns "Unknown". The method is static so that a raw status
        // can be labelled without an instance.
        if (status == TRACK_STATUS_VALID) {
            return "Valid";
        } else if (status == TRACK_STATUS_PARITY_ERROR) {
            return "Parity Error";
        } else if (status == TRACK_STATUS_UNKNOWN_FORMAT) {
            return "Unknown Format";
        } else if (status == TRACK_STATUS_CORRUPT) {
            return "Corrupt";
        }

        return "Unknown";
    }

    /**
     * Returns the card's presumed format.
     * <p>
     * One of:
     * <ul><li>{@link #CARD_FORMAT_FINANCIAL}</li>
     * <li>{@link #CARD_FORMAT_IDENTITY}</li>
     * <li>{@link #CARD_FORMAT_UNKNOWN}</li></ul>
     *
     * @return the card's presumed format.
     */
    public int getCardFormat() {
        return cardFormat;
    }

    /**
     * Returns the track one status.
     * <p>
     * One of:
     * <ul><li>{@link #TRACK_STATUS_VALID}</li>
     * <li>{@link #TRACK_STATUS_PARITY_ERROR}</li>
     * <li>{@link #TRACK_STATUS_UNKNOWN_FORMAT}</li>
     * <li>{@link #TRACK_STATUS_CORRUPT}</li></ul>
     *
     * @return the track one status.
     */
    public int getTrackOneStatus() {
        // This is not necessarily one of the listed constants, because the constructor stores any
        // int.
        return trackOneStatus;
    }

    /**
     * Returns the track two status.
     * <p>
     * One of:
     * <ul><li>{@link #TRACK_STATUS_VALID}</li>
     * <li>{@link #TRACK_STATUS_PARITY_ERROR}</li>
     * <li>{@link #TRACK_STATUS_UNKNOWN_FORMAT}</li>
     * <li>{@link #TRACK_STATUS_CORRUPT}</li></ul>
     *
     * @return the track two status.
     */
    public int getTrackTwoStatus() {
        return trackTwoStatus;
    }

    /**
     * Returns the track three status.
     * <p>
     * One of:
     * <ul><li>{@link #TRACK_STATUS_VALID}</li>
     * <li>{@link #TRACK_STATUS_PARITY_ERROR}</li>
     * <li>{@link #TRACK_STATUS_UNKNOWN_FORMAT}</li>
     * <li>{@link #TRACK_STATUS_CORRUPT}</li></ul>
     *
     * @return the track three status.
     */
    public int getTrackThreeStatus() {
        return trackThreeStatus;
    }

    /**
     * Returns the track one data.
     *
     * @return the track one data.
     */
    public String getTrackOne() {
        return trackOne;
    }

    /**
     * Returns the track two data.
     *
     * @return the track two data.
     */
    public String getTrackTwo() {
        return trackTwo;
    }

    /**
     * Returns the track three data.
     *
     * @return the track three data.
     */
    public String getTrackThree() {
        return trackThree;
    }
}
