/*
 * Loads a sleep-stage sequence from an asset file and maps each stage code to a graph level and a
 * colour. Each line is read as "code-duration", and the code is looked up in the stagePair table,
 * whose first element is the code used in the file and whose second is the graph value. For
 * example, code 9 maps to 6 and code 4 to 0; an unknown code is logged and gets 0. A parse or read
 * failure stops loading, and the stages read so far are returned.
 */
package com.draderio.alarmflexcore.model;

import android.content.Context;
import android.graphics.Color;

import com.draderio.alarmflexcore.d.LogDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SleepStage {
    /**
     * Each pair is {file code, graph value}. Codes 5 to 7 have no pair, so both lookups send them
     * to their logging branch.
     */
    public static final int[] stagePair9 = {9, 6};
    public static final int[] stagePair8 = {8, 5};
    public static final int[] stagePair0 = {0, 4};
    public static final int[] stagePair1 = {1, 3};
    public static final int[] stagePair2 = {2, 2};
    public static final int[] stagePair3 = {3, 1};
    public static final int[] stagePair4 = {4, 0};
    public int rawValue;
    public int graphValue;
    public int duration;

    /**
     * Looks up the same codes as the pairs. Codes 9 and 8 get the two yellows; codes 0, 1 and 2
     * all get #e29500; code 3 gets #cc6000; and code 4 gets #923f00. Any other code is logged and
     * returns 0, which as an ARGB colour is fully transparent.
     */
    public static int graphColor(int textFileValue) {
        final int graphColor9 = Color.parseColor("#ffde29");
        final int graphColor8 = Color.parseColor("#fdd806");
        final int graphColor0 = Color.parseColor("#e29500");
        final int graphColor1 = Color.parseColor("#e29500");
        final int graphColor2 = Color.parseColor("#cc6000");
        final int graphColor3 = Color.parseColor("#923f00");

        final int result;
        if (textFileValue == stagePair9[0]) result = graphColor9;
        else if (textFileValue == stagePair8[0]) result = graphColor8;
        else if (textFileValue == stagePair0[0]) result = graphColor1;
        else if (textFileValue == stagePair1[0]) result = graphColor1;
        else if (textFileValue == stagePair2[0]) result = graphColor0;
        else if (textFileValue == stagePair3[0]) result = graphColor2;
        else if (textFileValue == stagePair4[0]) result = graphColor3;
        else {
            LogDispatcher.error("getSleepCycleGraphValue", "Could not get an appropriate graph value for the textFileValue " + textFileValue);
            result = 0;
        }
        return result;
    }

    /**
     * Returns an empty list when the asset cannot be opened.
     */
    public static ArrayList<SleepStage> loadSleepStages(final Context context, final String fileName) {
        final ArrayList<SleepStage> sleepStages = new ArrayList<>();

        BufferedReader reader = null;
        InputStream input = null;
        try {
            input = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "2-30" gives rawValue 2, graphValue 2 and duration 30. A line
                // with no '-' fails at tokens[1], and a blank or non-numeric field fails in
                // parseInt.
                final String[] tokens = line.split("-");
                final int rawValue = Integer.parseInt(tokens[0]);
                final int graphValue;
                // Uses the same code lookup as graphColor but returns the pair's second element as
                // the graph level.
                if (rawValue == (stagePair9[0])) {
                    graphValue = stagePair9[1];
                } else if (rawValue == (stagePair8[0])) {
                    graphValue = stagePair8[1];
                } else if (rawValue == (stagePair0[0])) {
                    graphValue = stagePair0[1];
                } else if (rawValue == (stagePair1[0])) {
                    graphValue = stagePair1[1];
                } else if (rawValue == (stagePair2[0])) {
                    graphValue = stagePair2[1];
                } else if (rawValue == (stagePair3[0])) {
                    graphValue = stagePair3[1];
                } else if (rawValue == (stagePair4[0])) {
                    graphValue = stagePair4[1];
                } else {
                    LogDispatcher.error("getSleepCycleGraphValue", "Could not get an appropriate graph value for the textFileValue " + rawValue);
                    graphValue = 0;
                }
                final int duration = Integer.parseInt(tokens[1]);
                final SleepStage sleepStage = new SleepStage();
                sleepStage.rawValue = rawValue;
                sleepStage.graphValue = graphValue;
                sleepStage.duration = duration;
                sleepStages.add(sleepStage);
            }

        } catch (final Exception e) {
            // Catching Exception also covers NumberFormatException and
            // ArrayIndexOutOfBoundsException from a bad line, so the stages parsed before that
            // line are still returned.
            LogDispatcher.errorThrowable(e, "Could not read sleep stages information");
        } finally {
            // Closing the reader also closes the stream it wraps. The input is closed separately
            // as well, so it is released even when the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    LogDispatcher.errorThrowable(e, "Could not close reader for sleep stages information load");
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (final IOException e) {
                    LogDispatcher.errorThrowable(e, "Could not close input stream for sleep stages information load");
                }
            }
        }
        return sleepStages;
    }
}
