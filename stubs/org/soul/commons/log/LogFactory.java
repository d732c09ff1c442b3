// Stand-in for the org.soul framework's LogFactory (not served by any registry): the called member only.
package org.soul.commons.log;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
