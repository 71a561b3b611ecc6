package com.garrafen.proscript.input;

/**
 * A class holding a set of ADC channel values.
 */
public final class ADCChannelValues {

    /**
     * The ADC channel number to which the following values corresponds.
     */
    private final int channelNumber;

    /**
     * The first sample value.
     */
    private final int sample1;

    /**
     * The second sample value.
     */
    private final int sample2;

    /**
     * The third sample value.
     */
    private final int sample3;

    /**
     * The fourth sample value.
     */
    private final int sample4;

    /**
     * Private, and nothing in this class creates an instance. The channel number and the four
     * samples are fixed once set, and none of them is range-checked.
     */
    private ADCChannelValues(int channelNumber, int sample1, int sample2, int sample3, int sample4) {
        this.channelNumber = channelNumber;
        this.sample1 = sample1;
        this.sample2 = sample2;
        this.sample3 = sample3;
        this.sample4 = sample4;
    }

    @Override
    public String toString() {

        // Each field gets its own line with a padded label so the colons line up, and every line
        // ends with a newline, including the last.
        StringBuilder sb = new StringBuilder();

        sb.append("ADCChannelValues:\n");
        sb.append(" channelNumber: ").append(this.channelNumber).append("\n");
        sb.append("       sample1: ").append(this.sample1).append("\n");
        sb.append("       sample2: ").append(this.sample2).append("\n");
        sb.append("       sample3: ").append(this.sample3).append("\n");
        sb.append("       sample4: ").append(this.sample4).append("\n");

        return sb.toString();
    }

    /**
     * Returns the ADC channel number to which the values corresponds.
     *
     * @return the ADC channel number to which the values corresponds.
     */
    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * Returns the first value sampled from the ADC channel.
     *
     * @return the first ADC sample from the channel.
     */
    public int getSample1() {
        return sample1;
    }

    /**
     * Returns the second value sampled from the ADC channel.
     *
     * @return the second ADC sample from the channel.
     */
    public int getSample2() {
        return sample2;
    }

    /**
     * Returns the third value sampled from the ADC channel.
     *
     * @return the third ADC sample from the channel.
     */
    public int getSample3() {
        return sample3;
    }

    /**
     * Returns the fourth value sampled from the ADC channel.
     *
     * @return the fourth ADC sample from the channel.
     */
    public int getSample4() {
        return sample4;
    }
}
