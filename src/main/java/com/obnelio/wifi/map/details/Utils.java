/*
 * Static helpers shared by the list and detail screens. isValid treats null, empty and the text
 * "null" (any case) as absent. formatSpeed turns a speed into a value string plus unit, dividing
 * by 1024 per unit step and taking the decimals from getDecimalPattern.
 */
package com.obnelio.wifi.map.details;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class Utils {
    public static boolean isValid(String content){
        return content!=null&&!TextUtils.isEmpty(content)&&!content.equalsIgnoreCase("null");
    }

    public static String[] formatSpeed(double speed) {

        String[] speedDesc = {"N/A", ""};
        // Zero or negative speeds keep the default {"N/A", ""}.
        if(!(speed <= 0)) {
            String[] result = new String[2];
            if(speed < 1024) {//KB/S
                result[0] = new DecimalFormat(getDecimalPattern(speed)).format(speed);
                result[1] = "KB/S";
            } else if(speed < 1024 * 1024) {//MB/S
                result[0] = new DecimalFormat(getDecimalPattern(speed/1024)).format(speed/1024);
                result[1] = "MB/S";
            } else {//GB/S
                result[0] = new DecimalFormat(getDecimalPattern(speed/1024/1024)).format(speed/1024/1024);
                result[1] = "GB/S";
            }
            speedDesc = result;
        }
        return speedDesc;
    }

    /**
     * Fewer decimals as the value grows: 5 gives "5.00", 45.67 gives "45.7" and 512 gives "512".
     */
    public static String getDecimalPattern(double value) {
        String pattern;
        if (value < 10)
            pattern = "0.00";
        else if (value < 100)
            pattern = "##.0";
        else
            pattern = "###";
        return pattern;

    }
}
