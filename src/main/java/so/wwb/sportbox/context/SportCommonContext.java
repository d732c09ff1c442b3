/*
 * Holds request state for the current thread. The context parameter is delegated to CommonContext,
 * while a UserSession and a SysUserExtend live in InheritableThreadLocals on one static instance,
 * so threads started after a set inherit those values. get never returns null. When no context is
 * set, or the context is of another ContextParam type, it returns a fresh SportContextParam that
 * is not stored, so changes made to it are lost.
 */
package so.wwb.sportbox.context;

import org.soul.commons.init.context.CommonContext;
import org.soul.commons.init.context.ContextParam;
import org.soul.commons.log.Log;
import org.soul.commons.log.LogFactory;

import so.wwb.sportbox.model.manager.user.po.SysUserExtend;

/**
 * 比分user绑定定义CommonContext
 *
 */
public class SportCommonContext {

    private static Log LOG = LogFactory.getLog(SportCommonContext.class);
    public static final String SESSION_KEY = "SESSION_KEY";

    private ThreadLocal<UserSession> sessions = new InheritableThreadLocal<UserSession>();
    private ThreadLocal<SysUserExtend> user = new InheritableThreadLocal<SysUserExtend>();

    private volatile static SportCommonContext self = new SportCommonContext();

    public static void set(SportContextParam contextParam) {
        CommonContext.set(contextParam);
    }

    public static SportContextParam get() {
        Object obj = CommonContext.get();
        if (obj == null) {
            return new SportContextParam();
        } else if (obj instanceof SportContextParam) {
            return (SportContextParam) obj;
        } else {
            LOG.error("非sportContextParam.对象,please check.");
            return new SportContextParam();
        }
    }

    /**
     * 返回父亲的ContextParam
     *
     */
    public static ContextParam getParent() {
        return CommonContext.get();
    }

    /**
     * The cast is unchecked: E is whatever type the caller asks for, and it is not checked against
     * the stored session.
     */
    public static <E> UserSession<E> getSession() {
        return (UserSession<E>) self.sessions.get();
    }


    public static void setSession(UserSession userSession) {
        self.sessions.set(userSession);
    }

    public static SysUserExtend getUser() {
        return self.user.get();
    }


    public static void setUser(SysUserExtend sysUserExtend) {
        self.user.set(sysUserExtend);
    }

}
