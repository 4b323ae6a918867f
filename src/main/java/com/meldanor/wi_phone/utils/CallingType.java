/*
 * Two byte constants, CG equal to 0 and CD equal to 1.
 */
package com.meldanor.wi_phone.utils;

public class CallingType {
    public static final byte CG = 0;
    public static final byte CD = 1;
}
