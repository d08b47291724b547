package com.obnedor.vortexcrm;

import java.io.Serializable;

/**
 * Serializable holder for a single string field b.
 */
public class TestModel implements Serializable {


    public TestModel() {
    }



    public TestModel(String b) {
        this.b = b;

    }

    public String b;

    /**
     * Logs the value on every read and write.
     */
    public String getB() {
        System.out.println("get Model docket no value="+b);
        return b;
    }

    public void setB(String b) {
        this.b = b;
        System.out.println("set Model docket no value="+b);
    }
}
