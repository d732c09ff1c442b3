// Stand-in for the org.soul framework's RedisSessionPrefix (not served by any registry): the called
// members only. The per-context part of a session key is the context's site id.
package org.soul.model.session;

import java.util.Objects;

import org.soul.commons.init.context.ContextParam;

public class RedisSessionPrefix {

    private final String prefix;

    public RedisSessionPrefix(ContextParam contextParam) {
        this.prefix = String.valueOf(contextParam == null ? null : contextParam.getSiteId());
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RedisSessionPrefix && prefix.equals(((RedisSessionPrefix) o).prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(prefix);
    }
}
