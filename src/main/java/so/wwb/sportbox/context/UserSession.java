package so.wwb.sportbox.context;

/**
 * 当前线程绑定的用户会话
 */
public class UserSession<E> {
}
