/*
 * Pairs a chid number with a name; the empty constructor leaves chid 0 and name null.
 */
package com.dalrorix.tvhd.bean;

public class IdNameBean {

    public int chid;

    public String name;

    public IdNameBean(int chid, String name) {
        this.chid = chid;
        this.name = name;
    }

    public IdNameBean() {
    }
}
