package com.elvilia.gdtutil.listener;

/**
 * Implemented by the game; GDTUtil and GDTUtil2 forward the ad's error, success and close to it.
 */
public interface ChaPingListener {
    void onError(int code, String msg);

    void onSuccess();

    void onClose();
}
