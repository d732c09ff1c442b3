/*
 * Integration tests that run RedisSession against a real redis-server process, started once per
 * class on a free loopback port with persistence turned off. Before each test, the database is
 * emptied and a fresh RedisSession is built with key prefix "test:" and a 1,800,000 ms timeout.
 * The thread context is reset to site 7, user type "2", user 15, and tests switch it midway to act
 * as other sites or users. Assertions read Redis directly through a separate Jedis connection to
 * check key names and TTLs.
 */
package so.wwb.sportbox.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.soul.commons.cache.jedis.proxy.JedisClientProxy;
import org.soul.commons.lang.SerializationTool;
import org.soul.commons.lang.string.EncodeTool;
import org.soul.model.log.audit.enums.OpMode;

import redis.clients.jedis.Jedis;
import so.wwb.sportbox.context.SportCommonContext;
import so.wwb.sportbox.context.SportContextParam;
import so.wwb.sportbox.session.Session;

/**
 * Runs RedisSession against a redis-server that it starts on a free loopback port.
 */
public class RedisSessionTest {

    /**
     * Regex for a lowercase hyphenated UUID, used to match the random part of created session ids.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
    private static Process server;
    private static Jedis redis;
    private RedisSession redisSession;

    @BeforeClass
    public static void startRedis() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed again so redis-server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Empty --save and --appendonly no stop the server writing data files; its merged output
        // is discarded so an unread pipe cannot block it.
        server = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        redis = new Jedis("127.0.0.1", port);
        // Pings up to 51 times, 100 ms apart (about 5 seconds), until the server accepts
        // connections; the 51st failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                redis.ping();
                break;
            } catch (Exception e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopRedis() {
        redis.close();
        server.destroy();
    }

    @Before
    public void setUp() {
        // Empties Redis so each test sees only its own keys; the key listings would otherwise pick
        // up earlier tests' sessions.
        redis.flushAll();
        redisSession = new RedisSession();
        // Takes the port of the started server from the test's own Jedis client.
        redisSession.setJedisClientProxy(new JedisClientProxy("127.0.0.1", redis.getClient().getPort()));
        redisSession.setSessionKeyPreFix("test:");
        redisSession.setTimeOut(1800000);
        context(7, "2", 15);
    }

    /**
     * Replaces the thread's context; null user type and user id describe a visitor with no user.
     */
    private static void context(Integer siteId, String userType, Integer userId) {
        SportContextParam param = new SportContextParam();
        param.setSiteId(siteId);
        param.setUserType(userType);
        param.setUserId(userId);
        SportCommonContext.set(param);
    }

    private static Session session(String id) {
        Session session = new Session();
        session.setId(id);
        return session;
    }

    private Set<Serializable> activeIds() {
        return redisSession.getActiveSessions().stream().map(Session::getId).collect(Collectors.toSet());
    }

    @Test
    public void updateStoresUnderTheContextKeyWithTheTimeOutInSeconds() {
        // The expected key is prefix, site id and session id: "test:" + "7" + ":abc". The
        // 1,800,000 ms timeout must arrive as a TTL of 1800 seconds, allowing up to 10 seconds of
        // lag.
        redisSession.update(session("abc"));
        long ttl = redis.ttl("test:7:abc");
        assertTrue("ttl " + ttl, ttl > 1790 && ttl <= 1800);

        // Under site 8 the same id goes to a second key, and the site 7 key stays.
        context(8, null, null);
        redisSession.update(session("abc"));
        assertTrue(redis.exists("test:8:abc"));
        assertTrue(redis.exists("test:7:abc"));
    }

    @Test
    public void updateThenGetGivesTheFlaggedText() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        redisSession.update("list", list);
        // A Serializable value must come back as "Serializable_" followed by Base64 of its Java
        // serialization; substring(13) strips the 13-character flag before decoding.
        String stored = (String) redisSession.get("list");
        assertTrue(stored.startsWith("Serializable_"));
        assertEquals(list, SerializationTool.deserialize(EncodeTool.decodeBase64(stored.substring(13))));

