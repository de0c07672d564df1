/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

/** An ad's size in dp; -1 matches the parent, -2 wraps the content. */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
