/*
 * Process-wide strings that the init methods fill and the splash screen reads.
 */
package com.elvilia.gdtutil;

class ConstantConfig {
    public static String lianHeZhiFuLabel = "";
    public static String adId = "";
    public static String nextActivity = "";
}
