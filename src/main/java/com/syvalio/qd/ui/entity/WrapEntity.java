/*
 * Wraps one value of any type, null until setEntity, with a show flag starting false.
 */
package com.syvalio.qd.ui.entity;

import com.syvalio.qd.entity.BaseBean;

public class WrapEntity<T> extends BaseBean {
    private T entity;
    public boolean isShow = false;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
