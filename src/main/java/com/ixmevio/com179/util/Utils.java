/*
 * Static helpers for formatting the current time, estimating calories and fat from steps, building
 * image URLs and reading JSON strings.
 */
package com.ixmevio.com179.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {

    public Utils() {
    }

    public static String getCurrentTime(String format) {

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentTime() {
        // The default pattern has two spaces between the date and the time.
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    /**
     * Multiplies steps, step length and weight by 6.53e-6, with a step length of 0 replaced by 70;
     * 10000 steps, 70 and 60 give 274.26.
     */
    public static double getCalorie(long stepCount, int stepLength, int weight) {
        if (stepLength == 0) {
            stepLength = 70;
        }
        return stepCount * stepLength * weight * 6.53 * 1e-6;
    }

    public static double getFat(double calorie) {
        return calorie / 9;
    }

    public static String getImagePath(String s) {

        if (StringUtils.isEmpty(s)) {
            s = "";
        } else if (!s.startsWith("http")) {
            s = "http://www.service.example/file" + s;

        }
        return s;
    }

    public static String str(JSONObject jo, String key) {
        // isNull is true for a missing key and for JSON null, and both return "".
        return jo.isNull(key) ? "" : jo.optString(key);
    }

    public static void main(String[] args) {

    }

}
