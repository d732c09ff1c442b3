/*
 * Extends ContextParam with per-request site, domain, theme, terminal and game quota and switch
 * data, held mostly through plain getters and setters. isFresh decides whether that cached
 * configuration should be reloaded, using one refresh timestamp shared by all instances.
 * getVirtualSiteId works out the virtual site id for the agent subsystem on each read.
 * getLogPrefix adds the site, data source, client IP and operator to a log message, taking them
 * from the thread's CommonContext rather than from this instance.
 */
package so.wwb.sportbox.context;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.soul.commons.init.context.CommonContext;
import org.soul.commons.init.context.ContextParam;
import org.soul.commons.init.context.Operator;
import org.soul.model.security.privilege.po.SysUser;

import so.wwb.sportbox.model.SubSysCodeEnum;
import so.wwb.sportbox.model.TerminalEnum;
import so.wwb.sportbox.model.enums.common.ModeEnum;
import so.wwb.sportbox.model.enums.sys.DomainTypeEnum;
import so.wwb.sportbox.model.enums.user.UserTypeEnum;
import so.wwb.sportbox.model.manager.game.po.VGameQuotaSetting;
import so.wwb.sportbox.model.manager.game.vo.GameOpenRender;

/**
 * 比分系统请求和上下文参数定义
 *
 */
public class SportContextParam extends ContextParam {

    /**
     * 当前用户
     */
    private SysUser sysUser;

    /**
     * 用户的模式
     */
    private ModeEnum userMode;

    /**
     * 站点名称
     */
    private String siteName;

    /**
     * 站点用户id
     */
    private Integer siteUserId;

    /**
     * 站点访问code 
     */
    private String siteUserCode;

    /**
     * 站点所属总代code 
     */
    private String siteUserOwnerCode;

    /**
     * 平台类别
     */
    private String platformCategory;
    /**
     * 所属域名用户编号
     */
    private Integer domainUserId;

    /**
     * 所属域名用户名
     */
    private String domainUserName;

    /**
     * 所属域名用户code
     */
    private String domainUserCode;

    /**
     * 默认pc前端显示风格
     */
    private String pcTheme;

    /**
     * 默认mobile前端显示风格
     */
    private String mobileTheme;

    /**
     * 站点的默认配额组id
     */
    private Integer defaultQuotaGroupId;

    /**
     * 站点的默认开关组id
     */
    private Integer defaultOpenGroupId;

    /**
     * 代理默认配额组id
     */
    private Integer agentQuotaGroupId;

    /**
     * 代理默认开关组id
     */
    private Integer agentOpenGroupId;

    /**
     *根据域名获取siteid
     */
    private Map<String, Map<String, Set<String>>> domains;

    /**
     * 访问域名
     */
    private String domain;

    /**
     * 站点带过来的的当前登录系统编码
     */
    private String siteSubsysCode;

    private String domainSubsysCode;

    /**
     * 访问域名的子系统枚举
     */
    private SubSysCodeEnum subSysCodeEnum;

    /**
     * 访问域名的类型
     */
    private String domainType;

    /**
     * 访问域名的类型
     */
    private DomainTypeEnum domainTypeEnum;

    /**
     * 终端类型,默认pc
     */
    private TerminalEnum terminal= TerminalEnum.PC;

    /**
     * 游戏类型配额组集合
     */
    private Map<String, VGameQuotaSetting> gameQuotaMap;

    /**
     * 游戏开关配额组集合
     */
    private Map<String, GameOpenRender> gameOpenMap;

    /**
     * 最后刷新时间
     */
    private static long lastFreshTime = System.currentTimeMillis();

    /**
     * 刷新时间 60s
     */
    private long freshTime = 60 * 1000;

    /**
     * 大厅url
     */
    private String lobbyUrl;

    /**
     * 银行网关url
     */
    private String bankUrl;

    /**
     * 站点正常/维护模式
     */
    private ModeEnum siteMode;

    /**
     * 当前用户的上级用户id集合
     */
    private String parentIds;

    /**
     * 当前用户的上级用户名集合
     */
    private String parentUserNames;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public Integer getAgentQuotaGroupId() {
        return agentQuotaGroupId;
    }

    public void setAgentQuotaGroupId(Integer agentQuotaGroupId) {
        this.agentQuotaGroupId = agentQuotaGroupId;
    }

    public Integer getAgentOpenGroupId() {
        return agentOpenGroupId;
    }

    public void setAgentOpenGroupId(Integer agentOpenGroupId) {
        this.agentOpenGroupId = agentOpenGroupId;
    }

    public String getPlatformCategory() {
        return platformCategory;
    }

