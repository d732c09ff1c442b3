/*
 * Runnable demonstration of RedisSession against a live Redis server. It binds a user context to
 * the thread and points RedisSession at the given host. It then creates two sessions for the same
 * user, reads the second back, and lists sessions by user type and in total. Last, it deletes that
 * user's sessions and lists again. The context must be bound before doCreate, because
 * RedisSessionTest shows that the session id and key are built from it.
 */
package so.wwb.sportbox.cache;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.soul.commons.cache.jedis.proxy.JedisClientProxy;

import so.wwb.sportbox.context.SportCommonContext;
import so.wwb.sportbox.context.SportContextParam;
import so.wwb.sportbox.session.Session;

/**
 * Example: two sessions of one user kept in Redis, read back, listed and deleted.
 * Arguments: [host] [port], localhost 6379 by default.
 */
public class RedisSessionExample {

    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : "localhost";
        // Integer.parseInt throws NumberFormatException when the port argument is not numeric.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 6379;

        SportContextParam context = new SportContextParam();
        context.setSiteId(7);
        context.setUserType("2");
        context.setUserId(15);
        // Binds site 7, user type "2" and user 15 to this thread; RedisSessionTest expects ids
        // created under it to start with "2,15," and keys to carry site id 7.
        SportCommonContext.set(context);

        RedisSession redisSession = new RedisSession();
        redisSession.setJedisClientProxy(new JedisClientProxy(host, port));
        redisSession.setSessionKeyPreFix("example:session:");
        // 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; RedisSessionTest expects this to become a
        // Redis TTL of at most 1800 seconds.
        redisSession.setTimeOut(30 * 60 * 1000);

        System.out.println("first session: " + redisSession.doCreate(new Session()));
        // The returned id is a String here; per RedisSessionTest, this second create for the same
        // user cuts the first session's TTL to 60 seconds or less.
        String second = (String) redisSession.doCreate(new Session());
        System.out.println("second session: " + second);
        Session read = redisSession.doReadSession(second);
        System.out.println("second session read back: " + (read == null ? null : read.getId()));
        System.out.println("getUserTypeActiveSessions(\"2\"): " + redisSession.getUserTypeActiveSessions("2"));
        System.out.println("getActiveSessions: " + ids(redisSession));
        redisSession.deleteUserSesssion(15);
        System.out.println("getActiveSessions after deleteUserSesssion(15): " + ids(redisSession));
    }

    private static List<Serializable> ids(RedisSession redisSession) {
        return redisSession.getActiveSessions().stream().map(Session::getId).collect(Collectors.toList());
    }
}
