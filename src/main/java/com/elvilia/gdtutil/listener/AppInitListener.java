package com.elvilia.gdtutil.listener;

/**
 * Gets the text MyAdShow.init reports: "<code>open ad", "<code>not allowed open ad" or the failure.
 */
public interface AppInitListener {
    void initResult(String result);
}
