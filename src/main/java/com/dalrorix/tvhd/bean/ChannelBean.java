/*
 * Mutable holder for one channel's fields. The seven-argument constructor copies its arguments in
 * declaration order, and the empty constructor leaves chid 0 and every string null.
 */
package com.dalrorix.tvhd.bean;

public class ChannelBean {

    public int chid;

    public String ename;

    public String name;

    public String path;

    public String icon;

    /**
     * Kept as a String rather than a boolean, and no value format is checked here.
     */
    public String isSave;

    public String lasturl;

    public ChannelBean(int chid, String ename, String name, String path, String icon,
                       String isSave, String lasturl) {
        this.chid = chid;
        this.ename = ename;
        this.name = name;
        this.path = path;
        this.icon = icon;
        this.isSave = isSave;
        this.lasturl = lasturl;
    }

    public ChannelBean() {
    }
}
