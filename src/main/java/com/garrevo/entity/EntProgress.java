/*
 * Holds a progress pair: a maximum and a current value.
 */
package com.garrevo.entity;

/**
 * 进度实体类
 */
public class EntProgress {
    public long max;
    public long now;

    public EntProgress(long max, long now) {
        this.max = max;
        this.now = now;
    }
}
