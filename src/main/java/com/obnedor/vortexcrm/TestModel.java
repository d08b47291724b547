/*
 * Carries one public docket number; the getter and setter also print the value to standard output
 * on each read or write, and the no-argument constructor leaves it null.
 */
package com.obnedor.vortexcrm;

import java.io.Serializable;

/**
 * Serializable holder for a single string field, the docket number.
 */
public class TestModel implements Serializable {


    public TestModel() {
    }



    public TestModel(String docketNo) {
        this.docketNo = docketNo;

    }

    public String docketNo;

    public String getDocketNo() {
        System.out.println("get Model docket no value="+docketNo);
        return docketNo;
    }

    public void setDocketNo(String docketNo) {
        this.docketNo = docketNo;
        System.out.println("set Model docket no value="+docketNo);
    }
}