    public void setPlatformCategory(String platformCategory) {
        this.platformCategory = platformCategory;
    }

    public Integer getDefaultQuotaGroupId() {
        return defaultQuotaGroupId;
    }

    public void setDefaultQuotaGroupId(Integer defaultQuotaGroupId) {
        this.defaultQuotaGroupId = defaultQuotaGroupId;
    }

    public Integer getDefaultOpenGroupId() {
        return defaultOpenGroupId;
    }

    public void setDefaultOpenGroupId(Integer defaultOpenGroupId) {
        this.defaultOpenGroupId = defaultOpenGroupId;
    }

    public Map<String, Map<String, Set<String>>> getDomains() {
        return domains;
    }

    public void setDomains(Map<String, Map<String, Set<String>>> domains) {
        this.domains = domains;
    }

    public Integer getSiteUserId() {
        return siteUserId;
    }

    public void setSiteUserId(Integer siteUserId) {
        this.siteUserId = siteUserId;
    }

    public String getSiteUserCode() {
        return siteUserCode;
    }

    public void setSiteUserCode(String siteUserCode) {
        this.siteUserCode = siteUserCode;
    }

    public String getSiteUserOwnerCode() {
        return siteUserOwnerCode;
    }

    public void setSiteUserOwnerCode(String siteUserOwnerCode) {
        this.siteUserOwnerCode = siteUserOwnerCode;
    }

    public Integer getDomainUserId() {
        return domainUserId;
    }

    public void setDomainUserId(Integer domainUserId) {
        this.domainUserId = domainUserId;
    }

    public String getDomainUserName() {
        return domainUserName;
    }

    public void setDomainUserName(String domainUserName) {
        this.domainUserName = domainUserName;
    }

    public String getDomainUserCode() {
        return domainUserCode;
    }

    public void setDomainUserCode(String domainUserCode) {
        this.domainUserCode = domainUserCode;
    }

    public String getPcTheme() {
        return pcTheme;
    }

    public void setPcTheme(String pcTheme) {
        this.pcTheme = pcTheme;
    }

    public String getMobileTheme() {
        return mobileTheme;
    }

    public void setMobileTheme(String mobileTheme) {
        this.mobileTheme = mobileTheme;
    }

    public Map<String, VGameQuotaSetting> getGameQuotaMap() {
        return gameQuotaMap;
    }

    public void setGameQuotaMap(Map<String, VGameQuotaSetting> gameQuotaMap) {
        this.gameQuotaMap = gameQuotaMap;
    }

    public Map<String, GameOpenRender> getGameOpenMap() {
        return gameOpenMap;
    }

