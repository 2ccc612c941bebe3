/*
 * Holds one parameter value: each factory sets exactly one of four boxed fields and leaves the
 * others null. Readers take the first non-null field in the order string, long, double, boolean to
 * decide the type.
 */
package com.jalnetra.backbone.runtime.network;

public class ParamValue {
    public String stringValue;
    public Long longValue;
    public Double doubleValue;
    public Boolean booleanValue;

    public static ParamValue stringValue(String val) {
        ParamValue v = new ParamValue();
        // string values are truncated to 5000 characters
        v.stringValue = val.length() > 5000 ? val.substring(0, 5000) : val;
        return v;
    }

    public static ParamValue longValue(long val) {
        ParamValue v = new ParamValue();
        v.longValue = val;
        return v;
    }

    public static ParamValue doubleValue(double val) {
        ParamValue v = new ParamValue();
        v.doubleValue = val;
        return v;
    }

    public static ParamValue booleanValue(boolean val) {
        ParamValue v = new ParamValue();
        v.booleanValue = val;
        return v;
    }
}
