/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * The parts every ad view is built from, in code: texts in TextViews, images as solid placeholders
 * that keep their URL as tag, a media area, and a close button. Parts stay hidden until filled.
 */
abstract class AdNativeBase extends LinearLayout {
    public final ImageView imageView;
    public final TextView mediaView;
    public final LinearLayout imgLayout;
    public final Button buttonView;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView logoView;
    private final TextView titleView;
    private final TextView textView;
    private NativeMediaADData media;

    AdNativeBase(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
        setBackgroundColor(Color.WHITE);
        logoView = addImage("#F5A623", 48);
        titleView = addText(Color.BLACK);
        textView = addText(Color.DKGRAY);
        imageView = addImage("#4A90E2", 160);
        mediaView = addText(Color.WHITE);
        mediaView.setBackgroundColor(Color.BLACK);
        mediaView.setText("视频");
        imgLayout = new LinearLayout(context);
        imgLayout.setVisibility(GONE);
        addView(imgLayout);
        buttonView = new Button(context);
        buttonView.setText("关闭");
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(Color.DKGRAY);
        buttonView.setTag("close");
        addView(buttonView);
    }

    private TextView addText(int color) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private ImageView addImage(String color, int heightDp) {
        ImageView view = placeholder(color);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(getOrientation() == VERTICAL ? LayoutParams.MATCH_PARENT : dp(heightDp), dp(heightDp)));
        return view;
    }

    private ImageView placeholder(String color) {
        ImageView view = new ImageView(getContext());
        view.setBackgroundColor(Color.parseColor(color));
        return view;
    }

    int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }

    public void setLogoImage(String url) {
        logoView.setTag(url);
        logoView.setVisibility(VISIBLE);
    }

    public void setBigImage(String url) {
        imageView.setTag(url);
        imageView.setVisibility(VISIBLE);
    }

    public void setMediaImage(String url) {
        setBigImage(url);
    }

    public void setImages(List<String> urls) {
        imgLayout.removeAllViews();
        for (String url : urls) {
            ImageView view = placeholder("#7ED321");
            view.setTag(url);
            imgLayout.addView(view, new LayoutParams(0, dp(80), 1));
        }
        imgLayout.setVisibility(VISIBLE);
    }

    /** Shows the media area in place of the image and, with autoPlay, plays the video. */
    public void bindMediaView(NativeMediaADData data, boolean useDefault, boolean volumeOn, boolean autoPlay) {
        media = data;
        imageView.setVisibility(GONE);
        mediaView.setVisibility(VISIBLE);
        mediaView.setText("视频已就绪");
        if (autoPlay) {
            play(null);
        }
    }

    /** Plays the bound video until it completes, then runs then. */
    void play(final Runnable then) {
        mediaView.setText("视频播放中");
        media.play(() -> {
            mediaView.setText("播放完成");
            if (then != null) {
                then.run();
            }
        });
    }

    public void playResume() {
        if (media != null) {
            media.resume();
        }
    }

    public void playStop() {
        if (media != null) {
            media.stop();
        }
    }
}
