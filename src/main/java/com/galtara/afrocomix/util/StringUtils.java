package com.galtara.afrocomix.util;

public class StringUtils {

    public static String capitalizeWords(String words) {
        // split by space and capitalize each, joining
        String[] aWords = words.split(" ");
        StringBuilder strBuilder = new StringBuilder();
        for (String word : aWords) {
            // an empty word comes from a leading, doubled or lone space
            if (word.isEmpty()) {
                continue;
            }
            word = word.toLowerCase();
            String capStr = word.substring(0, 1).toUpperCase() + word.substring(1);
            strBuilder.append(capStr + " ");
        }
        return strBuilder.toString().trim();
    }

}
