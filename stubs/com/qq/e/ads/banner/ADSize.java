/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
