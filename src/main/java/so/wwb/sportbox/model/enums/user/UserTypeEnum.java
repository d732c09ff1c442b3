/*
 * User types; each constant holds the lowercase code string that getCode returns.
 */
package so.wwb.sportbox.model.enums.user;

/**
 * 用户类型
 */
public enum UserTypeEnum {

    AGENT_SUB("agent_sub");

    private String code;

    UserTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
