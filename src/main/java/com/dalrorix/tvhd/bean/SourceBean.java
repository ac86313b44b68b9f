/*
 * Holds seven string fields for one source, with url taken as the sixth constructor argument after
 * vfmt. The empty constructor leaves every field null.
 */
package com.dalrorix.tvhd.bean;

public class SourceBean {

    public String ename;
    public String isp;
    public String bt;
    public String psize;
    public String vfmt;
    public String url;
    public String work;

    public SourceBean(String ename, String isp, String bt, String psize, String vfmt, String url, String work) {
        this.ename = ename;
        this.isp = isp;
        this.bt = bt;
        this.psize = psize;
        this.vfmt = vfmt;
        this.url = url;
        this.work = work;
    }

    public SourceBean() {
    }
}
