/*
 * Plain holder for one day entry, with three display strings and a chosen flag.
 */
package com.dalrorix.tvhd.bean;

public class DayBean {

    public String yearDay;
    public String ddDay;
    public String weekDay;

    public boolean isChose;

    public DayBean(String yearDay, String ddDay, String weekDay, boolean isChose) {
        this.yearDay = yearDay;
        this.ddDay = ddDay;
        this.weekDay = weekDay;
        this.isChose = isChose;
    }

    /**
     * The output leaves out isChose and has no space before weekDay, for example "DayBean
     * [yearDay=a, ddDay=b,weekDay=c]".
     */
    @Override
    public String toString() {
        return "DayBean [yearDay=" + yearDay + ", ddDay=" + ddDay + ","
                + "weekDay=" + weekDay + "]";
    }
}
