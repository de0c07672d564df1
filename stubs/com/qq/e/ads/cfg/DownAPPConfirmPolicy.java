/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.cfg;

/** Whether a download asks the user first; offline there is nothing to download. */
public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
