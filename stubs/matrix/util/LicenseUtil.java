/*
 * Stand-in for the PLM platform's licence server, which can't be had here. It always refuses:
 * no product licence is ever granted.
 */
package matrix.util;

import java.util.Arrays;

import matrix.db.Context;

public final class LicenseUtil {

    private LicenseUtil() {
    }

    /**
     * Answers "true" for each product whose licence is granted to the user, else "false".
     */
    public static String[] validateProducts(Context context, String[] products) {
        String[] granted = new String[products.length];
        Arrays.fill(granted, "false");
        return granted;
    }
}
