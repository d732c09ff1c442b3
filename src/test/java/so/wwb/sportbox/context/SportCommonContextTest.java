/*
 * Unit tests for SportCommonContext over the framework's per-thread CommonContext. Each test
 * clears CommonContext afterwards so a param set on the test thread cannot reach the next test.
 * The tests check three things. First, a set param comes back from both get and getParent. Second,
 * get never returns null, even when the stored param is a plain ContextParam. Third, a session and
 * user set on one thread are seen by a thread started later.
 */
package so.wwb.sportbox.context;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.soul.commons.init.context.CommonContext;
import org.soul.commons.init.context.ContextParam;

import so.wwb.sportbox.model.manager.user.po.SysUserExtend;

public class SportCommonContextTest {

    @After
    public void clear() {
        CommonContext.set(null);
    }

    @Test
    public void setThenGetAndGetParentReturnTheSameParam() {
        SportContextParam param = new SportContextParam();
        SportCommonContext.set(param);
        assertSame(param, SportCommonContext.get());
        assertSame(param, SportCommonContext.getParent());
    }

    @Test
    public void getIsNeverNull() {
        assertNotNull(SportCommonContext.get());
        ContextParam other = new ContextParam();
        CommonContext.set(other);
        assertNotNull(SportCommonContext.get());
        // A ContextParam that is not a SportContextParam must be replaced by get, not returned.
        assertNotSame(other, SportCommonContext.get());
    }

    @Test
    public void sessionAndUserAreSeenFromAThreadStartedAfterTheSet() throws Exception {
        UserSession<String> session = new UserSession<>();
        SysUserExtend user = new SysUserExtend();
        SportCommonContext.setSession(session);
        SportCommonContext.setUser(user);
        AtomicReference<Object> seenSession = new AtomicReference<>();
        AtomicReference<Object> seenUser = new AtomicReference<>();
        // The child must see the parent's values, so they have to be inherited by new threads,
        // which a plain ThreadLocal does not do.
        Thread child = new Thread(() -> {
            seenSession.set(SportCommonContext.getSession());
            seenUser.set(SportCommonContext.getUser());
        });
        child.start();
        // Joining before the assertions ensures the child has finished writing both references.
        child.join();
        assertSame(session, seenSession.get());
        assertSame(user, seenUser.get());
    }
}
