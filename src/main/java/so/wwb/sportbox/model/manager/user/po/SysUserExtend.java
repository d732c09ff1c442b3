package so.wwb.sportbox.model.manager.user.po;

/**
 * 当前线程绑定的用户
 */
public class SysUserExtend {
}
