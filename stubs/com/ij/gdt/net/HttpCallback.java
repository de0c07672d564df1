/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.net;

public interface HttpCallback {
    void onComplete(Response response);

    void onError(Throwable throwable);
}