    public void setGameOpenMap(Map<String, GameOpenRender> gameOpenMap) {
        this.gameOpenMap = gameOpenMap;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainSubsysCode() {
        return domainSubsysCode;
    }

    public void setDomainSubsysCode(String domainSubsysCode) {
        this.domainSubsysCode = domainSubsysCode;
    }

    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public String getSiteSubsysCode() {
        return siteSubsysCode;
    }

    public void setSiteSubsysCode(String siteSubsysCode) {
        this.siteSubsysCode = siteSubsysCode;
    }

    public TerminalEnum getTerminal() {
        return terminal;
    }

    public void setTerminal(TerminalEnum terminal) {
        this.terminal = terminal;
    }

    public DomainTypeEnum getDomainTypeEnum() {
        return domainTypeEnum;
    }

    public void setDomainTypeEnum(DomainTypeEnum domainTypeEnum) {
        this.domainTypeEnum = domainTypeEnum;
    }

    public SubSysCodeEnum getSubSysCodeEnum() {
        return subSysCodeEnum;
    }

    public void setSubSysCodeEnum(SubSysCodeEnum subSysCodeEnum) {
        this.subSysCodeEnum = subSysCodeEnum;
    }

    public SysUser getSysUser() {
        return sysUser;
    }

    public void setSysUser(SysUser sysUser) {
        this.sysUser = sysUser;
    }

    public String getLobbyUrl() {
        return lobbyUrl;
    }

    public void setLobbyUrl(String lobbyUrl) {
        this.lobbyUrl = lobbyUrl;
    }

    public String getBankUrl() {
        return bankUrl;
    }

    public void setBankUrl(String bankUrl) {
        this.bankUrl = bankUrl;
    }

    public ModeEnum getSiteMode() {
        return siteMode;
    }

    public void setSiteMode(ModeEnum siteMode) {
        this.siteMode = siteMode;
    }

    public ModeEnum getUserMode() {
        return userMode;
    }

    public void setUserMode(ModeEnum userMode) {
        this.userMode = userMode;
    }

    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public String getParentUserNames() {
        return parentUserNames;
    }

    public void setParentUserNames(String parentUserNames) {
        this.parentUserNames = parentUserNames;
    }

    /**
     * Returns true at once, without touching the timestamp, if either default group id or either
     * theme is missing, or if either game map is missing or empty. Otherwise it compares the
     * static lastFreshTime against freshTime, which is 60000 ms. Because lastFreshTime is shared
     * by every instance, only the first caller to see a 60-second window pass gets true and
     * restarts the window, and later callers get false until the next window passes.
     */
    public boolean isFresh() {
        //配置不完整时，直接需要刷新
        if ((defaultOpenGroupId == null) ||
                (defaultQuotaGroupId == null) ||
                (gameOpenMap == null || gameOpenMap.size() == 0) ||
                (gameQuotaMap == null || gameQuotaMap.size() == 0) ||
                (pcTheme == null) || (mobileTheme == null)) {
            return true;
        }

        long cur = System.currentTimeMillis();
        // Example: with lastFreshTime at 1000 and the clock at 61001, diff is 60000, which is not
        // greater than freshTime, so the result is false. At 61002 the result is true.
        long diff = cur - lastFreshTime;
        if (diff > freshTime) {
            // The clock is read again rather than reusing cur, so the new window starts from this
            // moment.
            lastFreshTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public Integer getVirtualSiteId() {
        // Only the agent subsystem is handled here, matched ignoring case. Each such call sets the
        // stored value again, replacing any earlier setVirtualSiteId. Agent sub-accounts map to
        // their owner's id, and other agent users map to their own id. Other subsystems get the
        // stored value unchanged.
        if(SubSysCodeEnum.AGENT.getCode().equalsIgnoreCase(this.getSubsysCode())){
            //代理子帐号访问的使用代理的siteId
            if(UserTypeEnum.AGENT_SUB.getCode().equalsIgnoreCase(this.getUserType())){
                this.setVirtualSiteId(this.getUserOwnerId());
            }else{
                this.setVirtualSiteId(this.getUserId());
            }
        }
        return super.getVirtualSiteId();
    }

    @Override
    public String toString() {
        // MessageFormat formats Integers with the default locale's digit grouping, so siteUserId
        // 12345 and siteId 7 give 12,345:7 in many locales. A null value appears as null.
        return MessageFormat.format("{0}:{1}", siteUserId, this.getSiteId());
    }

    public String getLogPrefix(String message, Object... args) {
        // Works from the thread's CommonContext, not from this instance. With no context or no
        // site id the message is left without a prefix, but args are still applied.
        ContextParam contextParam = CommonContext.get();
        if (contextParam != null && contextParam.getSiteId() != null) {
            // The data source id falls back to the site id when it is absent.
            Integer dataSourceId = contextParam.getDataSourceId() == null ? contextParam.getSiteId() : contextParam.getDataSourceId();
            if (contextParam.getOperator() != null) {
                Operator operator = contextParam.getOperator();
                // The label is name|id, or name| when the id is null, and it is empty when the
                // name is null. An empty or whitespace-only label becomes oguest. Example:
                // operator admin with id 7 gives admin|7.
                String operatorLabel = operator.getOperator() == null ? "" : operator.getOperator() + "|" + (operator.getOperatorId() == null ? "" : operator.getOperatorId());
                if (operatorLabel.trim().equalsIgnoreCase("")) {
                    operatorLabel = "oguest";
                }
                // The layout is: context toString, an underscore, the data source id, a colon, the
                // client IP, a colon, the label, a space, then the message. For a
                // SportContextParam context with siteUserId 12, siteId 3 and no data source id,
                // the result starts 12:3_3:.
                message = contextParam.toString() + "_" + dataSourceId + ":" + contextParam.getUserIp() + ":" + operatorLabel + " " + message;
            } else {
                if (contextParam.getSessionId() != null) {
                    // A visitor with no operator but with a session is tagged by the hashCode of
                    // the session id, not by the id itself.
                    String hashCode = String.valueOf(contextParam.getSessionId().hashCode());
                    message = contextParam.toString() + "_" + dataSourceId + ":" + contextParam.getUserIp() + ":guest|" + hashCode + " " + message;
                } else {
                    message = contextParam.toString() + "_" + dataSourceId + ":" + contextParam.getUserIp() + ":guest " + message;
                }
            }
        }

        // With arguments, the whole string including the prefix becomes the MessageFormat pattern,
        // so a quote or brace inside the prefix is read as pattern syntax. Without arguments the
        // string is returned as built.
        return (args == null || args.length == 0) ? message : MessageFormat.format(message, args);
    }

}
