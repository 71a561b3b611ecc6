/*
 * Mutable holder for seventeen pen-related parameters: proximity, auto-pen and auto-touch
 * thresholds, ADC and coordinate averaging, an offset interval, four debounce values, three
 * boolean flags each followed by a reserved int, and an interrupt rate. The private constructor
 * fills every field by position. After that, each value has a plain getter and setter with no
 * range checks or dependencies between fields. toString lists all values in field order.
 */
package com.garrafen.proscript;

public class PenParameters {
    private int proximity;
    private int autoPenThreshold;
    private int autoTouchThreshold;
    private int adcAverage;
    private int coordinateAverage;
    private int offsetInterval;
    private int debouncePreDown;
    private int debouncePostDown;
    private int debouncePreUp;
    private int debouncePostUp;
    private boolean errorCorrectionEnabled;
    private int reserved1;
    private boolean offsetCorrectionEnabled;
    private int reserved2;
    private boolean tipInverted;
    private int reserved3;
    private int interruptRate;

    /**
     * Fourteen of the seventeen arguments are ints, so mistakes in position compile silently. The
     * four debounce arguments run pre-down, post-down, pre-up, post-up, and each boolean is
     * immediately followed by its reserved int. Argument order matches field order, so this list
     * and toString can be compared side by side.
     */
    private PenParameters(final int proximity,
                          final int autoPenThreshold,
                          final int autoTouchThreshold,
                          final int adcAverage,
                          final int coordinateAverage,
                          final int offsetInterval,
                          final int debouncePreDown,
                          final int debouncePostDown,
                          final int debouncePreUp,
                          final int debouncePostUp,
                          final boolean errorCorrectionEnabled,
                          final int reserved1,
                          final boolean offsetCorrectionEnabled,
                          final int reserved2,
                          final boolean tipInverted,
                          final int reserved3,
                          final int interruptRate) {
        this.proximity = proximity;
        this.autoPenThreshold = autoPenThreshold;
        this.autoTouchThreshold = autoTouchThreshold;
        this.adcAverage = adcAverage;
        this.coordinateAverage = coordinateAverage;
        this.offsetInterval = offsetInterval;
        this.debouncePreDown = debouncePreDown;
        this.debouncePostDown = debouncePostDown;
        this.debouncePreUp = debouncePreUp;
        this.debouncePostUp = debouncePostUp;
        this.errorCorrectionEnabled = errorCorrectionEnabled;
        this.reserved1 = reserved1;
        this.offsetCorrectionEnabled = offsetCorrectionEnabled;
        this.reserved2 = reserved2;
        this.tipInverted = tipInverted;
        this.reserved3 = reserved3;
        this.interruptRate = interruptRate;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PenParameters:\n");
        sb.append("              proximity: ").append(getProximity()).append('\n');
        sb.append("       autoPenThreshold: ").append(getAutoPenThreshold()).append('\n');
        sb.append("     autoTouchThreshold: ").append(getAutoTouchThreshold()).append('\n');
        sb.append("             adcAverage: ").append(getAdcAverage()).append('\n');
        sb.append("      coordinateAverage: ").append(getCoordinateAverage()).append('\n');
        sb.append("         offsetInterval: ").append(getOffsetInterval()).append('\n');
        sb.append("        debouncePreDown: ").append(getDebouncePreDown()).append('\n');
        sb.append("       debouncePostDown: ").append(getDebouncePostDown()).append('\n');
        sb.append("          debouncePreUp: ").append(getDebouncePreUp()).append('\n');
        sb.append("         debouncePostUp: ").append(getDebouncePostUp()).append('\n');
        // The reserved ints are interleaved with the flags here in the same order as the fields,
        // so the printed sequence matches the constructor's argument order.
        sb.append(" errorCorrectionEnabled: ").append(isErrorCorrectionEnabled()).append('\n');
        sb.append("              reserved1: ").append(getReserved1()).append('\n');
        sb.append("offsetCorrectionEnabled: ").append(isOffsetCorrectionEnabled()).append('\n');
        sb.append("              reserved2: ").append(getReserved2()).append('\n');
        sb.append("            tipInverted: ").append(isTipInverted()).append('\n');
        sb.append("              reserved3: ").append(getReserved3()).append('\n');
        sb.append("          interruptRate: ").append(getInterruptRate()).append('\n');
        return sb.toString();
    }

