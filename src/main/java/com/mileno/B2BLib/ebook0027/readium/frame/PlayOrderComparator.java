package com.mileno.B2BLib.ebook0027.readium.frame;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by their integer "PlayOrder". Equal values compare as equal. Maps whose value is
 * missing or not an integer sort after those that have one, and compare equal to each other.
 */
class PlayOrderComparator implements Comparator<HashMap<String, Object>> {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
        int sign = 1;

        try {
            sign = Integer.compare(Integer.parseInt(lhs.get("PlayOrder").toString()), Integer.parseInt(rhs.get("PlayOrder").toString()));
        } catch (Exception e) {
            // Player order information is not existing.
            sign = Boolean.compare(hasPlayOrder(rhs), hasPlayOrder(lhs));
        }
        return sign;
    }

    private static boolean hasPlayOrder(HashMap<String, Object> map) {
        try {
            Integer.parseInt(map.get("PlayOrder").toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