        // A Session value must come back as "JSON_" followed by JSON holding only its id, and a
        // null value must serialize to empty text.
        redisSession.update("bean", session("abc"));
        assertEquals("JSON_{\"id\":\"abc\"}", redisSession.get("bean"));
        assertEquals("", RedisSession.serialize(null));
    }

    @Test
    public void doCreateReadsBackAndKicksOutTheUsersOtherSessions() {
        String first = (String) redisSession.doCreate(new Session());
        // A user's session id must be user type, user id and a UUID joined by commas, for example
        // "2,15,<uuid>", and it must read back with that id.
        assertTrue(first, first.matches("2,15," + UUID));
        assertEquals(first, redisSession.doReadSession(first).getId());

        // A second create for the same user must cut the first session's TTL to 60 seconds or
        // less, while the new session keeps the long timeout.
        String second = (String) redisSession.doCreate(new Session());
        assertTrue(redis.ttl("test:7:" + first) <= 60);
        assertTrue(redis.ttl("test:7:" + second) > 60);
    }

    @Test
    public void doCreateWithoutUserGivesABareIdAndFiveMinutes() {
        // With no user type or id, the id must be a bare UUID, and the passed Session must be
        // given 300,000 ms (5 minutes), which also reads back from Redis.
        context(7, null, null);
        Session session = new Session();
        String id = (String) redisSession.doCreate(session);
        assertTrue(id, id.matches(UUID));
        assertEquals(Long.valueOf(300000L), session.getTimeOut());
        assertEquals(Long.valueOf(300000L), redisSession.doReadSession(id).getTimeOut());
    }

    @Test
    public void aKeyWithoutASessionReadsAsNullAndIsNotKickedOut() {
        assertNull(redisSession.doReadSession(null));
        redisSession.update("note", "text");
        redisSession.update("list", new ArrayList<>(Arrays.asList("a")));
        // Keys that hold plain text or a non-Session object must read as null, not throw.
        assertNull(redisSession.doReadSession("note"));
        assertNull(redisSession.doReadSession("list"));

        // kickOutSession takes the full Redis key; on a key with no session, it must leave the TTL
        // above 60 seconds.
        redisSession.kickOutSession("test:7:note", OpMode.AUTO, "test");
        assertTrue(redis.ttl("test:7:note") > 60);
    }

    @Test
    public void deleteRemovesTheSession() {
        redisSession.update(session("abc"));
        // delete needs only a Session carrying the same id, under the same site context.
        redisSession.delete(session("abc"));
        assertFalse(redis.exists("test:7:abc"));
    }

    @Test
    public void getActiveSessionsSkipsWhatIsNoSession() {
        redisSession.update(session("a"));
        redisSession.update(session("b"));
        // The "note" text must not show up among the active sessions; only a and b may.
        redisSession.update("note", "text");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), activeIds());
    }

    @Test
    public void userSessionsAreListedByTypeAndUser() {
        String mine = (String) redisSession.doCreate(new Session());
        // "2,only" is written directly, not created, so it has no user id part; the type listing
        // must skip it.
        redisSession.update(session("2,only"));
        context(7, "3", 16);
        redisSession.doCreate(new Session());

        // The type listing returns bare session ids, while the user listing returns full Redis
        // keys.
        assertEquals(Arrays.asList(mine), redisSession.getUserTypeActiveSessions("2"));
        assertEquals(new HashSet<>(Arrays.asList("test:7:" + mine)), redisSession.getUserActiveSessions("2", 15));
    }

    @Test
    public void deleteUserSesssionRemovesOnlyThatUsersSessions() {
        // Creates sessions for (type 2, user 15), (type 3, user 15) and (type 2, user 115).
        redisSession.doCreate(new Session());
        context(7, "3", 15);
        redisSession.doCreate(new Session());
        context(7, "2", 115);
        String other = (String) redisSession.doCreate(new Session());

        // A null user id must delete nothing. User 15 must lose both sessions across types, while
        // user 115, whose id merely contains 15, keeps its own.
        redisSession.deleteUserSesssion(null);
        assertEquals(3, activeIds().size());
        redisSession.deleteUserSesssion(15);
        assertEquals(new HashSet<>(Arrays.asList(other)), activeIds());
    }
}
