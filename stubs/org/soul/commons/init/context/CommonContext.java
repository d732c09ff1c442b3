// Stand-in for the org.soul framework's CommonContext (not served by any registry): the called
// members only, one ContextParam per thread.
package org.soul.commons.init.context;

public class CommonContext {

    private static final ThreadLocal<ContextParam> CONTEXT = new ThreadLocal<>();

    public static ContextParam get() {
        return CONTEXT.get();
    }

    public static void set(ContextParam contextParam) {
        CONTEXT.set(contextParam);
    }
}
