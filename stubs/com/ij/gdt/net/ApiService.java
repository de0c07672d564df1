/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.net;

/**
 * The ad backend client. Its base URL comes from the system property gdt.backend.url, which points
 * at the backend on this machine.
 */
public class ApiService {
    public static final String BASE_URL_PROPERTY = "gdt.backend.url";
    private static final ApiService INSTANCE = new ApiService();

    public static ApiService getInstance() {
        return INSTANCE;
    }

    /** The backend's base URL, ending in a slash. */
    public String getWord() {
        String url = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8765/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** Posts the device facts off the calling thread and hands the answer to the callback there. */
    public void postDeviceInfo(final String json, final HttpCallback callback) {
        final String url = getWord() + "DeviceInfo";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = Request.newRequest(new Request.Builder().url(url).method(HttpMethod.POST)
                        .headers("Content-Type", "application/json; charset=UTF-8").body(json)).execute();
                if (response.getCode() == 200) {
                    callback.onComplete(response);
                } else {
                    callback.onError(new Exception(response.getCode() + " " + response.getMessage()));
                }
            }
        }).start();
    }
}
