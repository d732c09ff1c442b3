package so.wwb.sportbox.model.enums.common;

/**
 * 正常/维护模式
 */
public enum ModeEnum {
}
