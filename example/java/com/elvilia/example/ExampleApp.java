package com.elvilia.example;

import android.app.Application;

import com.elvilia.gdtutil.GDTUtil2;

/** The example game's Application: sets the ads up with the medium code from assets. */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GDTUtil2.getInstance().init("", this, ExampleActivity.class.getName(), "qyg_360", 3,
                result -> System.out.println("init: " + result));
    }
}
