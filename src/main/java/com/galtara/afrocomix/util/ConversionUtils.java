package com.galtara.afrocomix.util;

public class ConversionUtils {

    public static String makeKenyanMSISDNFormat(String msisdn) {
        // extract last nine digits (all, when fewer) then prefix as 254XXXXXXXXX
        String cleaned = msisdn.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder(cleaned);
        cleaned = sb.reverse().substring(0, Math.min(9, cleaned.length()));
        sb = new StringBuilder(cleaned);
        return "254" + sb.reverse().toString();
    }

    public static String makeGhanaMSISDNFormat(String msisdn) {
        // extract last nine digits (all, when fewer) then prefix as +233XXXXXXXXX
        String cleaned = msisdn.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder(cleaned);
        cleaned = sb.reverse().substring(0, Math.min(9, cleaned.length()));
        sb = new StringBuilder(cleaned);
        return "+233" + sb.reverse().toString();
    }

}
