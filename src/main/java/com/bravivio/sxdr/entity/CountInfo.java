/*
 * Holds five separate count values as text, each with a plain getter and setter and no defaulting.
 * An unset count reads back as null, so callers must handle null or non-numeric strings before
 * doing arithmetic.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

public class CountInfo implements Serializable {

    private String count_a;
    private String count_b;
    private String count_c;
    private String count_d;
    private String count_e;

    public String getCount_a() {
        return count_a;
    }

    public void setCount_a(String count_a) {
        this.count_a = count_a;
    }

    public String getCount_b() {
        return count_b;
    }

    public void setCount_b(String count_b) {
        this.count_b = count_b;
    }

    public String getCount_c() {
        return count_c;
    }

    public void setCount_c(String count_c) {
        this.count_c = count_c;
    }

    public String getCount_d() {
        return count_d;
    }

    public void setCount_d(String count_d) {
        this.count_d = count_d;
    }

    public String getCount_e() {
        return count_e;
    }

    public void setCount_e(String count_e) {
        this.count_e = count_e;
    }
}
