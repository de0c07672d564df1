package com.elvilia.gdtutil;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;

public class FacadeTest extends AdTestBase {
    @Test
    public void gdtUtil2InitStoresPositionsAndReportsResult() {
        GDTUtil2.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3, events::add);
        idle();
        assertEquals("[M10001open ad]", events.toString());
        assertEquals("2001", PreferenceManager.getDefaultSharedPreferences(app()).getString("BannerPosID", ""));
        assertEquals("gg3k", ConstantConfig.adId);
        assertEquals("qyg_360", ConstantConfig.lianHeZhiFuLabel);
        assertEquals("game.Next", ConstantConfig.nextActivity);
    }
}
