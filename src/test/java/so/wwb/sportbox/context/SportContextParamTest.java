/*
 * Unit tests for SportContextParam. They cover when its settings count as fresh and how
 * getVirtualSiteId chooses among the virtual site id, owner id and user id. They also cover how
 * toString and getLogPrefix build log tags from site, data source, IP, session and operator.
 * CommonContext is reset after each test because the log-prefix test binds its param to the
 * thread.
 */
package so.wwb.sportbox.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.soul.commons.init.context.CommonContext;
import org.soul.commons.init.context.Operator;

import so.wwb.sportbox.model.SubSysCodeEnum;
import so.wwb.sportbox.model.enums.user.UserTypeEnum;
import so.wwb.sportbox.model.manager.game.po.VGameQuotaSetting;
import so.wwb.sportbox.model.manager.game.vo.GameOpenRender;

public class SportContextParamTest {

    @After
    public void clear() {
        CommonContext.set(null);
    }

    @Test
    public void isFreshIsTrueForIncompleteSettingsAndFalseInsideTheWindow() {
        SportContextParam param = new SportContextParam();
        param.setDefaultOpenGroupId(1);
        param.setDefaultQuotaGroupId(2);
        param.setGameOpenMap(Collections.singletonMap("football", new GameOpenRender()));
        param.setGameQuotaMap(Collections.singletonMap("football", new VGameQuotaSetting()));
        param.setPcTheme("pc");
        // With the mobile theme still unset, the settings are incomplete, so isFresh stays true on
        // repeated calls.
        assertTrue(param.isFresh());
        assertTrue(param.isFresh());

        param.setMobileTheme("mobile");
        // Once the settings are complete, this call's result is not checked; only the call right
        // after it must report false.
        param.isFresh();
        assertFalse(param.isFresh());
    }

    @Test
    public void getVirtualSiteIdFollowsTheAgentRule() {
        SportContextParam param = new SportContextParam();
        param.setVirtualSiteId(3);
        param.setUserId(15);
        param.setUserOwnerId(9);
        // The enum codes are uppercased, so the test expects the type and subsystem comparisons to
        // ignore case.
        param.setUserType(UserTypeEnum.AGENT_SUB.getCode().toUpperCase());
        param.setSubsysCode("other");
        // An agent sub-user outside the agent subsystem gets the virtual site id, 3.
        assertEquals(Integer.valueOf(3), param.getVirtualSiteId());

        param.setSubsysCode(SubSysCodeEnum.AGENT.getCode().toUpperCase());
        // Inside the agent subsystem, the same user gets its owner id, 9.
        assertEquals(Integer.valueOf(9), param.getVirtualSiteId());

        param.setUserType("2");
        // Any other user type in the agent subsystem gets its own user id, 15.
        assertEquals(Integer.valueOf(15), param.getVirtualSiteId());
    }

    @Test
    public void logPrefixTagsTheOperatorOrTheGuest() {
        SportContextParam param = new SportContextParam();
        param.setSiteUserId(3);
        param.setSiteId(7);
        param.setUserIp("127.0.0.1");
        // toString gives siteUserId:siteId, "3:7"; while the param is not bound to the thread,
        // getLogPrefix returns the message alone.
        assertEquals("3:7", param.toString());
        assertEquals("hi", param.getLogPrefix("hi"));

        SportCommonContext.set(param);
        // Once bound, the tag is "3:7", "_", the data source (site id 7 while unset), ":", the IP,
        // ":" and "guest" when there is no operator, then the message.
        assertEquals("3:7_7:127.0.0.1:guest hi", param.getLogPrefix("hi"));
        param.setSessionId("abc");
        // A session id adds "|" and its hashCode after the user tag, and {0} is filled with "x".
        assertEquals("3:7_7:127.0.0.1:guest|" + "abc".hashCode() + " hi x", param.getLogPrefix("hi {0}", "x"));

        Operator operator = new Operator();
        param.setOperator(operator);
        param.setDataSourceId(8);
        // With an operator set, the user tag comes from it instead of the session: "oguest" when
        // the operator has no name. Data source 8 now replaces site id 7.
        assertEquals("3:7_8:127.0.0.1:oguest hi", param.getLogPrefix("hi"));
        operator.setOperator("bob");
        operator.setOperatorId(9);
        // A named operator gives name|id, here "bob|9".
        assertEquals("3:7_8:127.0.0.1:bob|9 hi", param.getLogPrefix("hi"));
    }
}
