// Stand-in for the org.soul framework's JedisClientProxy (not served by any registry): the called
// members only, over a Jedis pool for one Redis host and port.
package org.soul.commons.cache.jedis.proxy;

import java.util.HashSet;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.util.SafeEncoder;

public class JedisClientProxy {

    private final JedisPool pool;

    public JedisClientProxy(String host, int port) {
        this.pool = new JedisPool(host, port);
    }

    public String setex(byte[] key, int seconds, byte[] value) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.setex(key, seconds, value);
        }
    }

    public String get(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public byte[] get(byte[] key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public Long del(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.del(key);
        }
    }

    public Set<String> keys(byte[] pattern) {
        Set<String> keys = new HashSet<>();
        try (Jedis jedis = pool.getResource()) {
            for (byte[] key : jedis.keys(pattern)) {
                keys.add(SafeEncoder.encode(key));
            }
        }
        return keys;
    }
}
