/*
 * Shared constants for the sound meter: the decibel range, the graph's range, a legend of loudness
 * examples, a logging switch and graph label layout values.
 */
package com.mivatec.sounddetector.helper;

public class AppPreferences {
    public static final Integer DB_MAX = 140;
    /**
     * Works out to 100, so the graph tops out 40 dB below the meter's maximum.
     */
    public static final Integer DB_MAX_GRAPH = DB_MAX - 40;
    public static final Integer DB_MIN = 10;
    public static final Integer DB_MIN_GRAPH = 0;
    /**
     * Fourteen lines from 140 dB down to 10 dB in steps of 10. SpanDBCategories finds each line by
     * summing these lengths, so their order and text matter.
     */
    public static final String[] categ = new String[]{
            "140 "+"dB"+" - Gun shots, fireworks\n",
            "130 "+"dB"+" - Jackhammers, Ambulance\n",
            "120 "+"dB"+" - Jet planes taking off\n",
            "110 "+"dB"+" - Concerts, Car horns\n",
            "100 "+"dB"+" - Snowmobiles\n",
            "90 "+"dB"+" - Power tools\n",
            "80 "+"dB"+" - Alarm clocks\n",
            "70 "+"dB"+" - Traffic, vacuums\n",
            "60 "+"dB"+" - Normal conversation\n",
            "50 "+"dB"+" - Moderate rainfall\n",
            "40 "+"dB"+" - Quiet library\n",
            "30 "+"dB"+" - Whisper\n",
            "20 "+"dB"+" - Leaves rusting\n",
            "10 "+"dB"+" - Breathing"};

    public static final boolean LOG = true;

    public static int LABEL_GRAPH_SIZE = 26;
    public static int LABEL_GRAPH_MARGIN_LEFT = 30;
    public static int LABEL_GRAPH_MARGIN_BOTTOM = -37;

}
