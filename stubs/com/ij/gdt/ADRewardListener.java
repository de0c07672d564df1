/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

public interface ADRewardListener extends ADListener {
    void onReward();
}
