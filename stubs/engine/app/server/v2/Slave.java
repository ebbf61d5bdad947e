/*
 * Stand-in for the maker's SDK server flags (not served). Billing is not here: nobody has bought,
 * and nothing outside the tests can change that.
 */
package engine.app.server.v2;

import android.content.Context;

public class Slave {
    /** Server flag: "1" sends update notifications to the update list. */
    public static String ETC_4 = "1";

    static boolean purchased = false;

    public static boolean hasPurchased(Context context) {
        return purchased;
    }
}
