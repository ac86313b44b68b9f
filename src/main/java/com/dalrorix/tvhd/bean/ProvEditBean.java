/*
 * Pairs provName with the isProvChose flag, both set by the single constructor.
 */
package com.dalrorix.tvhd.bean;

public class ProvEditBean {

    public String provName;

    public boolean isProvChose;

    public ProvEditBean(String provName, boolean isProvChose) {
        this.provName = provName;
        this.isProvChose = isProvChose;
    }
}
