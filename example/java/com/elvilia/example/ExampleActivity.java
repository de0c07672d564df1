/*
 * Builds the example game's only screen in code. onCreate first hands the activity to TDUtil and
 * to the GDTUtil2 hook, then adds one button per facade call and a log text view under them. Each
 * button runs its call with a new Listener named after the ad kind. Every callback is appended to
 * the log and to stdout through print. ExampleRunner uses the button labels and the "log" tag to
 * press buttons and read the outcome.
 */
package com.elvilia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvilia.gdtutil.BannerPosition;
import com.elvilia.gdtutil.GDTUtil2;
import com.elvilia.gdtutil.listener.BannerListener;
import com.elvilia.gdtutil.listener.ChaPingListener;
import com.elvilia.gdtutil.listener.VideoListener;

import game.qyg.sdk.TDUtil;

/** The example game's screen: a button for each facade call, every callback printed on it and to stdout. */
public class ExampleActivity extends Activity {
    private TextView log;
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TDUtil.getInstance().initOnActivity(this);
        // An exception from onActivityCreate is printed instead of thrown, so the buttons and log
        // are still built.
        try {
            GDTUtil2.getInstance().onActivityCreate(this);
        } catch (Exception e) {
            print("onActivityCreate: " + e);
        }
        // The container must exist before button is called, because button adds each new view to
        // it.
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        log = new TextView(this);
        log.setTag("log");
        // Each lambda builds a fresh Listener per press, so repeated presses get separate listener
        // objects that print the same prefix.
        GDTUtil2 ads = GDTUtil2.getInstance();
        button("showBanner TOP", () -> ads.showBanner(this, BannerPosition.TOP, new Listener("banner")));
        button("showBanner BOTTOM", () -> ads.showBanner(this, BannerPosition.BOTTOM, new Listener("banner")));
        button("closeBanner", () -> ads.closeBanner(this));
        button("showChaPing", () -> ads.showChaPing(this, new Listener("chaping")));
        button("showVideo", () -> ads.showVideo(this, new Listener("video")));
        button("showPreVideo", () -> ads.showPreVideo(this, new Listener("prevideo")));
        // The log is added after all buttons, so it sits below them in the vertical layout.
        buttons.addView(log);
        setContentView(buttons);
    }

    private void button(String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        // The label doubles as the tag that ExampleRunner passes to findViewWithTag, so renaming a
        // button also changes its lookup key.
        button.setTag(label);
        button.setOnClickListener(v -> action.run());
        buttons.addView(button);
    }

    void print(String line) {
        // Appending a newline keeps each callback on its own line, in the order the callbacks
        // arrive.
        log.append(line + "\n");
        System.out.println(line);
    }

    /** Prints each callback of one button's ad. */
    private class Listener implements BannerListener, ChaPingListener, VideoListener {
        /**
         * Prefixes every printed line, e.g. "video onReward" or "banner onClose".
         */
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onError(int code, String msg) {
            // During the video cooldown this prints, for example, "video onError 111 " followed by
            // the message.
            print(name + " onError " + code + " " + msg);
        }

        @Override
        public void onSuccess() {
            print(name + " onSuccess");
        }

        @Override
        public void onClose() {
            print(name + " onClose");
        }

        @Override
        public void onReward() {
            print(name + " onReward");
        }
    }
}
