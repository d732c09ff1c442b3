// Stand-in for the org.soul framework's Log (not served by any registry): the called members only,
// over java.util.logging.
package org.soul.commons.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void debug(String pattern, Object... args) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(MessageFormat.format(pattern, args));
        }
    }

    /**
     * Takes a message or a Throwable.
     */
    public void error(Object message) {
        if (message instanceof Throwable) {
            logger.log(Level.SEVERE, String.valueOf(message), (Throwable) message);
        } else {
            logger.severe(String.valueOf(message));
        }
    }
}
