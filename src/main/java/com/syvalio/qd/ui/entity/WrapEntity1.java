/*
 * Wraps one value of any type, null until setEntity, with a group id string.
 */
package com.syvalio.qd.ui.entity;

import com.syvalio.qd.entity.BaseBean;

public class WrapEntity1<T> extends BaseBean {
    public String groupId;
    private T entity;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
