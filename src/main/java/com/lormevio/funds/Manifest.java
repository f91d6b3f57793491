/*
 * Declares two permission-name string constants in a nested permission class for use by other
 * code.
 */
package com.lormevio.funds;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.gjj.dg.permission.MIPUSH_RECEIVE";
        public static final String dg = "getui.permission.GetuiService.com.gjj.dg";
    }
}
