// Stand-in for the org.soul framework's ContextParam (not served by any registry): a bean of the
// members that the project reads, each with its setter.
package org.soul.commons.init.context;

public class ContextParam {

    private Operator operator;
    private Integer userId;
    private Integer userOwnerId;
    private Integer siteId;
    private Integer dataSourceId;
    private Integer virtualSiteId;
    private String userType;
    private String subsysCode;
    private String userIp;
    private String sessionId;

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserOwnerId() {
        return userOwnerId;
    }

    public void setUserOwnerId(Integer userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public Integer getVirtualSiteId() {
        return virtualSiteId;
    }

    public void setVirtualSiteId(Integer virtualSiteId) {
        this.virtualSiteId = virtualSiteId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSubsysCode() {
        return subsysCode;
    }

    public void setSubsysCode(String subsysCode) {
        this.subsysCode = subsysCode;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
