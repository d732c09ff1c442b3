// Stand-in for the org.soul framework's EncodeTool (not served by any registry): the called members only.
package org.soul.commons.lang.string;

import java.util.Base64;

public class EncodeTool {

    public static String encodeBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getDecoder().decode(text);
    }
}
