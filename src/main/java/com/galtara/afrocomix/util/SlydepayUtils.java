/*
 * Maps a phone number to a Slydepay mobile-money option by its network prefix, and looks options
 * up in a fixed list whose entry 0 is a placeholder prompt.
 */
package com.galtara.afrocomix.util;

import java.util.Arrays;
import java.util.List;

public class SlydepayUtils {

    public static final String VISA_OPTION = "ZENITH_VISA";

    private static final String[] SLYDE_PAY_OPTIONS = {
            "Select Pay Option",
            "MTN_MONEY",
            "AIRTEL_MONEY",
            "VODAFONE_CASH",
            "TIGO_CASH"};

    /**
     * Uses the last nine characters, or all when fewer, without removing non-digits. "0241234567"
     * gives "241234567", which starts with "24", so the result is MTN_MONEY. A number with no
     * matching prefix gives null.
     */
    public static String getPayOption(String msisdn) {
        // transform MSISDN to last 9 digits
        StringBuilder sb = new StringBuilder(msisdn);
        String lastNineDigits = sb.reverse().substring(0, Math.min(9, msisdn.length()));
        sb = new StringBuilder(lastNineDigits);
        String modMsisdn = sb.reverse().toString();
        // pick the option by network prefix
        if (modMsisdn.startsWith("24") || modMsisdn.startsWith("54") || modMsisdn.startsWith("55")) {
            return "MTN_MONEY";
        } else if (modMsisdn.startsWith("26") || modMsisdn.startsWith("56")) {
            return "AIRTEL_MONEY";
        } else if (modMsisdn.startsWith("20") || modMsisdn.startsWith("50")) {
            return "VODAFONE_CASH";
        } else if (modMsisdn.startsWith("27") || modMsisdn.startsWith("57")) {
            return "TIGO_CASH";
        }
        return null;
    }

    public static String[] getPayOptions() {
        return SLYDE_PAY_OPTIONS;
    }

    /**
     * Returns the option's position in the list, or 0, the placeholder, for an unknown or null
     * option.
     */
    public static int getPayOptionIndex(String payOption) {
        List<String> payOptions = Arrays.asList(SLYDE_PAY_OPTIONS);
        if (payOptions.contains(payOption)) {
            return payOptions.indexOf(payOption);
        }
        return 0;
    }
}
