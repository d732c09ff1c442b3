package so.wwb.sportbox.model.enums.sys;

/**
 * 域名类型
 */
public enum DomainTypeEnum {
}
