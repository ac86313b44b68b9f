/*
 * One program entry, with a name, st and et held as long values, and an optional path.
 */
package com.dalrorix.tvhd.bean;

public class ProgramBean {

    public String name;
    public long st;
    public long et;
    public String path;

    /**
     * Leaves path null; the four-argument form sets it.
     */
    public ProgramBean(String name, long st, long et) {
        this.name = name;
        this.st = st;
        this.et = et;
    }

    public ProgramBean(String name, long st, long et, String path) {
        this.name = name;
        this.st = st;
        this.et = et;
        this.path = path;
    }

    public ProgramBean() {
    }
}
