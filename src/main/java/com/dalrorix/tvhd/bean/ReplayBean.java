/*
 * Holds eight string fields; the full constructor copies them in declaration order, and the empty
 * one leaves all of them null. Compared with SourceBean, it adds src and timeshift and has no url.
 */
package com.dalrorix.tvhd.bean;

public class ReplayBean {

    public String ename;
    public String src;
    public String isp;
    public String bt;
    public String psize;
    public String vfmt;
    public String timeshift;
    public String work;

    public ReplayBean(String ename, String src, String isp, String bt, String psize,
                      String vfmt, String timeshift, String work) {
        this.ename = ename;
        this.src = src;
        this.isp = isp;
        this.bt = bt;
        this.psize = psize;
        this.vfmt = vfmt;
        this.timeshift = timeshift;
        this.work = work;
    }

    public ReplayBean() {
    }
}
