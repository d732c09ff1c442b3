/*
 * Stores sessions and other values in Redis through a JedisClientProxy as text strings with a
 * leading marker. Lists and arrays are stored as Java-serialized Base64 after SERIALIZABLE_FLAG,
 * and everything else as JSON after JSON_FLAG, so readers know which decoding to apply. Keys come
 * from genPrefix, which joins sessionKeyPreFix to a prefix derived from the current thread's
 * CommonContext, so the same id maps to different keys under different contexts. Ids made by
 * doCreate have the form userType,userId,uuid, and the lookup methods find a user's sessions with
 * glob patterns on that form. Every write goes through saveSession and setex, so each entry
 * carries an expiry.
 */
package so.wwb.sportbox.cache;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.soul.commons.cache.CacheKey;
import org.soul.commons.cache.jedis.proxy.JedisClientProxy;
import org.soul.commons.data.json.JsonTool;
import org.soul.commons.init.context.CommonContext;
import org.soul.commons.init.context.ContextParam;
import org.soul.commons.lang.ArrayTool;
import org.soul.commons.lang.SerializationTool;
import org.soul.commons.lang.string.EncodeTool;
import org.soul.commons.log.Log;
import org.soul.commons.log.LogFactory;
import org.soul.model.log.audit.enums.OpMode;
import org.soul.model.session.RedisSessionPrefix;

import redis.clients.util.SafeEncoder;

import so.wwb.sportbox.session.Session;

/**
 * redis操作工具类
 */
public class RedisSession {

    //可序列化标识
    static String SERIALIZABLE_FLAG = "Serializable_";

    //可转换成json标识
    static String JSON_FLAG = "JSON_";
    private static final Log LOG = LogFactory.getLog(RedisSession.class);
    /**
     * 超时时间,单位毫秒
     */
    private Integer timeOut;

    /**
     * 存入cache的前缀
     */

    private Set<RedisSessionPrefix> sessionPrefixes = new HashSet<>();

    private JedisClientProxy jedisClientProxy;

    /**
     * sessionKey前缀
     */
    private String sessionKeyPreFix;

    /**
     * Milliseconds. saveSession divides this value by 1000 to get the Redis expiry in seconds, so
     * 1800000 becomes 1800 and any value below 1000 becomes 0. It must be set before the first
     * write, because it is unboxed there.
     */
    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public JedisClientProxy getJedisClientProxy() {
        return jedisClientProxy;
    }

    public void setJedisClientProxy(JedisClientProxy jedisClientProxy) {
        this.jedisClientProxy = jedisClientProxy;
    }

    public String getSessionKeyPreFix() {
        return sessionKeyPreFix;
    }

    public void setSessionKeyPreFix(String sessionKeyPreFix) {
        this.sessionKeyPreFix = sessionKeyPreFix;
    }

    /**
     * 更新session
     *
     * @param session
     */
    public void update(Session session) {
        // Without a session or id nothing is written and only an error is logged. The id is cast
        // to String when the key is built, so ids must be Strings.
        if (session != null && session.getId() != null) {
            String key = getByteKey(session.getId());
            saveSession(key, session);
        } else {
            LOG.error("factory or factory id is null");
        }
    }

    /**
     * 更新任意数据到Redis
     *
     * @param key
     * @param obj
     */
    public void update(String key, Serializable obj) {
        // The key is prefixed exactly as a session id would be, so get(key) called under the same
        // context reads back the same entry.
        if (key != null && obj != null) {
            key = getByteKey(key);
            saveSession(key, obj);
        } else {
            LOG.error("key 或 系列化对象为空");
        }
    }

    /**
     * 保存session数据到缓存
     *
     * @param key
     * @param value
     */
    private void saveSession(String key, Serializable value) {
        saveSession(key, value, getTimeOut());
    }

