/*
 * Shows a splash ad at launch, then hands off to the activity named in
 * ConstantConfig.nextActivity. On API 23 and up it first requests phone-state, storage and
 * location permissions. Once those are granted, or directly on older releases, showSplash asks
 * UnitedPay_liteGDT on a worker thread whether the configured ad slot is enabled. It then returns
 * to the UI thread to either start the splash ad or skip straight ahead. The activity is its own
 * splash listener, so both an error and a dismissal end in showNextActivity, which resolves the
 * target class by name and finishes this screen.
 */
package com.elvilia.gdtutil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ij.gdt.ADSplashListener;
import com.qq.e.comm.util.AdError;
import com.elvilia.gdtutil.util.GDTLogUtil;
import com.elvilia.gdtutil.util.UnitedPay_liteGDT;

import java.util.ArrayList;

public class GDTSplashActivity extends Activity implements ADSplashListener {
    private TextView skipView;
    private FrameLayout container;
    private MyAdShow.ADSplash adSplash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdtsplash);
        container = findViewById(R.id.image);
        skipView = findViewById(R.id.skipView);
        // API 16 added setBackground; older releases need setBackgroundDrawable to apply the same
        // rounded shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skipView.setBackground(getDrawable());
        } else {
            skipView.setBackgroundDrawable(getDrawable());
        }
        // Runtime permission prompts exist only from API 23; below that the ad is requested
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionGDT();
        } else {
            try {
                showSplash();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionGDT() {
        //ArrayList储存还没有被允许的权限
        ArrayList<String> permissions = new ArrayList<>();
        //检查READ_PHONE_STATE权限是否被允许
        if (checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }
        //检查WRITE_EXTERNAL_STORAGE权限是否被允许
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        //检查ACCESS_FINE_LOCATION权限是否被允许
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (permissions.size() == 0) {//说明都允许了
            showSplash();
        } else {//否则申请权限
            // 1024 is the code onRequestPermissionsResult checks for.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1024);
        }
    }

    /**
     * Returns false if any entry is PackageManager.PERMISSION_DENIED; an empty array counts as all
     * granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        boolean hasPermissionDismiss = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
            }
        }
        if (hasPermissionDismiss) {//如果有没有被允许的权限
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, as well as any denial, takes the else branch: the user is sent
        // to this app's system settings page and the splash closes without opening the next
        // activity.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            showSplash();
        } else {//权限请求失败
            //提示用户
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Alias for this instance, so the anonymous Thread and Runnable below can pass the activity
     * without qualifying this.
     */
    GDTSplashActivity activity = GDTSplashActivity.this;

    private void showSplash() {
        // serviceTagEnabled runs off the main thread; its answer is handed back through
        // runOnUiThread because touching views and starting activities belong on the UI thread.
        new Thread() {
            @Override
            public void run() {
                boolean enabled = UnitedPay_liteGDT.serviceTagEnabled(activity, ConstantConfig.lianHeZhiFuLabel, ConstantConfig.adId);
                Log.d("qygad", "广告位：" + ConstantConfig.adId + ":" + enabled);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled) {
                            // This activity is passed as the listener, so onSuccess, onTick,
                            // onError and onDismissed below drive the skip view and the
                            // navigation.
                            try {
                                adSplash = MyAdShow.getInstance().addSplash(activity, container, skipView, 0, activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the slot is disabled, the skip button is hidden and the app
                            // moves on at once.
                            skipView.setVisibility(View.INVISIBLE);
                            showNextActivity();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 圆角背景GradientDrawable
     */
    private GradientDrawable getDrawable() {
        // Draws a semi-transparent black (alpha 0x80) rectangle with 45 dp corners, which gives
        // the skip button a pill shape.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#80000000"));//填充色
        gradientDrawable.setCornerRadius(dp2px(45));//圆角
        return gradientDrawable;
    }

    /**
     * 单位转换
     */
    private int dp2px(float dpVal) {
        // Rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dpVal * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onError(AdError adError) {
        GDTLogUtil.e("Splash Error:" + adError.getErrorMsg());
        showNextActivity();
    }

    private void showNextActivity() {
        Class<?> nextActivityClass;

        try {
            // The name comes from the init methods; if the class can't be loaded, the error is
            // logged and this activity stays on screen.
            nextActivityClass = Class.forName(ConstantConfig.nextActivity);
            Intent intent = new Intent(GDTSplashActivity.this, nextActivityClass);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            GDTLogUtil.e("Next Activity Is Null");
        }
    }

    @Override
    public void onSuccess() {
        GDTLogUtil.e("Splash onSuccess: onSuccess");
        // The skip button is made visible only once the ad reports success.
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
        GDTLogUtil.e("Splash onDismissed: onDismissed");
        showNextActivity();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows the seconds left after the label, for example 3 for 3000 ms.
        skipView.setText("跳过 " + Math.round(millisUntilFinished / 1000f));
    }

    @Override
    public void onClicked() {
        GDTLogUtil.e("Splash onClicked: onClicked");
    }
}
