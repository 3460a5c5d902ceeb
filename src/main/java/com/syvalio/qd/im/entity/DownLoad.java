/*
 * Holds the result of a download: its path, a success flag and a name.
 */
package com.syvalio.qd.im.entity;

public class DownLoad {
    public String path;
    public boolean success;
    public String name;

    public DownLoad(String path, boolean success, String name) {
        this.path = path;
        this.success = success;
        this.name = name;
    }
}