    /**
     * Null becomes the empty string. Lists and arrays take the Java serialization path and so must
     * implement Serializable. For anything else fastjson is tried first, and JsonTool is used only
     * if fastjson throws.
     */
    public static String serialize(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof List || value.getClass().isArray()) {
            byte[] b = SerializationTool.serialize((Serializable) value);
            return SERIALIZABLE_FLAG + EncodeTool.encodeBase64(b);
        } else {
            String res = null;
            try {
                res = JSON.toJSONString(value);
            } catch (Exception e) {
                res = JsonTool.toJson(value);
            }
            return JSON_FLAG + res;
        }
    }

    /**
     * 保存数据到缓存
     *
     * @param key
     * @param value
     * @param timeOut 单位毫秒
     */
    private void saveSession(String key, Serializable value, Integer timeOut) {
        String values = serialize(value);
        // The key is used exactly as given, with no genPrefix added. timeOut / 1000 is integer
        // division, so 60000 gives a 60-second expiry. The value is stored as the platform-default
        // bytes of the marked string.
        this.getJedisClientProxy().setex(SafeEncoder.encode(key), timeOut / 1000, values.getBytes());
    }

    /**
     * 从redis获取系列化对象
     *
     * @param key
     * @return
     */
    public Serializable get(String key) {
        key = getByteKey(key);
        // The lookup key is built with genPrefix, as in update(String, Serializable). The result
        // comes straight from the proxy's get(String) overload, not from the marker-aware decoding
        // that getSessionByKey uses.
        return getJedisClientProxy().get(key);
    }

    /**
     * 删除session
     */
    public void delete(Session session) {
        if (session != null && session.getId() != null) {
            // The key is built from the current context's prefix, so the delete only reaches the
            // entry if it runs under the same context the session was saved in.
            getJedisClientProxy().del(getStringKey(session.getId()));
        } else {
            LOG.error("factory or factory id is null");
        }
    }

    /**
     * 删除登入人所有的session访问缓存
     *
     * @param userId
     */
    public void deleteUserSesssion(Integer userId) {
        if (userId == null) {
            LOG.error("UserId is null");
        } else {
            // The pattern *,userId, matches this user under any user type. Each matching key is
            // deleted with its own call.
            Set<String> keys = getUserActiveSessions(userId);
            if (keys != null && keys.size() > 0) {
                for (String key : keys) {
                    getJedisClientProxy().del(key);
                }
            }
        }
    }

    /**
     * 将session顶号至60s后过期
     *
     * @param key
     */
    public void kickOutSession(String key, OpMode opMode, String opSource) {
        // key is a full Redis key, such as one returned by getActiveSessionKeys, and it is
        // rewritten as it is. A missing or undecodable entry is left untouched. The stored session
        // is not changed; only its expiry is reset to 60000 ms, which is 60 seconds. opMode must
        // not be null, because its code is logged.
        ContextParam contextParam = CommonContext.get();
        Session session = getSessionByKey(key);
        if(session!=null){
            contextParam.getOperator();
            saveSession(key, session,60000);
            LOG.debug("踢出用户会话:{0},提出类型:{1},解绑来源:{2}", key, opMode.getCode(), opSource);
        }
    }

    /**
     * 按session当前id重新保存session并删除旧的缓存key
     *
     * @param session
     * @param sessionId
     */
    protected void assignSessionId(Session session, Serializable sessionId) {
        // The new key is written before the old one is deleted, so between the two calls at least
        // one of them exists. old is also cast to String by getStringKey.
        Serializable old = session.getId();
        session.setId(sessionId);
        String key = getByteKey(session.getId());
        saveSession(key, session);
        getJedisClientProxy().del(getStringKey(old));
    }

    /**
     * 根据key和pattern来查询返回byte[]的可用Session集合
     *
     * @return
     */
    public Collection<Session> getActiveSessions() {
        // The pattern uses only sessionKeyPreFix and not genPrefix, so sessions under every
        // context that shares that prefix are collected. Duplicates collapse according to
        // Session's equality.
        Set<Session> sessions = new HashSet<Session>();
        this.addToSessions(sessions, SafeEncoder.encode(this.getSessionKeyPreFix() + "*"));
        return sessions;
    }

    public List<String> getUserTypeActiveSessions(String userType) {
        List<String> sessions = new ArrayList<>();
        // Each matching key is reduced by dropping the genPrefix() text and the one character
        // after it. Only remainders that split into exactly three comma parts are kept, for
        // example agent,42,<uuid> as built by doCreate. String.split drops trailing empty parts,
        // so a remainder that ends in a comma has fewer than three parts.
        Set<String> keys = getActiveSessionKeys(userType + ",");
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                String keyStr = key.substring(genPrefix().length() + 1);
                String[] str=keyStr.split(",");
                if(str.length==3){
                    sessions.add(keyStr);
                }
            }
        }
        return sessions;
    }

    /**
     * 查询对应用户当前可用账号会话
     *
     * @param userType
     * @return
     */
    public Set<String> getUserActiveSessions(String userType, Integer userId) {
        // The trailing comma keeps userId 4 from matching userId 42. The resulting glob agent,4,*
        // does not match agent,42,...
        return getActiveSessionKeys(userType + "," + userId + ",");
    }

    /**
     * 查询对应用户当前可用账号会话
     *
     * @param userId
     * @return
     */
    public Set<String> getUserActiveSessions(Integer userId) {
        return getActiveSessionKeys("*," + userId + ",");
    }

    /**
     * @param pattern
     * @return
     */
    private Set<String> getActiveSessionKeys(String pattern) {
        // The caller's pattern is extended with * and placed after genPrefix through CacheKey. The
        // results are full keys, ready to pass to getSessionByKey or del.
        return getJedisClientProxy().keys(SafeEncoder.encode(CacheKey.getCacheKey(genPrefix(), pattern + "*")));
    }

    /**
     * 添加至活动session集合
     *
     * @param sessions
     * @param pattern
     */
    private void addToSessions(Set<Session> sessions, byte[] pattern) {

        // Each matching key is fetched with its own GET call, and each value is decoded according
        // to its leading marker.
        Set<String> keys = getJedisClientProxy().keys(pattern);
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                byte[] b = getJedisClientProxy().get(SafeEncoder.encode(key));
                String v = b == null ? "" : new String(b);
                Session s = null;
                // replaceFirst takes a regex, which works here because both flags are only letters
                // and underscores. Values with neither flag, keys that expired after the scan, and
                // JSON that fails to parse, are skipped.
                if (v.startsWith(SERIALIZABLE_FLAG)) {
                    v = v.replaceFirst(SERIALIZABLE_FLAG, "");
                    // A value stored after SERIALIZABLE_FLAG is cast straight to Session.
                    s = (Session) SerializationTool.deserialize(EncodeTool.decodeBase64(v));
                } else if (v.startsWith(JSON_FLAG)) {
                    v = v.replaceFirst(JSON_FLAG, "");
                    LOG.debug("v:{0}",v);
                    try {
                        s = JsonTool.fromJson(v, Session.class);
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                }
                if (s != null) {
                    sessions.add(s);
                }
            }
        }
    }

    /**
     * 创建session
     *
     * @param session
     * @return
     */
    protected Serializable doCreate(Session session) {
        // A signed-in context gives an id of the form userType,userId,uuid, for example
        // agent,42,<uuid>. In that case getUserType must be non-null, because it is turned into a
        // string.
        Serializable sessionId = UUID.randomUUID().toString();
        ContextParam contextParam = CommonContext.get();
        if (contextParam != null && contextParam.getUserId() != null) {
            String userPreFix = MessageFormat.format("{0},{1},", contextParam.getUserType().toString(), contextParam.getUserId().toString());
            sessionId = MessageFormat.format("{0}{1}", userPreFix, sessionId);
            // Every existing key for the same user type and id has its expiry cut to 60 seconds,
            // so each user keeps a single long-lived session per type. The endsWith check skips
            // only a key that already ends with the new id.
            Set<String> keys = getActiveSessionKeys(userPreFix);
            for (String key : keys) {
                if (!key.endsWith(sessionId.toString())) {
                    kickOutSession(key, OpMode.AUTO, "创建新的会话");
                }
            }
        } else {
            // An anonymous session gets a 300000 ms timeout on the Session object itself. The
            // Redis expiry written below still comes from this class's timeOut.
            session.setTimeOut(300000L);
        }
        // assignSessionId stores the session under the new id and removes the key for whatever id
        // it held before. The next lines then write it once more under the same key.
        assignSessionId(session, sessionId);
        String key = getByteKey(session.getId());
        saveSession(key, session);
        LOG.debug("创建session:{0}", key);
        // The id returned is the bare id, without the genPrefix part of the key.
        return sessionId;
    }

    /**
     * 通过sessionKey获取session
     *
     * @param fullKey
     * @return
     */
    public Session getSessionByKey(String fullKey) {
        Session session = null;
        // A value saved as JSON_FLAG + JSON is read back as addToSessions reads it; other bytes go
        // through plain Java deserialization. Anything that is not a Session yields null.
        byte[] arr = getJedisClientProxy().get(SafeEncoder.encode(fullKey));
        // A missing key or an empty value yields null. The key is used as given, with no prefix
        // added.
        if (ArrayTool.isNotEmpty(arr)) {
            String v = new String(arr);
            Object o = null;
            if (v.startsWith(JSON_FLAG)) {
                try {
                    o = JsonTool.fromJson(v.replaceFirst(JSON_FLAG, ""), Session.class);
                } catch (Exception e) {
                    LOG.error(e);
                }
            } else {
                o = SerializationTool.deserialize(arr);
            }
            if (o != null && o instanceof Session) {
                session = (Session) o;
            }
        }
        return session;
    }

    /**
     * 读取session
     *
     * @param sessionId
     * @return
     */
    protected Session doReadSession(Serializable sessionId) {

        // A null id is logged and returns null before any key is built. Any other id is prefixed
        // for the current context.
        if (sessionId == null) {
            LOG.error("sessionId id is null:" + sessionId);
            return null;
        }
        return getSessionByKey(getByteKey(sessionId));
    }

    /**
     * 根据请求参数信息生成唯一session key前缀
     *
     * @return
     */
    public String genPrefix() {
        // The prefix depends on the thread's CommonContext at the moment of the call. Each call
        // also adds its prefix object to sessionPrefixes.
        ContextParam contextParam = CommonContext.get();
        RedisSessionPrefix redisSessionPrefix = new RedisSessionPrefix(contextParam);
        sessionPrefixes.add(redisSessionPrefix);
        return this.getSessionKeyPreFix() + redisSessionPrefix.getPrefix();
    }

    private String getByteKey(Serializable sessionId) {
        // getByteKey and getStringKey build identical keys. Both cast the id to String, so an id
        // that is not a String throws ClassCastException.
        return CacheKey.getCacheKey(genPrefix(), (String) sessionId);
    }

    private String getStringKey(Serializable sessionId) {
        return CacheKey.getCacheKey(genPrefix(), (String) sessionId);
    }
}
