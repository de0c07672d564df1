/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.net;

/** An HTTP answer: its status code (-1 when no answer came), body and status or error message. */
public class Response {
    private final int code;
    private final String body;
    private final String message;

    Response(int code, String body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
