/*
 * Pairs a string id with a name, both set only by the single constructor.
 */
package com.dalrorix.tvhd.bean;

public class ZdyBean {

    public String id;
    public String name;

    public ZdyBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
