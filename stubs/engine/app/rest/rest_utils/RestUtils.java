/*
 * Stand-in for the maker's SDK request helpers (not served).
 */
package engine.app.rest.rest_utils;

import java.util.UUID;

public class RestUtils {

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }
}
