// Stand-in for the org.soul framework's ArrayTool (not served by any registry): the called member only.
package org.soul.commons.lang;

public class ArrayTool {

    public static boolean isNotEmpty(byte[] array) {
        return array != null && array.length > 0;
    }
}
