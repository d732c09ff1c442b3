/*
 * Terminal types, with PC as the only constant and no attached code.
 */
package so.wwb.sportbox.model;

/**
 * 终端类型
 */
public enum TerminalEnum {
    PC
}
