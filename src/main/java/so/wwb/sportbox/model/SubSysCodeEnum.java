/*
 * Subsystem codes; each constant holds the lowercase code string that getCode returns.
 */
package so.wwb.sportbox.model;

/**
 * 子系统编码
 */
public enum SubSysCodeEnum {

    AGENT("agent");

    private String code;

    SubSysCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
