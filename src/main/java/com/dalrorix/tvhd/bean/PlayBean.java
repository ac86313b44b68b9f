/*
 * Name and URL pair set by the only constructor; there is no empty constructor.
 */
package com.dalrorix.tvhd.bean;

public class PlayBean {

    public String name;
    public String url;

    public PlayBean(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
