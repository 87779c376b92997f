package com.mileno.B2BLib.ebook0027.readium.frame;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by their integer "PlayOrder". Equal values put lhs first. When either value is
 * missing or not an integer, lhs sorts after rhs.
 */
class PlayOrderComparator implements Comparator<HashMap<String, Object>> {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
        int sign = 1;

        try {
            sign = (Integer.parseInt(lhs.get("PlayOrder").toString()) <= Integer.parseInt(rhs.get("PlayOrder").toString())) ? -1 : 1;
        } catch (Exception e) {
            // Player order information is not existing.
        }
        return sign;
    }
}
