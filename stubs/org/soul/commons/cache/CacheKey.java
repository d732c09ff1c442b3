// Stand-in for the org.soul framework's CacheKey (not served by any registry): the called member only.
package org.soul.commons.cache;

public class CacheKey {

    /**
     * Joins the parts of a cache key with ":".
     */
    public static String getCacheKey(String... parts) {
        return String.join(":", parts);
    }
}