    public int getProximity() {
        return proximity;
    }

    public int getAutoPenThreshold() {
        return autoPenThreshold;
    }

    public int getAutoTouchThreshold() {
        return autoTouchThreshold;
    }

    public int getAdcAverage() {
        return adcAverage;
    }

    public int getCoordinateAverage() {
        return coordinateAverage;
    }

    public int getOffsetInterval() {
        return offsetInterval;
    }

    public int getDebouncePreDown() {
        return debouncePreDown;
    }

    public int getDebouncePostDown() {
        return debouncePostDown;
    }

    public int getDebouncePreUp() {
        return debouncePreUp;
    }

    public int getDebouncePostUp() {
        return debouncePostUp;
    }

    public boolean isErrorCorrectionEnabled() {
        return errorCorrectionEnabled;
    }

    public int getReserved1() {
        return reserved1;
    }

    public boolean isOffsetCorrectionEnabled() {
        return offsetCorrectionEnabled;
    }

    public int getReserved2() {
        return reserved2;
    }

    public boolean isTipInverted() {
        return tipInverted;
    }

    /**
     * The getters for interruptRate and reserved3 appear in the opposite order to their fields.
     * toString still prints reserved3 before interruptRate.
     */
    public int getInterruptRate() {
        return interruptRate;
    }

    public int getReserved3() {
        return reserved3;
    }

    /**
     * Setters store the value as given. Negative, zero or out-of-range values are accepted and
     * only show up when the object is read back or printed.
     */
    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public void setAutoPenThreshold(int autoPenThreshold) {
        this.autoPenThreshold = autoPenThreshold;
    }

    public void setAutoTouchThreshold(int autoTouchThreshold) {
        this.autoTouchThreshold = autoTouchThreshold;
    }

    public void setAdcAverage(int adcAverage) {
        this.adcAverage = adcAverage;
    }

    public void setCoordinateAverage(int coordinateAverage) {
        this.coordinateAverage = coordinateAverage;
    }

    public void setOffsetInterval(int offsetInterval) {
        this.offsetInterval = offsetInterval;
    }

    /**
     * The four debounce setters are independent, so changing one leaves the other three as they
     * were. Nothing relates the pre and post values, or the down and up values.
     */
    public void setDebouncePreDown(int debouncePreDown) {
        this.debouncePreDown = debouncePreDown;
    }

    public void setDebouncePostDown(int debouncePostDown) {
        this.debouncePostDown = debouncePostDown;
    }

    public void setDebouncePreUp(int debouncePreUp) {
        this.debouncePreUp = debouncePreUp;
    }

    public void setDebouncePostUp(int debouncePostUp) {
        this.debouncePostUp = debouncePostUp;
    }

    /**
     * Boolean setters replace the flag outright and do not touch the reserved int that follows
     * each flag in the field list.
     */
    public void setErrorCorrectionEnabled(boolean errorCorrectionEnabled) {
        this.errorCorrectionEnabled = errorCorrectionEnabled;
    }

    public void setReserved1(int reserved1) {
        this.reserved1 = reserved1;
    }

    public void setOffsetCorrectionEnabled(boolean offsetCorrectionEnabled) {
        this.offsetCorrectionEnabled = offsetCorrectionEnabled;
    }

    public void setReserved2(int reserved2) {
        this.reserved2 = reserved2;
    }

    public void setTipInverted(boolean tipInverted) {
        this.tipInverted = tipInverted;
    }

    /**
     * Reserved values can be written as well as read, so a caller can set them to anything. This
     * class gives them no meaning beyond storage.
     */
    public void setReserved3(int reserved3) {
        this.reserved3 = reserved3;
    }

    public void setInterruptRate(int interruptRate) {
        this.interruptRate = interruptRate;
    }
}
