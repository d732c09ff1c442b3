/*
 * Serializable session bean kept in Redis: an id of any Serializable type and a timeout in
 * milliseconds, with plain accessors that check nothing.
 */
package so.wwb.sportbox.session;

import java.io.Serializable;

/**
 * 存入redis的会话
 */
public class Session implements Serializable {

    /**
     * 会话id
     */
    private Serializable id;

    /**
     * 超时时间,单位毫秒
     */
    private Long timeOut;

    public Serializable getId() {
        return id;
    }

    public void setId(Serializable id) {
        this.id = id;
    }

    public Long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Long timeOut) {
        this.timeOut = timeOut;
    }
}
