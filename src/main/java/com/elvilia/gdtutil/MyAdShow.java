/*
 * Wraps an ad SDK behind one singleton. A static setup path asks a server whether ads are enabled
 * for a medium code and which position codes to use. A family of inner classes then loads banner,
 * interstitial, splash, template, self-rendered, video, paster and reward ads against those
 * positions. init queues checkAdEnabled, which blocks on two server calls and writes the app id
 * and position codes into static fields and default SharedPreferences. The private getters read
 * those fields lazily, falling back to the stored preferences, and getAppId swaps in a
 * per-position app id when the position list supplied one. Each add or load method builds a fresh
 * inner-class object that creates the SDK ad, optionally lays a FrameLayout over the activity
 * content, and forwards SDK callbacks to the caller's listener, with several formats falling back
 * to a simpler format when the first attempt fails.
 */
package com.elvilia.gdtutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ij.gdt.ADListener;
import com.ij.gdt.ADNativeCustomListListener;
import com.ij.gdt.ADNativeCustomListener;
import com.ij.gdt.ADNativeExpressListListener;
import com.ij.gdt.ADNativeExpressListener;
import com.ij.gdt.ADNativeMediaListListener;
import com.ij.gdt.ADNativeMediaListener;
import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.ADRewardListener;
import com.ij.gdt.ADSplashListener;
import com.ij.gdt.BannerPosition;
import com.ij.gdt.net.ApiService;
import com.ij.gdt.net.HttpCallback;
import com.ij.gdt.net.HttpMethod;
import com.ij.gdt.net.Request;
import com.ij.gdt.net.Response;
import com.ij.gdt.util.DeUtil;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.util.RewardNativeWrap;
import com.ij.gdt.util.TsUtil;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3I;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.view.AdNativeBanner;
import com.ij.gdt.view.AdNativePasterView;
import com.ij.gdt.view.AdNativeSplash;
import com.ij.gdt.view.AdVideoActivity;
import com.ij.gdt.view.IAdNativeCustom;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.elvilia.gdtutil.listener.AppInitListener;
import com.elvilia.gdtutil.util.GDTLogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理类
 */
public class MyAdShow {

  private static final String TAG = "ad";

  /**
   * Medium code sent with every server call; either init overload sets it, and while it is empty
   * checkAdEnabled returns at once without asking the server.
   */
  public static String MediumCode ="";

  /** 当前库版本 */
  public static final String VERSION = "1.0.10";

  /**
   * Starts true so that getAppId still tries checkAdEnabled when no app id is known yet; only a
   * 200 response from the enable check can turn it false, and only a later successful check with
   * Enabled and AppID turns it back on.
   */
  private static boolean enabled = true;
  /**
   * Global app id from the enable check; empty until a check succeeds and reset to empty whenever
   * the check finds ads disabled.
   */
  private static String appId = "";

  /**
   * One position code per ad format. savePositionIds fills them, each private getter reads its own
   * lazily and falls back to the matching preference key while it is empty, and a new position
   * list or a disabled check clears them all.
   */
  private static String bannerPosId = "";
  private static String bannerNativePosId = "";
  private static String interstitialPosId = "";
  private static String interstitialNativePosId = "";
  private static String interstitialNativeExpressPosId = "";
  private static String interstitialPortraitPosId = "";
  private static String splashPosId = "";
  private static String splashNativePosId = "";
  private static String nativeExpressPosId = "";
  private static String nativeExpressVideoPosId = "";
  private static String nativePosId = "";
  private static String nativeVideoPosId = "";
  private static String rewardPosId = "";
  /**
   * Maps a position code to the Id field of its server entry, filled through cachePositionId;
   * getAppId returns that value instead of the global app id for those codes. It is created on
   * first use and never cleared in this class, so entries from an earlier list remain.
   */
  private static Map<String,String> appIdByKey;

  /**
   * Created eagerly, so rewardCache exists before any caller reaches getInstance; the inner ad
   * classes are non-static and reach this object through MyAdShow.this.
   */
  private static MyAdShow instance = new MyAdShow();
  /**
   * Holds RewardNativeWrap objects that ADRewardNative.showAd stores under its wrapKey before
   * starting AdVideoActivity; gRNM reads an entry by that key and rRNM removes it.
   */
  private Map<String,Object> rewardCache;

  public static MyAdShow getInstance(){
    return instance;
  }

  private MyAdShow() {
    rewardCache = new HashMap<>();
  }

  /**
   * Returns null when nothing is stored under the key, for example after rRNM has removed it.
   */
  public Object gRNM(String key) {
    return rewardCache.get(key);
  }

  public void rRNM(String key) {
    try {
      rewardCache.remove(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the medium code from the bundled asset before delegating; when the asset cannot be read
   * or lacks the field, the code is empty and the queued enable check does nothing.
   */
  public static void init(Context context, AppInitListener appInitListener){
    MediumCode = getMediumCode(context);
    init(MediumCode,context,appInitListener);
  }

  /**
   * Records the medium code, queues the enable check and reports the device description. Because
   * the check is posted rather than run inline, postDeviceInfo is issued first, and the enable
   * check runs only after the current message on this thread has finished.
   */
  public static void init(String mediumCode,final Context context, final AppInitListener appInitListener){
    MediumCode = mediumCode;
    ApiService apiService = ApiService.getInstance();
    //运行判断是否开启广告方法
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // Runs on the Looper of the thread that called init, because the Handler was created
        // there; that thread also waits out both blocking network requests inside checkAdEnabled.
        checkAdEnabled(context,appInitListener);
      }
    });
    //发送注册
    JSONObject jo = DeUtil.description(context);
    try {
      // The medium code is added to the device description before it is sent; if the put fails,
      // only the stack trace is printed and the JSON is sent without it.
      jo.put("MediumCode",MediumCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Only logs the outcome; nothing else in this class depends on the device-info response.
    apiService.postDeviceInfo(jo.toString(), new HttpCallback() {
      @Override
      public void onComplete(Response response) {
        NSLog.i(TAG, "onComplete/response:" + response.getBody());
      }

      @Override
      public void onError(Throwable throwable) {
        NSLog.e(TAG, "postDeviceInfo", throwable);
      }
    });
  }
  
  /**
   * Delegates to the SDK's MultiProcessFlag; isMultiProcess reads the same flag back and this
   * class keeps no copy of it.
   */
  public static void setMultiProcess(boolean multiProcess) {
    MultiProcessFlag.setMultiProcess(multiProcess);
  }

  public static boolean isMultiProcess() {
    return MultiProcessFlag.isMultiProcess();
  }

  /**
   * Synchronized on the class, so calls from init and from getAppId cannot interleave their writes
   * to the static fields. Both MService calls block the calling thread until their request thread
   * finishes. A null or non-200 response leaves every field and preference as it was and never
   * calls the listener.
   */
  private static synchronized void checkAdEnabled(final Context context,final AppInitListener appInitListener) {
    // Without a medium code nothing is requested and the listener is not called, so callers of
    // init with an empty code get no result at all.
    if (null == MediumCode || MediumCode.length()<=0) {
      return;
    }
    //动态请求
    Response response = new MService().checkADEnabled(MediumCode);

    // enabled is cleared first, so any 200 body other than Enabled=true together with an AppID
    // ends in the disabled branch below.
    if(response!=null&&response.getCode()==200){
      enabled = false;
      String body = response.getBody();
      try {

        JSONObject jo = new JSONObject(body);
        // Example: a body with Enabled true but no AppID keeps enabled false and runs the clearing
        // branch; a body with both sets appId from AppID and goes on to fetch the position list.
        if (jo.has("Enabled") && jo.getBoolean("Enabled") && jo.has("AppID")) {
          enabled = true;
          appId = jo.getString("AppID");
          // commit() writes synchronously, so the id is stored before the position list is
          // requested.
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("APPID", appId).commit();
          //记录广告位列表
          Response positionResponse = new MService().loadPositionID(MediumCode);
          if(positionResponse!=null&&positionResponse.getCode()==200){
            new MService().savePositionIds(positionResponse.getBody(),context);
          }else{
            NSLog.e(TAG, "loadPositionID,接口调用失败", new Exception(positionResponse == null ? "接口调用失败" : positionResponse.getMessage()));
          }
        }
        //广告开关关闭，或者没有AppID，不允许展示广告
        if (!enabled) {
          // Clears both the static fields and their preference keys, so the lazy getters cannot
          // fall back to codes stored by an earlier run while ads are disabled.
          appId = "";

          bannerPosId = "";
          bannerNativePosId = "";
          interstitialPosId = "";
          interstitialNativePosId = "";
          interstitialNativeExpressPosId = "";
          interstitialPortraitPosId = "";
          splashPosId = "";
          splashNativePosId = "";
          nativeExpressPosId = "";
          nativeExpressVideoPosId = "";
          nativePosId = "";
          nativeVideoPosId = "";
          rewardPosId = "";

          NSLog.i(TAG, "不允许开启广告["+MediumCode+"]");
          PreferenceManager.getDefaultSharedPreferences(context).edit()
              .remove("BannerPosID")
              .remove("InterteristalPosID")
              .remove("SplashPosID")
              .remove("SplashNativePosID")
              .remove("NativeExpressPosID")
              .remove("NativeExpressSupportVideoPosID")
              .remove("NativePosID")
              .remove("NativeVideoPosID")
              .remove("RewardPosID")
              .remove("BannerNativePosID")
              .remove("InterteristalNativePosID")
              .remove("InterteristalNativeExpressPosID")
              .remove("InterPortraitPosID")
              .remove("APPID")
              .commit();
        }
        if (appInitListener != null) {
          // The listener receives a text message, not a flag, naming the medium code and whether
          // ads were allowed.
          appInitListener.initResult(enabled?MediumCode+"open ad":MediumCode+"not allowed open ad");
        }
      } catch (JSONException e) {
        // A body that is not valid JSON lands here after enabled was already set false, so ads
        // stay disabled in memory while the stored preferences are left untouched.
        if (appInitListener != null) {
          appInitListener.initResult("判断是否开启广告失败["+MediumCode+"]"+e.getMessage());
        }
        NSLog.e(TAG, "判断是否开启广告失败["+MediumCode+"]", e);
      }
    }
  }

  /**
   * Reads the bundled asset as UTF-8 JSON and returns one string field from it. An unreadable
   * asset, an empty file or an absent field all yield an empty string, which makes checkAdEnabled
   * skip the server check.
   */
  private static String getMediumCode(Context context) {
    try {// 读取配置文件
      InputStream is = context.getAssets().open("gdtucfg");

      // The buffer is sized from available() and filled with a single read call before the stream
      // is closed.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();

      String text = new String(buffer, "utf-8");
      if (null != text && text.length() != 0) {
        JSONObject jo = new JSONObject(text);
        if (jo.has("gdt_m_c")) {
          return jo.getString("gdt_m_c");
        } else {
          NSLog.e(TAG, "未配置mediaCode", new Exception("gdtucfg"));
        }
      } else {
        NSLog.e(TAG, "未获取mediaCode", new Exception("gdtucfg"));
      }

    } catch (Exception e) {
      NSLog.e(TAG, "获取mediaCode失败：", e);
    }
    return "";
  }

  /**
   * 创建banner
   *
   * @param activity 当前Activity
   * @param container 广告父容器
   * @param visibleOnLoad 广告加载成功是否立刻可见
   * @param listener 广告事件回调
   */
  public ADBanner addBanner(Activity activity, ViewGroup container, boolean visibleOnLoad,
      ADListener listener) throws Exception {
    // Each call builds a new ADBanner; banners returned by earlier calls are neither reused nor
    // removed here.
    return new ADBanner().initWithContainer(activity, container, visibleOnLoad, listener);
  }

  /**
   * 创建banner
   *
   * @param activity 当前Activity
   * @param containerId 广告父容器id
   * @param visibleOnLoad 广告加载成功是否立刻可见
   * @param listener 广告事件回调
   */
  public ADBanner addBanner(Activity activity, int containerId, boolean visibleOnLoad,
      ADListener listener) throws Exception {
    // The container is looked up by id in the activity; an id that is not found leads to the
    // precondition error and exception.
    return new ADBanner().initWithContainerId(activity, containerId, visibleOnLoad, listener);
  }

  /**
   * 创建banner
   *
   * @param activity 当前Activity
   * @param bannerPosition 指定位置
   * @param visibleOnLoad 广告加载成功是否立刻可见
   * @param listener 广告事件回调
   */
  public ADBanner addBanner(Activity activity, BannerPosition bannerPosition, int marginTop,
      boolean visibleOnLoad, ADListener listener) throws Exception {
    // marginTop is in raw pixels, not dp, and becomes the bottom margin whenever the position is
    // not TOP.
    return new ADBanner().initWithPosition(activity, bannerPosition, marginTop, visibleOnLoad, listener);
  }

  public ADInterstitial addInterstitial(Activity activity, boolean autoShow, ADListener listener)
      throws Exception {
    // autoShow decides whether the loaded ad appears immediately or waits for show() or
    // showAsPopupWindow().
    return new ADInterstitial().init(activity, autoShow, listener);
  }

  public ADSplash addSplash(Activity activity, ViewGroup container, View skipView,
      int fetchTimeout, ADSplashListener listener) throws Exception {
    // fetchTimeout goes unchanged to the SDK splash; when a native splash position exists,
    // skipView and the listener go to the native splash view instead.
    return new ADSplash().init(activity, container, skipView, fetchTimeout, listener);
  }

  public ADNativeExpress addNativeExpress(Activity activity, int width, int height,
      ViewGroup container, boolean visibleOnLoad, boolean supportVideo,int adCount,
      ADNativeExpressListener listener) throws Exception {
    // width and height reach the SDK ad size unchanged, supportVideo selects the video-capable
    // template position, and adCount below 1 becomes 1.
    return new ADNativeExpress().initWithContainer(activity,width, height, container, visibleOnLoad,
        supportVideo,adCount, listener);
  }

  public ADNativeExpress addNativeExpress(Activity activity, int width, int height,
      int marginLeft,int marginTop, boolean visibleOnLoad, boolean supportVideo,int adCount,
      ADNativeExpressListener listener) throws Exception {
    // Margins are in dp; a centered FrameLayout is created over the content to hold the ads.
    return new ADNativeExpress().initWithMargins(activity,width, height,marginLeft,marginTop, visibleOnLoad,
        supportVideo,adCount, listener);
  }

  /**
   * 获取模板广告列表
   */
  public ADNativeExpressList loadNativeExpress(Context context,
      boolean supportVideo,ADNativeExpressListListener listener) throws Exception {
    // Builds the SDK object without requesting anything; call loadAd(count) on the result to
    // receive views.
    return new ADNativeExpressList().init(context,supportVideo,listener);
  }

  /**
   * 加载自渲染广告到指定容器
   */
  public ADNativeCustom addNativeCustom(Activity activity, int width, int height,
      ViewGroup container, boolean visibleOnLoad, boolean showClose,int adCount,ADNativeCustomListener listener)
      throws Exception {
    // Uses NativePosID; positive width and height are treated as dp when each ad view is laid out.
    return new ADNativeCustom().initWithContainer(activity,width, height, container, visibleOnLoad,showClose,adCount, listener);
  }

  /**
   * 加载自渲染广告，按边距添加到页面
   */
  public ADNativeCustom adNativeCustom(Activity activity, int width, int height,
      int marginLeft,int marginTop, boolean visibleOnLoad, boolean showClose,int adCount,ADNativeCustomListener listener)
      throws Exception {
    // Same as addNativeCustom, but places a new white, centered FrameLayout over the content with
    // dp margins.
    return new ADNativeCustom().initWithMargins(activity,width, height,marginLeft,marginTop, visibleOnLoad,showClose,adCount, listener);
  }

  /**
   * 加载自渲染广告列表
   */
  public ADNativeCustomList loadNativeCustomList(Context context, ADNativeCustomListListener listener)
      throws Exception {
    // Nothing is fetched until loadAd(count) is called on the returned object.
    return new ADNativeCustomList().loadAdList(context,listener);
  }

  public ADNativeMedia addNativeMedia(Activity activity, ViewGroup container, boolean visibleOnLoad,boolean showClose,
      boolean autoPlay,int adCount, ADNativeMediaListener listener) throws Exception {
    // autoPlay and the current volume setting are applied when each video finishes preloading and
    // is bound to its view.
    return new ADNativeMedia().initWithContainer(activity, container, visibleOnLoad,showClose, autoPlay,adCount, listener);
  }

  public ADNativeMedia addNativeMedia(Activity activity, int marginLeft,int marginTop, boolean visibleOnLoad, boolean showClose,
      boolean autoPlay,int adCount, ADNativeMediaListener listener) throws Exception {
    // Margins are in dp; the created container is centered over the content and removed again by
    // destroy.
    return new ADNativeMedia().initWithMargins(activity,marginLeft,marginTop, visibleOnLoad,showClose, autoPlay,adCount, listener);
  }

  /**
   * 加载自渲染视频广告列表
   */
  public ADNativeMediaList loadNativeMediaList(Activity activity, ADNativeMediaListListener listener)
      throws Exception {
    // Builds the SDK media ad only; the caller requests data with loadAd(count).
    return new ADNativeMediaList().loadAdList(activity,listener);
  }

  /**
   * 加载自渲染视频贴片到指定容器
   */
  public ADNativeMediaPaster addNativeMediaPaster(Activity activity, ViewGroup container, boolean visibleOnLoad,
      boolean autoPlay,int delayClose, ADNativeMediaPasterListener listener) throws Exception {
    // delayClose is the close-button delay in seconds; for image ads -1 becomes 5, while video ads
    // receive the value as given.
    return new ADNativeMediaPaster().initWithContainer(activity, container, visibleOnLoad, autoPlay,delayClose, listener);
  }

  /**
   * 加载自渲染视频贴片，添加到页面中央
   */
  public ADNativeMediaPaster addNativeMediaPaster(Activity activity, boolean visibleOnLoad, boolean autoPlay,int delayClose,
      ADNativeMediaPasterListener listener) throws Exception {
    // Zero margins, so the created container sits at the center of the content area.
    return new ADNativeMediaPaster().initWithMargins(activity,0,0, visibleOnLoad, autoPlay,delayClose, listener);
  }

  public ADReward addRewardVideo(Activity activity, ADRewardListener listener) throws Exception {
    // Only builds the reward video object; loadAd and the autoShow flag decide whether it opens
    // when loaded.
    return new ADReward().init(activity, listener);
  }

  public ADRewardNative adPreVideo(Activity activity, ADRewardListener listener)
      throws Exception {
    // Builds nothing until loadAd, which picks the reward position or, when that is empty, the
    // native video position.
    return new ADRewardNative().init(activity, listener);
  }

  /**
   * Returns the app id to pair with a position code. If ads still count as enabled but no global
   * id is known, it runs checkAdEnabled synchronously first, which blocks on the network and only
   * logs the result. A per-position id from appIdByKey wins; otherwise the global id is returned,
   * after logging when it is empty.
   */
  private String getAppId(Context context,String codeId){
    if (enabled && TextUtils.isEmpty(appId)) {
      checkAdEnabled(context, new AppInitListener() {
        @Override
        public void initResult(String result) {
          GDTLogUtil.e(result);
        }
      });
    }
    // Example: a position entry with PositionCode p and Id q makes getAppId(context, p) return q,
    // while codes never cached get the global appId.
    if(null!=appIdByKey && appIdByKey.containsKey(codeId)){
      return appIdByKey.get(codeId);
    }

    if(TextUtils.isEmpty(appId)){
      NSLog.e(TAG,"广告ID空",new Exception("APPID null"));
    }
    return appId;
  }

  /**
   * An absent key reads as an empty string, which every getter treats the same as an unset code.
   */
  private String getPrefString(Context context,String key){
    return  PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
  }

  /**
   * Each position getter follows this pattern: use the static field if set, otherwise load it from
   * its preference key and log when it is still empty. An empty result is returned rather than
   * thrown, and each caller decides how to handle it.
   */
  private String getBannerPosId(Context context){
    if(TextUtils.isEmpty(bannerPosId)){
      bannerPosId = getPrefString(context,"BannerPosID");
      if(TextUtils.isEmpty(bannerPosId)){
        NSLog.e(TAG,"广告条ID空"  ,new Exception("BannerPosID null"));
      }
    }
    return bannerPosId;
  }
  /**
   * ADBanner uses this to choose its path; an empty result sends it straight to the SDK
   * BannerView.
   */
  private String getBannerNativePosId(Context context){
    if(TextUtils.isEmpty(bannerNativePosId)){
      bannerNativePosId = getPrefString(context,"BannerNativePosID");
      if(TextUtils.isEmpty(bannerNativePosId)){
        NSLog.e(TAG,"广告条ID空"  ,new Exception("BannerNativePosID null"));
      }
    }
    return bannerNativePosId;
  }
  /**
   * In portrait the portrait code is preferred, but a landscape code already held in memory is
   * returned when no portrait code is, before preferences are consulted. Example: portrait,
   * interstitialPortraitPosId empty and interstitialPosId set gives interstitialPosId; both empty
   * gives InterPortraitPosID from preferences, which may be empty too.
   */
  private String getInterstitialPosId(Context context){
    if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
      if(TextUtils.isEmpty(interstitialPortraitPosId)
          && !TextUtils.isEmpty(interstitialPosId))
      {
        return interstitialPosId;
      }
      if(TextUtils.isEmpty(interstitialPortraitPosId)){
        interstitialPortraitPosId = getPrefString(context,"InterPortraitPosID");
        if(TextUtils.isEmpty(interstitialPortraitPosId)){
          NSLog.e(TAG,"插屏ID空"  ,new Exception("InterPortraitPosID null"));
        }
      }
      return interstitialPortraitPosId;
    }
    // Landscape and undefined orientations use the general interstitial key only.
    if(TextUtils.isEmpty(interstitialPosId)){
      interstitialPosId = getPrefString(context,"InterteristalPosID");
      if(TextUtils.isEmpty(interstitialPosId)){
        NSLog.e(TAG,"插屏ID空"  ,new Exception("InterteristalPosID null"));
      }
    }
    return interstitialPosId;
  }
  /**
   * An empty value makes ADInterstitial skip the template step and use the plain SDK interstitial.
   */
  private String getInterstitialNativeExpressPosId(Context context){
    if(TextUtils.isEmpty(interstitialNativeExpressPosId)){
      interstitialNativeExpressPosId = getPrefString(context,"InterteristalNativeExpressPosID");
      if(TextUtils.isEmpty(interstitialNativeExpressPosId)){
        NSLog.e(TAG,"插屏ID空"  ,new Exception("InterteristalNativeExpressPosID null"));
      }
    }
    return interstitialNativeExpressPosId;
  }
  /**
   * A non-empty value makes ADInterstitial start with the self-rendered step; init and loadAd both
   * read it.
   */
  private String getInterstitialNativePosId(Context context){
    if(TextUtils.isEmpty(interstitialNativePosId)){
      interstitialNativePosId = getPrefString(context,"InterteristalNativePosID");
      if(TextUtils.isEmpty(interstitialNativePosId)){
        NSLog.e(TAG,"插屏ID空"  ,new Exception("InterteristalNativePosID null"));
      }
    }
    return interstitialNativePosId;
  }
  /**
   * Used by ADSplash for the SDK splash, either directly or as the fallback after the native
   * splash.
   */
  private String getSplashPosId(Context context){
    if(TextUtils.isEmpty(splashPosId)){
      splashPosId = getPrefString(context,"SplashPosID");
      if(TextUtils.isEmpty(splashPosId)){
        NSLog.e(TAG,"开屏ID空"  ,new Exception("SplashPosID null"));
      }
    }
    return splashPosId;
  }
  /**
   * A non-empty value makes ADSplash try the native image splash first.
   */
  private String getSplashNativePosId(Context context){
    if(TextUtils.isEmpty(splashNativePosId)){
      splashNativePosId = getPrefString(context,"SplashNativePosID");
      if(TextUtils.isEmpty(splashNativePosId)){
        NSLog.e(TAG,"开屏原生ID空"  ,new Exception("SplashNativePosID null"));
      }
    }
    return splashNativePosId;
  }
  /**
   * Template position used when supportVideo is false, by ADNativeExpress and ADNativeExpressList.
   */
  private String getNativeExpressPosId(Context context){
    if(TextUtils.isEmpty(nativeExpressPosId)){
      nativeExpressPosId = getPrefString(context,"NativeExpressPosID");
      if(TextUtils.isEmpty(nativeExpressPosId)){
        NSLog.e(TAG,"原生广告（模板）ID空"  ,new Exception("NativeExpressPosID null"));
      }
    }
    return nativeExpressPosId;
  }
  /**
   * Template position used when supportVideo is true, by the same two classes.
   */
  private String getNativeExpressVideoPosId(Context context){
    if(TextUtils.isEmpty(nativeExpressVideoPosId)){
      nativeExpressVideoPosId = getPrefString(context,"NativeExpressSupportVideoPosID");
      if(TextUtils.isEmpty(nativeExpressVideoPosId)){
        NSLog.e(TAG,"原生广告（模板）ID空"  ,new Exception("NativeExpressSupportVideoPosID null"));
      }
    }
    return nativeExpressVideoPosId;
  }
  /**
   * Shared by ADNativeMedia, ADNativeMediaList, ADNativeMediaPaster and the ADRewardNative
   * fallback.
   */
  private String getNativeVideoPosId(Context context){
    if(TextUtils.isEmpty(nativeVideoPosId)){
      nativeVideoPosId = getPrefString(context,"NativeVideoPosID");
      if(TextUtils.isEmpty(nativeVideoPosId)){
        NSLog.e(TAG,"原生视频广告（自渲染）ID空"  ,new Exception("NativeVideoPosID null"));
      }
    }
    return nativeVideoPosId;
  }
  /**
   * Used by ADNativeCustom unless it was given its own position, and by ADNativeCustomList.
   */
  private String getNativePosId(Context context){
    if(TextUtils.isEmpty(nativePosId)){
      nativePosId = getPrefString(context,"NativePosID");
      if(TextUtils.isEmpty(nativePosId)){
        NSLog.e(TAG,"原生视频广告（自渲染）ID空"  ,new Exception("NativePosID null"));
      }
    }
    return nativePosId;
  }

  /**
   * Read by ADReward, and by ADRewardNative to choose between the reward video and the native
   * video fallback.
   */
  private String getRewardPosId(Context context){
    if(TextUtils.isEmpty(rewardPosId)){
      rewardPosId = getPrefString(context,"RewardPosID");
      if(TextUtils.isEmpty(rewardPosId)){
        NSLog.e(TAG,"激励视频广告ID空"  ,new Exception("RewardPosID null"));
      }
    }
    return rewardPosId;
  }

  /**
   * Converts dp to px using the display density; example: 50 dp at density 2.75 gives 137.5 + 0.5,
   * truncated to 138 px, and 0 dp gives 0.
   */
  private static int dipToPx(Context context, float dip) {
    float density = context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel.
    return (int) (dip * density + 0.5f);
  }

  /**
   * Blocking server client for the enable check and the position list. Each request runs on a new
   * thread, but the caller waits on the FutureTask, so a method returns only once the request has
   * finished or failed. Any exception, including an interrupted wait, makes the method return
   * null.
   */
  private static class MService {
    private final  String tag = "MService";

    private final String baseUrl;
    private MService() {
      // The base URL comes from ApiService; both requests append the same path and differ only in
      // their parameters and headers.
      baseUrl = ApiService.getInstance().getWord();
    }

    public Response checkADEnabled(final String mediaCode) {
      Response resp = null;
      try {
        FutureTask<Response> task = new FutureTask<Response>(new Callable<Response>() {
          @Override public Response call() {
            Request request = Request.newRequest(
                new Request.Builder().url(baseUrl + "Medium").method(HttpMethod.GET)
                    .headers("Content-Type", "text/plain; charset=UTF-8")
                    .params("MediumCode", mediaCode));
            return request.execute();
          }
        });
        // 启动线程开始异步执行
        new Thread(task).start();
        // get() blocks the calling thread until call() has returned the response.
        resp = task.get();
      } catch (Exception e) {
        e.printStackTrace();
        NSLog.e(tag,"checkADEnabled error:",e);
      }
      return resp;
    }

    /**
     * Differs from checkADEnabled only by the PositionType parameter of -1 and the JSON Accept
     * header.
     */
    public Response loadPositionID(final String mediaCode) {
      Response resp = null;
      try {
        FutureTask<Response> task = new FutureTask<Response>(new Callable<Response>() {
          @Override public Response call() {
            Request request = Request.newRequest(
                    new Request.Builder().url(baseUrl + "Medium").method(HttpMethod.GET)
                            .headers("Content-Type", "text/plain; charset=UTF-8")
                            .headers("Accept", "application/json")
                            .params("PositionType", "-1")
                            .params("MediumCode", mediaCode));
            return request.execute();
          }
        });
        // 启动线程开始异步执行
        new Thread(task).start();
        resp = task.get();
      } catch (Exception e) {
        e.printStackTrace();
        NSLog.e(tag,"loadPositionID error:",e);
      }
      return resp;
    }

    /**
     * Parses the position list, replaces every in-memory position code and writes the new codes
     * back to preferences. An empty or unparseable array leaves the old codes untouched. The
     * removals go through a separate editor committed at once, while the new values collect in
     * editor and are committed at the end even if parsing stopped partway.
     */
    private void savePositionIds(String body,Context context){
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = sp.edit();

      try {
        NSLog.d(tag,"load pos id:"+body);
        JSONArray jsonArray = new JSONArray(body);
        // The reset runs only when the array has entries, so an empty list from the server keeps
        // the previous codes rather than wiping them.
        if(jsonArray!=null&&jsonArray.length()>0) {
          bannerPosId = "";
          interstitialPosId = "";
          splashPosId = "";
          splashNativePosId = "";
          nativeExpressPosId = "";
          nativeExpressVideoPosId = "";
          nativePosId = "";
          nativeVideoPosId = "";
          rewardPosId = "";
          bannerNativePosId = "";
          interstitialNativePosId = "";
          interstitialNativeExpressPosId = "";
          interstitialPortraitPosId = "";
          // This separate editor commits the removals now; the puts gathered in editor are
          // committed last, so they land after the removals and are not undone by them.
          sp.edit()
              .remove("BannerPosID")
              .remove("InterteristalPosID")
              .remove("SplashPosID")
              .remove("SplashNativePosID")
              .remove("NativeExpressPosID")
              .remove("NativeExpressSupportVideoPosID")
              .remove("NativePosID")
              .remove("NativeVideoPosID")
              .remove("RewardPosID")
              .remove("BannerNativePosID")
              .remove("InterteristalNativePosID")
              .remove("InterteristalNativeExpressPosID")
              .remove("InterPortraitPosID")
              .commit();

          // Entries without PositionType are skipped. A non-integer type or an absent IsLoad
          // throws JSONException, which ends the loop, so later entries are not read while earlier
          // ones are still committed.
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item.has("PositionType")) {
              // PositionType picks the format: 0 banner, 1 interstitial, 2 splash, 3 template, 4
              // native video, 5 native, 6 video template, 7 portrait interstitial, 8 reward, 9
              // native splash, 10 native banner, 11 template interstitial, 12 native interstitial;
              // other values are ignored.
              int positionType = item.getInt("PositionType");
              int isLoad = item.getInt("IsLoad");
              // IsLoad other than 1 stores an empty code, which switches that format off: its
              // getter then finds nothing and logs an empty id.
              if (positionType == 0) {
                //横幅
                bannerPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("BannerPosID", bannerPosId);
                // Besides its own key, the Id is stored under a preference key equal to the
                // position code and cached in appIdByKey for getAppId.
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(bannerPosId, item.getString("Id"));
                  editor.putString(bannerPosId, (String) item.get("Id"));
                }
              } else if (positionType == 1) {
                interstitialPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("InterteristalPosID", interstitialPosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(interstitialPosId, item.getString("Id"));
                  editor.putString(interstitialPosId, (String) item.get("Id"));
                }
              } else if (positionType == 2) {
                splashPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("SplashPosID", splashPosId);
                if (item.has("Id")) {
                  cachePositionId(splashPosId, item.getString("Id"));
                  editor.putString(splashPosId, (String) item.get("Id"));
                }
              } else if (positionType == 3) {
                nativeExpressPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("NativeExpressPosID", nativeExpressPosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(nativeExpressPosId, item.getString("Id"));
                  editor.putString(nativeExpressPosId, (String) item.get("Id"));
                }
              } else if (positionType == 4) {
                // Native video and video template entries (types 4 and 6) store only the code, so
                // getAppId uses the global app id for them.
                nativeVideoPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("NativeVideoPosID", nativeVideoPosId);
              } else if (positionType == 5) {
                nativePosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("NativePosID", nativePosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(nativePosId, item.getString("Id"));
                  editor.putString(nativePosId, (String) item.get("Id"));
                }
              }  else if (positionType == 6) {
                nativeExpressVideoPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("NativeExpressSupportVideoPosID", nativeExpressVideoPosId);
              }  else if (positionType == 7) {
                //竖屏插屏
                interstitialPortraitPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("InterPortraitPosID", interstitialPortraitPosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(interstitialPortraitPosId, item.getString("Id"));
                  editor.putString(interstitialPortraitPosId, (String) item.get("Id"));
                }
              } else if (positionType == 8) {
                //激励广告
                rewardPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("RewardPosID", rewardPosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(rewardPosId, item.getString("Id"));
                  editor.putString(rewardPosId, (String) item.get("Id"));
                }
              } else if (positionType == 9) {
                //开屏原生
                splashNativePosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("SplashNativePosID", splashNativePosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(splashNativePosId, item.getString("Id"));
                  editor.putString(splashNativePosId, (String) item.get("Id"));
                }
              } else if (positionType == 10) {
                //banner原生自渲染
                bannerNativePosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("BannerNativePosID", bannerNativePosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(bannerNativePosId, item.getString("Id"));
                  editor.putString(bannerNativePosId, (String) item.get("Id"));
                }
              }  else if (positionType == 11) {
                //插屏模板
                interstitialNativeExpressPosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("InterteristalNativeExpressPosID", interstitialNativeExpressPosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(interstitialNativeExpressPosId, item.getString("Id"));
                  editor.putString(interstitialNativeExpressPosId, (String) item.get("Id"));
                }
              } else if (positionType == 12) {
                //插屏自渲染
                interstitialNativePosId = isLoad == 1 ? item.getString("PositionCode") : "";
                editor.putString("InterteristalNativePosID", interstitialNativePosId);
                if (item.has("Id") && item.get("Id") != null) {
                  cachePositionId(interstitialNativePosId, item.getString("Id"));
                  editor.putString(interstitialNativePosId, (String) item.get("Id"));
                }
              }
            }

          }
        }
      } catch (JSONException e) {
        NSLog.e(tag, "loadPositionID,解析body[" + body + "]失败", e);
      }
      editor.commit();
    }
  }

  /**
   * Records a position code to Id pair for getAppId. Pairs with an empty or null side are dropped,
   * so switched-off positions add nothing, and a repeated code overwrites its earlier Id.
   */
  private static void cachePositionId(String pid,String appId){
    if(null==appIdByKey){
      appIdByKey = new HashMap<>();
    }
    if(null!=pid && pid.length()>0 && null!=appId && appId.length()>0){
      appIdByKey.put(pid,appId);
    }
  }
  /**
   * 横幅
   */
  public class ADBanner {
    /**
     * Banner state for one placement. A native banner on BannerNativePosID is tried first and
     * reloaded by refreshTask on handler; if it fails or no native position exists, an SDK
     * BannerView fills the container and refreshes itself. bannerView holds whichever view is
     * showing, and its runtime type decides how refresh, the close button and destroy behave.
     */
    private Activity activity;
    private ViewGroup container;
    private View bannerView;
    private boolean visibleOnLoad;
    private boolean showClose;
    private NativeAD nativeAD;
    private ADListener listener;
    /**
     * Seconds between reloads; 0 or less stops the native reload timer, and BannerView receives
     * the value as is.
     */
    private int refreshInterval = 30;
    /**
     * True only when this object created the container over the activity content, so destroyBanner
     * detaches the container itself only in that case.
     */
    private boolean containerAdded;
    /**
     * Bound to the thread that creates the ADBanner; refreshTask and the 3 s retry run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * The native ad currently shown. It is not reset between loads, so a later batch holding only
     * type 2 ads renders this earlier pick again instead of reloading.
     */
    private NativeADDataRef nativeRef = null;


    private ADBanner() {
    }

    private ADBanner initWithContainer(Activity activity, ViewGroup container, boolean visibleOnLoad,
        ADListener listener) throws Exception {
      try {
        // A fresh ADBanner has no view or container yet, so this only cancels refreshTask; errors
        // are printed and ignored.
        destroyBanner();
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.activity =activity;
      this.visibleOnLoad = visibleOnLoad;
      this.container = container;
      this.listener = listener;
      loadForContainer(container);
      return this;
    }

    private ADBanner initWithContainerId(Activity activity, int containerId, boolean visibleOnLoad,
        ADListener listener) throws Exception {
      try {
        destroyBanner();
      } catch (Exception e) {
        NSLog.e(TAG, "initBanner.destory", e);
      }
      this.activity =activity;
      this.visibleOnLoad = visibleOnLoad;
      this.listener = listener;
      if (null != this.activity) {
        try {
          // findViewById returns null rather than throwing for an unknown id, so that case reaches
          // checkPrecondition, which reports the error and throws.
          container = this.activity.findViewById(containerId);
        } catch (Exception e) {
          NSLog.e(TAG, "initBanner", e);
          container = null;
          throw new Exception("初始化失败,广告容器未找到");
        }
      }
      loadForContainer(container);
      return this;
    }

    private ADBanner initWithPosition(Activity activity, BannerPosition bannerPosition, int marginTop,
        boolean visibleOnLoad, ADListener listener) throws Exception{
      try {
        destroyBanner();
      } catch (Exception e) {
        NSLog.e(TAG, "initBanner.destory", e);
      }
      this.activity =activity;
      this.visibleOnLoad = visibleOnLoad;
      this.listener = listener;
      if (null != this.activity) {
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        // marginTop is used in pixels; for BOTTOM, and any other position, it becomes the bottom
        // margin.
        if (bannerPosition == BannerPosition.TOP) {
          para.topMargin = marginTop;
          para.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        } else {
          para.bottomMargin = marginTop;
          para.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        }
        // The new FrameLayout is layered over the activity content; containerAdded lets
        // destroyBanner detach it later.
        container = new FrameLayout(activity);
        this.activity.addContentView(container, para);
        containerAdded = true;
      }
      loadForContainer(container);
      return this;
    }

    private void loadForContainer(ViewGroup container) throws Exception {
      // A non-empty native banner position selects the native path; otherwise the SDK BannerView
      // is built directly.
      final String posID = getBannerNativePosId(activity);
      if(null!=posID&&posID.length()>0){
        loadNativeBanner(posID);
      }else{
        loadBannerView();
      }
    }

    /**
     * Builds an SDK BannerView in the container. Pending native reloads are cancelled first
     * because BannerView runs its own refresh with refreshInterval. The load is posted 100 ms
     * later on the container, and any failure destroys the banner and throws a generic exception.
     */
    private void loadBannerView() throws Exception {
      checkPrecondition();
      try {
        if (null != handler) {
          handler.removeCallbacks(refreshTask);
        }
        String posID = getBannerPosId(activity);
        BannerView banner = new BannerView(activity,ADSize.BANNER,
                getAppId(activity,posID),posID);
        banner.setRefresh(refreshInterval);
        banner.setShowClose(showClose);
        banner.setADListener(new BannerListener());

        if (null != container) {
          container.removeAllViews();
        }
        bannerView = banner;
        container.addView(bannerView);
        bannerView.setBackgroundColor(Color.parseColor("#80000000"));
        // With visibleOnLoad false the container is hidden and stays hidden after the ad arrives,
        // until the caller calls setVisible(true).
        if (!visibleOnLoad) {
          setVisible(false);
        }
        container.postDelayed(new Runnable() {
          @Override public void run() {
            loadAd();
          }
        }, 100);
      } catch (Exception e) {
        NSLog.e(TAG, "init", e);
        if (null != bannerView) {
          destroyBanner();
        }
        throw new Exception("初始化失败");
      }
    }

    /**
     * Requests 3 native ads and shows the first whose pattern type is not 2 as an AdNativeBanner
     * 50 dp high. An empty batch retries after 3 s, and a batch of only type 2 ads reloads at once
     * while nothing has been picked. Errors go to the listener and then fall back to
     * loadBannerView.
     */
    private void loadNativeBanner(String posID) throws Exception{
      checkPrecondition();
      nativeAD = new NativeAD(activity, getAppId(activity,posID), posID, new NativeAD.NativeAdListener() {
        @Override
        public void onADLoaded(List<NativeADDataRef> adList) {
          // An empty result schedules refreshTask 3 seconds later instead of reporting an error to
          // the listener.
          if (null == adList || adList.size() == 0) {
            try {
              handler.removeCallbacks(refreshTask);
              handler.postDelayed(refreshTask, 3000);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            // 取第一个非视频类型（2）的广告
            for (int i = 0; i < adList.size(); i++) {
              if(adList.get(i).getAdPatternType()!=2) {
                nativeRef = adList.get(i);
                break;
              }
            }
            if(null==nativeRef){
              //没有非视频类型广告则重新加载
              try {
                handler.removeCallbacks(refreshTask);
                // Reloads immediately with no delay, and keeps doing so for as long as batches
                // contain only type 2 ads and no earlier ad was picked.
                nativeAD.loadAD(3);
              } catch (Exception e) {
                e.printStackTrace();
              }
              return;
            }

            if (null != container) {
              container.removeAllViews();
            }
            AdNativeBanner nativeBanner = new AdNativeBanner(activity);
            nativeBanner.setLogoImage(nativeRef.getIconUrl());
            nativeBanner.setTitle(nativeRef.getTitle());
            nativeBanner.setText(nativeRef.getDesc());
            nativeBanner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
            nativeBanner.buttonView.setOnClickListener(new ClosedClick(nativeBanner,nativeRef));
            // Exposure is reported for the view before the click listener is attached.
            nativeRef.onExposured(nativeBanner);
            nativeBanner.setOnClickListener(new AdClick(nativeRef));
            bannerView = nativeBanner;
            bannerView.setBackgroundColor(Color.parseColor("#80000000"));
            // Width matches the container; height is 50 dp converted to px, for example 138 px at
            // density 2.75.
            container.addView(nativeBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dipToPx(activity,50)));

            // Any pending reload is replaced by one refreshInterval seconds ahead; example: 30
            // posts it 30000 ms later, and 0 posts nothing.
            handler.removeCallbacks(refreshTask);
            if (refreshInterval > 0) {
              handler.postDelayed(refreshTask, refreshInterval * 1000);
            }

            if (listener != null && null != activity) {
              listener.onSuccess();
            }
          }
        }

        // The listener first gets the error and, if the BannerView fallback then fills, a later
        // onSuccess, so it can see both for one banner.
        @Override
        public void onNoAD(AdError adError) {
          handler.removeCallbacks(refreshTask);
          if (listener != null && null != activity) {
            listener.onError(adError);
          }
          NSLog.i(TAG, "没有原生自渲染，取原生banner");
          try {
            loadBannerView();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onADStatusChanged(NativeADDataRef ad) {

        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
          handler.removeCallbacks(refreshTask);
          if (listener != null && null != activity) {
            listener.onError(adError);
          }
          NSLog.i(TAG, "没有原生自渲染，取原生banner");
          try {
            loadBannerView();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      if(null == nativeAD){
        loadBannerView();
      }else {
        nativeAD.loadAD(3);
      }
    }

    /**
     * Close button handler for the native banner: calls onClose, then destroys the banner; if
     * either step throws, destroy is tried once more.
     */
    class ClosedClick implements View.OnClickListener{
      private ViewGroup group;
      private NativeADDataRef ref;

      private ClosedClick(ViewGroup group,NativeADDataRef ref) {
        this.group = group;
        this.ref = ref;
      }

      @Override
      public void onClick(View v) {
        try {
          if (listener != null) {
            listener.onClose();
          }
          destroyBanner();
        } catch (Exception e) {
          NSLog.e(TAG, "adnativecustombanner.closedClick", e);
          try {
            destroyBanner();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    class AdClick implements View.OnClickListener{
      private NativeADDataRef ref;

      private AdClick(NativeADDataRef ref) {
        this.ref = ref;
      }

      @Override
      public void onClick(View v) {
        if(null!=ref) {
          ref.onClicked(v);
        }
      }
    }

    /**
     * Reloads 3 native ads while nativeAD and activity are set; onADLoaded posts it again, so
     * reloading continues until destroyBanner removes it or refreshInterval is 0 or less.
     */
    private Runnable refreshTask = new Runnable() {
      @Override
      public void run() {
        if(null!=nativeAD && null!=activity) {
          nativeAD.loadAD(3);
        }
      }
    };

    /**
     * 设置广告轮播间隔时间
     *
     * @param interval 轮播间隔，单位秒，0为不轮播
     */
    public void setRefresh(int interval) {
      // Takes effect at once: BannerView gets the new interval, while for the native banner the
      // pending reload is replaced, and none is posted for 0 or less.
      refreshInterval = interval;
      if (null != bannerView) {
        if (bannerView instanceof BannerView) {
          ((BannerView) bannerView).setRefresh(refreshInterval);
        } else {
          handler.removeCallbacks(refreshTask);
          if(refreshInterval > 0){
            handler.postDelayed(refreshTask,refreshInterval * 1000);
          }
        }
      }
    }

    /**
     * 是否显示关闭按钮
     *
     * @param showClose 是否显示关闭按钮
     */
    public void setShowClose(boolean showClose) {
      // showClose starts false, so the close button stays hidden until this is called; the value
      // is stored for later banners too, and the cast holds because bannerView is one of the two
      // types built here.
      this.showClose = showClose;
      if (null != bannerView) {
        try {
          if (bannerView instanceof BannerView) {
            ((BannerView) bannerView).setShowClose(this.showClose);
          } else {
            ((AdNativeBanner)bannerView).buttonView.setVisibility(this.showClose? View.VISIBLE:View.GONE);
          }
        } catch (Exception e) {
          e.printStackTrace();
          NSLog.e(TAG, "banner setShowClose:", e);
        }

      }
    }

    /**
     * 加载广告
     */
    public void loadAd() {
      // Does nothing before a banner view exists; for the native banner it requests 3 ads at once,
      // outside the reload timer.
      if (null != bannerView) {
        if (bannerView instanceof BannerView) {
          ((BannerView) bannerView).loadAD();
        }else{
          if(null!=nativeAD){
            nativeAD.loadAD(3);
          }
        }
      }
    }

    /**
     * 移除banner
     */
    public void removeBanner() {
      // After removal, loadAd does nothing when a container existed, because bannerView has been
      // cleared.
      destroyBanner();
    }

    /**
     * 设置可见性
     *
     * @param visible 是否可见
     */
    public void setVisible(boolean visible) {
      // Hides with GONE, so the container gives up its layout space instead of leaving an empty
      // gap.
      if (null != container) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * 销毁banner
     */
    private void destroyBanner() {
      // Cancels refreshTask, empties the container, detaches a container this class created and
      // destroys an SDK BannerView. A native banner view is only dropped, and nativeAD is not
      // released here.
      if(null != handler){
        handler.removeCallbacks(refreshTask);
      }
      if (null != container) {
        container.removeAllViews();
        if (null != bannerView) {
          if (containerAdded) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
              parent.removeView(container);
            }
          }
          if (bannerView instanceof BannerView) {
            ((BannerView) bannerView).destroy();
          }
          bannerView = null;
        }
      }else{
        // Without a container only an SDK BannerView is destroyed and cleared; a native view
        // reference is kept.
        if(bannerView!=null) {
          if (bannerView instanceof BannerView) {
            ((BannerView) bannerView).destroy();
            bannerView = null;
          }
        }
      }
    }

    /**
     * Reports to the listener before throwing, so a caller with a listener gets both an onError
     * and an exception.
     */
    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adbanner.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告位置容器不能为null"));
        }
        Exception e = new Exception("广告位置容器不能为null");
        NSLog.e(TAG, "adbanner.precondition", e);
        throw e;
      }
    }

    class BannerListener extends AbstractBannerADListener {

      /**
       * The SDK banner is the last step, so its failure goes to the listener with no further
       * fallback.
       */
      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adbanner.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }

      @Override
      public void onADClicked() {
        super.onADClicked();
      }

      @Override
      public void onADCloseOverlay() {
        super.onADCloseOverlay();
      }

      @Override
      public void onADLeftApplication() {
        super.onADLeftApplication();
      }

      @Override
      public void onADOpenOverlay() {
        super.onADOpenOverlay();
      }

      /**
       * The SDK close maps to onClose; the ADBanner and its container stay until removeBanner is
       * called.
       */
      @Override
      public void onADClosed() {
        super.onADClosed();
        if (null != listener) {
          listener.onClose();
        }
      }

      @Override
      public void onADExposure() {
        super.onADExposure();
      }

      /**
       * Reported only while a listener is set and bannerView still exists, so a banner destroyed
       * before the SDK answers stays silent; visibleOnLoad then makes the container visible.
       */
      @Override
      public void onADReceiv() {
        if (null != listener) {
          if (null != bannerView) {
            listener.onSuccess();
            if (visibleOnLoad) {
              setVisible(true);
            }
          }
        }
      }
    }
  }

  /**
   * Interstitial with a three-step fallback: a self-rendered ad on InterteristalNativePosID, then
   * a template ad on InterteristalNativeExpressPosID, then the SDK InterstitialAD on the
   * orientation's position. Each step begins with destroyAll, so only one of interstitialAD, the
   * template container or nativeCustomAd is live at a time, and show() checks them in that order.
   */
  public class ADInterstitial {
    private Activity mActivity;
    private boolean autoShow;
    private InterstitialAD interstitialAD;
    private ADListener adInterstitialListener;

    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressView;
    private ViewGroup container;
    private ADNativeCustom nativeCustomAd;

    private ADInterstitial() {
    }

    private ADInterstitial init(Activity activity, boolean autoShow, ADListener listener)
        throws Exception {
      try {
        destroyAll();
      } catch (Exception ee) {
        NSLog.e(TAG, "initInterstitial.destory", ee);
      }
      this.mActivity = activity;
      this.autoShow = autoShow;
      this.adInterstitialListener = listener;
      // A non-empty self-rendered position takes priority; an empty one goes straight to the
      // template and plain chain.
      String posID = getInterstitialNativePosId(activity);
      if(null==posID || posID.length()<=0) {
        loadInterstitialByPosition();
      }else{
        loadNativeCustomInterstitial();
      }
      return this;
    }

    /**
     * Uses the template step when its position is set, otherwise the plain SDK interstitial.
     */
    private void loadInterstitialByPosition() throws Exception {
      String posID = getInterstitialNativeExpressPosId(mActivity);
      if(null==posID|| posID.length()<=0) {
        loadInterstitial();
      }else{
        loadNativeExpressInterstitial();
      }
    }

    /**
     * Last fallback step. The load is delayed 100 ms on a Handler of the current thread and
     * skipped if the ad was destroyed in the meantime.
     */
    private void loadInterstitial() throws Exception {
      destroyAll();
      nativeExpressAD = null;
      checkActivity();
      String posID = getInterstitialPosId(mActivity);
      interstitialAD = new InterstitialAD(mActivity,getAppId(mActivity,posID),posID);
      // 设置广告监听
      interstitialAD.setADListener(new InterstitialListener());
      // 加载广告
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if(null != interstitialAD){
            interstitialAD.loadAD();
          }
        }
      }, 100);
    }

    /**
     * Second fallback step: a template ad in a centered FrameLayout over the content. No ad, an
     * empty list or a render failure all fall back to loadInterstitial. A loaded ad shows at once
     * only when autoShow is true; otherwise the container is hidden until show().
     */
    private void loadNativeExpressInterstitial() throws Exception {
      destroyAll();
      interstitialAD = null;
      checkActivity();
      // destroyAll has just set container to null, so a new centered FrameLayout is added each
      // time this step runs.
      if (null == container) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container = new FrameLayout(mActivity);
        mActivity.addContentView(container, params);
      }
      String posID = getInterstitialNativeExpressPosId(mActivity);
      nativeExpressAD = new NativeExpressAD(mActivity, buildAdSize(),getAppId(mActivity,posID),
              posID,new NativeExpressAD.NativeExpressADListener() {
        // No template ad falls through to the plain interstitial; the caller hears nothing until
        // that step reports.
        @Override
        public void onNoAD(AdError adError) {
          NSLog.i(TAG, "没有原生模板，取原生interstitial");
          try {
            loadInterstitial();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> views) {
          if (null == views || views.size() == 0) {
            try {
              loadInterstitial();
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            nativeExpressView = views.get(0);
            // render() is called before the view is attached, and onRenderSuccess does nothing, so
            // onSuccess is reported as soon as the view is added.
            nativeExpressView.render();
            if (null != container) {
              container.addView(nativeExpressView);
              container.setVisibility(autoShow ? View.VISIBLE : View.GONE);
            }
            if (null != adInterstitialListener) {
              adInterstitialListener.onSuccess();
            }
          }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
          NSLog.i(TAG, "原生模板渲染失败，取原生interstitial");
          try {
            loadInterstitial();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {

        }

        @Override
        public void onADExposure(NativeExpressADView adView) {

        }

        @Override
        public void onADClicked(NativeExpressADView adView) {

        }

        // Closing reports onClose and then tears down the container and every other ad object.
        @Override
        public void onADClosed(NativeExpressADView adView) {
          if (null != adInterstitialListener && null != mActivity) {
            adInterstitialListener.onClose();
          }
          try {
            destroyAll();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {

        }
      });

      nativeExpressAD.setVideoOption(new VideoOption.Builder()
          .setAutoPlayPolicy(0) // WIFI环境下可以自动播放视频
          .setAutoPlayMuted(false) // 自动播放时不静音
          .build());
      nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
      // Deferred 100 ms on the new container; the request asks for a single ad.
      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          nativeExpressAD.loadAD(1);
        }
      }, 100);
    }

    /**
     * First step: reuses ADNativeCustom with the self-rendered interstitial position, the device
     * width in dp, wrap-content height, the close button on and a single ad. autoShow becomes its
     * visibleOnLoad, so a hidden ad waits for show(), which calls setVisible(true), and any error
     * moves on to the template and plain chain.
     */
    private void loadNativeCustomInterstitial() throws Exception{
      destroyAll();
      checkActivity();
      com.qq.e.ads.nativ.ADSize size = buildAdSize();
      nativeCustomAd = new ADNativeCustom(getInterstitialNativePosId(mActivity)).initWithMargins(mActivity,size.getWidth(),
          ViewGroup.LayoutParams.WRAP_CONTENT,0,0,autoShow,true, 1,new ADNativeCustomListener() {
        @Override
        public void onError(AdError adError) {
          NSLog.i(TAG, "adinterstitial.onNoAD无原生自渲染，取原生模板");
          try {
            // The listener hears this error only if the fallback itself throws; later failures
            // report through their own steps.
            loadInterstitialByPosition();
          } catch (Exception e) {
            e.printStackTrace();
            NSLog.e(TAG, "adinterstitial.onNoAD无原生自渲染，取原生模板发生错误", e);
            if (null != adInterstitialListener) {
              adInterstitialListener.onError(adError);
            }
          }
        }

        @Override
        public void onSuccess() {
          if (null != adInterstitialListener) {
            adInterstitialListener.onSuccess();
          }
        }

        // A closed self-rendered interstitial reports onClose and destroys everything; the index
        // and view passed in are not used here.
        @Override
        public void onClose(int currentIndex, View view) {
          if (null != adInterstitialListener) {
            adInterstitialListener.onClose();
          }
          try {
            destroyAll();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }

    private com.qq.e.ads.nativ.ADSize buildAdSize() {
      int dpWidth = 340;
      if(null != mActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceOrientation = mActivity.getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          // In landscape the height in pixels is used as the dp width, so the ad keeps the
          // portrait short side. 340 dp is the default when there is no activity.
          dpWidth = (int) (displayMetrics.heightPixels / displayMetrics.density + 0.5f);
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
          // Example in portrait: 1080 px wide at density 3.0 gives 360 + 0.5, truncated to 360 dp;
          // an undefined orientation keeps 340.
          dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density + 0.5f);
        }
      }
      return new com.qq.e.ads.nativ.ADSize(dpWidth,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 加载广告
     */
    public void loadAd() {
      // Reloads from the top of the chain and discards whatever is showing; errors are logged, not
      // thrown.
      try {
        destroyAll();
      } catch (Exception ee) {
        ee.printStackTrace();
      }
      try {
        checkActivity();
        String posID = getInterstitialNativePosId(mActivity);
        if(null == posID || posID.length()<=0){
          loadInterstitialByPosition();
        } else {
          loadNativeCustomInterstitial();
        }
      } catch (Exception e) {
        NSLog.e(TAG, "ADInterstitial.loadAd", e);
      }
    }

    /**
     * 关闭广告
     */
    public void closeAd() {
      destroyAll();
    }

    /**
     * 展示广告
     */
    public void show() {
      // Checks the formats in chain order. When the activity is finishing or absent, the SDK ad is
      // shown without an activity argument; for the template step this only unhides the container.
      if (null != interstitialAD) {
        if(null!=mActivity && !mActivity.isFinishing()) {
          interstitialAD.show(mActivity);
        }else{
          interstitialAD.show();
        }
      } else {
        if (null != nativeCustomAd) {
          nativeCustomAd.setVisible(true);
        } else {
          if (null != container) {
            container.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    /**
     * Same as show(), except that the plain SDK ad opens as a popup window.
     */
    public void showAsPopupWindow() {
      if (null != interstitialAD) {
        if(null!=mActivity && !mActivity.isFinishing()) {
         interstitialAD.showAsPopupWindow(mActivity);
        }else{
          interstitialAD.showAsPopupWindow();
        }
      } else {
        if (null != nativeCustomAd) {
          nativeCustomAd.setVisible(true);
        } else {
          if (null != container) {
            container.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    /**
     * Releases everything from the current step: the SDK interstitial with its popup closed first,
     * the template view, the container detached from its parent, and the self-rendered ad.
     */
    private void destroyAll() {
      if (interstitialAD != null) {
        interstitialAD.closePopupWindow();
        interstitialAD.destroy();
        interstitialAD = null;
      }

      if (nativeExpressView != null) {
        nativeExpressView.destroy();
      }
      if (null != container) {
        container.removeAllViews();
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
          parent.removeView(container);
        }
        container = null;
      }

      if (null != nativeCustomAd) {
        nativeCustomAd.destroy();
      }
      nativeExpressAD = null;
      nativeCustomAd = null;
    }

    private void checkActivity() throws Exception {
      if (null == mActivity) {
        if (null != adInterstitialListener) {
          adInterstitialListener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adinterstitial.precondition", e);
        throw e;
      }
    }

    /**
     * Forwards SDK interstitial callbacks; onADClosed also tears everything down, so show() after
     * a close does nothing until loadAd runs again.
     */
    class InterstitialListener extends AbstractInterstitialADListener {

      @Override
      public void onNoAD(AdError adError) {
        if (null != adInterstitialListener) {
          adInterstitialListener.onError(adError);
        }
        NSLog.e(TAG, "adinterstitial.onNoAD", new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
      }

      @Override
      public void onADOpened() {
        super.onADOpened();
      }

      @Override
      public void onADExposure() {
        super.onADExposure();
      }

      @Override
      public void onADClicked() {
        super.onADClicked();
      }

      @Override
      public void onADLeftApplication() {
        super.onADLeftApplication();
      }

      @Override
      public void onADClosed() {
        super.onADClosed();
        if (null != adInterstitialListener) {
          adInterstitialListener.onClose();
        }
        try {
          destroyAll();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onADReceive() {
        // With autoShow the ad opens as a popup window as soon as it arrives.
        if (autoShow) {
          if (null != interstitialAD) {
            if(null!=mActivity && !mActivity.isFinishing()) {
              interstitialAD.showAsPopupWindow(mActivity);
            }else{
              interstitialAD.showAsPopupWindow();
            }
          }
        }
        if (null != adInterstitialListener) {
          // onSuccess is skipped if the ad was destroyed before this callback arrived.
          if (null != interstitialAD) {
            adInterstitialListener.onSuccess();
          }
        }
      }
    }
  }

  /**
   * Splash ad: a native image splash on SplashNativePosID when that is set, otherwise the SDK
   * SplashAD in the given container. Preconditions are checked before any position is read, so a
   * null activity or container throws before anything is built.
   */
  public class ADSplash {
    private Activity activity;
    private ViewGroup container;
    private ADSplashListener listener;
    private SplashAD splashAD;
    private NativeAD nativeAD;
    private View skipView;

    private NativeADDataRef nativeRef = null;
    private int fetchTimeout = 0;

    private ADSplash() {
    }

    private ADSplash init(Activity activity, ViewGroup container, View skipView,int fetchTimeout, ADSplashListener listener)
        throws Exception {
      this.activity = activity;
      this.container = container;
      this.skipView = skipView;
      this.fetchTimeout = fetchTimeout;
      this.listener = listener;

      checkPrecondition();
      loadSplashByPosition();
      return this;
    }

    private void loadSplashByPosition() throws Exception{
      String posID = getSplashNativePosId(activity);
      if(null==posID || posID.length()<=0) {
        loadSplashAd();
      }else {
        loadNativeSplash(posID);
      }
    }

    /**
     * Clears the container and builds the SDK splash with the fetch timeout; this code makes no
     * separate load call, and SplashListener forwards callbacks only while splashAD is set.
     */
    private void loadSplashAd() {
      if (null != container) {
        container.removeAllViews();
      }
      String posID = getSplashPosId(activity);
      splashAD = new SplashAD(activity, container, skipView,
              getAppId(activity,posID), posID,
          new SplashListener(), fetchTimeout);
    }

    /**
     * Requests 3 native ads and shows the first whose pattern type is not 2 as a full-size
     * AdNativeSplash with the skip view. An empty batch, a batch of only type 2 ads, no ad or an
     * error all fall back to loadSplashAd.
     */
    private void loadNativeSplash(String posID) throws Exception{
      checkPrecondition();
      nativeAD = new NativeAD(activity, getAppId(activity,posID),
          posID, new NativeAD.NativeAdListener() {
        @Override
        public void onADLoaded(List<NativeADDataRef> adList) {
          if (null == adList || adList.size() == 0) {
            try {
              loadSplashAd();
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            // 取第一个非视频类型（2）的广告
            for (int i = 0; i < adList.size(); i++) {
              if(adList.get(i).getAdPatternType()!=2) {
                nativeRef = adList.get(i);
                break;
              }
            }
            if(null==nativeRef){
              //没有图片类型广告则取splash
              try {
                loadSplashAd();
              } catch (Exception e) {
                e.printStackTrace();
              }
              return;
            }

            if (null != container) {
              container.removeAllViews();
            }
            AdNativeSplash nativeSplash = new AdNativeSplash(activity);
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(nativeSplash, para);
            // The caller's skip view and listener are handed to the native splash view; onSuccess
            // is reported here because SplashListener is not involved on this path.
            nativeSplash.setSkipView(skipView);
            nativeSplash.setListener(listener);

            nativeSplash.setImage(nativeRef.getImgUrl());
            nativeSplash.setOnClickListener(nativeRef);
            // Exposure is reported against the container rather than the splash view itself.
            nativeRef.onExposured(container);

            if (null != listener && null != activity) {
              listener.onSuccess();
            }
          }
        }

        @Override
        public void onNoAD(AdError adError) {
          NSLog.i(TAG, "没有原生自渲染，取splash");
          try {
            loadSplashAd();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onADStatusChanged(NativeADDataRef ad) {

        }

        @Override
        public void onADError(NativeADDataRef referer, AdError adError) {
          NSLog.i(TAG, "没有原生自渲染，取splash");
          try {
            loadSplashAd();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      if(null == nativeAD){
        loadSplashAd();
      }else {
        nativeAD.loadAD(3);
      }
    }

    /**
     * Called in init and again before the native load; each failure reports onError first and then
     * throws.
     */
    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adsplash.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        NSLog.e(TAG, "adsplash.precondition", e);
        throw e;
      }
    }

    class SplashListener implements SplashADListener {

      /**
       * The SDK splash is the last step, so its failure goes to the listener with no further
       * fallback.
       */
      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adsplash.onNoAD", new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
      }

      @Override
      public void onADPresent() {
        if (null != listener && null != splashAD) {
          listener.onSuccess();
        }
      }

      @Override
      public void onADClicked() {
        if (null != listener && null != splashAD) {
          listener.onClicked();
        }
      }

      @Override
      public void onADTick(long l) {
        if (null != listener && null != splashAD) {
          listener.onTick(l);
        }
      }

      /**
       * On this path the caller learns of dismissal only through this callback; the native path
       * hands the listener to AdNativeSplash instead.
       */
      @Override
      public void onADDismissed() {
        if (null != listener && null != splashAD) {
          listener.onDismissed();
        }
      }

      @Override
      public void onADExposure() {

      }
    }
  }

  /**
   * 模板广告
   */
  public class ADNativeExpress {
    /**
     * Template ads rendered into a container. views holds the loaded NativeExpressADView objects,
     * renderViews replaces them on each load, and closing one removes it until none are left, when
     * the whole placement is destroyed. setAdSize, destroyViews and renderViews share this
     * object's lock.
     */
    private Activity activity;
    private ViewGroup container;
    private boolean containerAdded;
    private boolean visibleOnLoad;
    private NativeExpressAD nativeExpressAD;
    private int width;
    private int height;
    private int marginLeft;
    private int marginTop;

    /**
     * Stays true in this class, so a closed view is removed from the placement rather than the
     * placement being rebuilt.
     */
    private boolean reloadOnClose = true;
    /**
     * Number of ads requested per load; both init methods raise 0 or negative values to 1.
     */
    private int adCount = 1;
    private ADNativeExpressListener listener;
    private List<NativeExpressADView> views = new ArrayList<>();
    private boolean supportVideo;

    /**
     * Logs video playback errors; renderViews sets it only on views whose bound data has pattern
     * type 2.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
      @Override
      public void onVideoInit(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoLoading(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
      }

      @Override
      public void onVideoStart(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoPause(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoComplete(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        if(null == adError){
          NSLog.e(TAG,"adnativeexpress.onVideoError",new Exception("视频播放失败"));
        }else {
          NSLog.e(TAG, "adnativeexpress.onVideoError", new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
        }
      }

      @Override
      public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
      }
    };

    private ADNativeExpress() {

    }

    private ADNativeExpress initWithContainer(Activity activity, int width, int height, ViewGroup container,
        boolean visibleOnLoad, boolean supportVideo,int adCount, ADNativeExpressListener listener)
        throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.width = width;
      this.height = height;
      this.supportVideo = supportVideo;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.container = container;
      // Example: adCount 0 or -3 requests 1 ad, while 4 requests 4.
      this.adCount = adCount<=0 ? 1:adCount;
      this.listener = listener;

      loadAdInto(container);
      return this;
    }

    @Deprecated
    private ADNativeExpress initWithMargins(Activity activity, int width, int height,
        int marginLeft, int marginTop,
        boolean visibleOnLoad, boolean supportVideo,int adCount, ADNativeExpressListener listener)
        throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.width = width;
      this.height = height;
      this.marginLeft = marginLeft;
      this.marginTop = marginTop;
      this.supportVideo = supportVideo;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.adCount = adCount<=0 ? 1:adCount;
      this.listener = listener;

      if (null != this.activity) {
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to px before the container is added.
        para.topMargin = dipToPx(activity,marginTop);
        para.leftMargin = dipToPx(activity,marginLeft);
        para.gravity= Gravity.CENTER;
        container = new FrameLayout(this.activity);

        this.container = container;
        this.activity.addContentView(container, para);
        containerAdded = true;
      }
      loadAdInto(container);
      return this;
    }

    /**
     * Checks preconditions, builds the SDK template ad for the video or plain position with the
     * raw width and height, hides the container if requested and posts the first load 100 ms
     * later. renderViews makes the container visible again when ads arrive, whatever visibleOnLoad
     * was.
     */
    private void loadAdInto(ViewGroup container) throws Exception{
      checkPrecondition();

      String posID = supportVideo ? getNativeExpressVideoPosId(activity):getNativeExpressPosId(activity);
      nativeExpressAD = new NativeExpressAD(activity, buildAdSize(),getAppId(activity,posID),
              posID, new NativeExpressListener());
      nativeExpressAD.setVideoOption(new VideoOption.Builder()
          .setAutoPlayPolicy(0) // WIFI环境下可以自动播放视频
          .setAutoPlayMuted(false) // 自动播放时不静音
          .build());
      nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
      if (!visibleOnLoad) {
        setVisible(false);
      }
      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadAd(adCount);
        }
      }, 100);
    }

    /**
     * Values go straight to the SDK size, so width and height follow the SDK's own conventions
     * rather than dipToPx.
     */
    private com.qq.e.ads.nativ.ADSize buildAdSize() {
      return new com.qq.e.ads.nativ.ADSize(width,
          height);
    }

    /**
     * The new size is pushed to views already loaded and used by later builds; the current
     * nativeExpressAD keeps the size it was created with.
     */
    public synchronized void setAdSize(int width, int height) {
      this.width = width;
      this.height = height;
      if(null!=views){
        try {
          for (NativeExpressADView view : views) {
            if(null != view) {
              view.setAdSize(buildAdSize());
            }
          }
        } catch (Exception e) {
          NSLog.e(TAG, "setAdSize", e);
        }
      }
    }

    public void loadAd(int count) {
      if (null != nativeExpressAD) {
        // Example: count 0 or below requests 1 ad.
        nativeExpressAD.loadAD(count<=0 ? 1:count);
      }
    }

    /**
     * Hides with GONE, so the container also gives up its layout space.
     */
    public void setVisible(boolean visible) {
      if (null != container) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * Destroys the loaded views, empties the container and detaches it when this class created it;
     * nativeExpressAD is not released.
     */
    public void destroy() {
      destroyViews();
      if (null != container) {
        container.removeAllViews();
        if (containerAdded) {
          ViewGroup parent = (ViewGroup) container.getParent();
          if (parent != null) {
            parent.removeView(container);
          }
        }
      }
    }

    private synchronized void destroyViews() {
      if(null!=views){
        try {
          for (NativeExpressADView view : views) {
            if(null != view) {
              view.destroy();
            }
          }
          views.clear();
        } catch (Exception e) {
          NSLog.e(TAG, "destroy", e);
        }
      }
    }

    /**
     * A null activity or container throws after notifying the listener; an empty position only
     * reports an error, and the SDK object is still built with it.
     */
    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告位置容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      String posId = supportVideo ? getNativeExpressVideoPosId(activity) : getNativeExpressPosId(activity);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }
      }
    }

    /**
     * Replaces the current views with a new batch. A single view goes straight into the container;
     * several are stacked in a vertical LinearLayout, wrapped in a ScrollView when this class
     * created the container. Each view is rendered after it is attached, and onSuccess is reported
     * once per batch.
     */
    private synchronized void renderViews(List<NativeExpressADView> views) {
      destroyViews();
      try {
        checkPrecondition();

        if(null!=container && container.getVisibility()!=View.VISIBLE) {
          container.setVisibility(View.VISIBLE);
        }
        if (null != container&&container.getChildCount()>0) {
          container.removeAllViews();
        }
        // The batch is copied into the existing list instead of keeping the SDK's list object.
        if(null==this.views) {
          this.views = views;
        }else{
          this.views.clear();
          this.views.addAll(views);
        }
        if (null != container) {
          LinearLayout linearLayout = null;
          if(this.views.size()>1){
            linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if(containerAdded) {
              ScrollView sv = new ScrollView(activity);
              container.addView(sv);
              sv.addView(linearLayout, layoutParams);
            }else{
              container.addView(linearLayout, layoutParams);
            }
          }

          for (NativeExpressADView view : this.views) {
            // 视频类型（2）的广告设置视频监听
            if(view.getBoundData().getAdPatternType() == 2) {
              view.setMediaListener(mediaListener);
            }
            if(null == linearLayout) {
              container.addView(view);
            }else{
              linearLayout.addView(view);
            }
            view.render();
          }
          if (null != listener && null != nativeExpressAD) {
            listener.onSuccess();
          }
        } else {
          if (null != listener && null != nativeExpressAD) {
            listener.onError(new AdError(-1, "广告容器为null"));
          }
          try {
            destroy();
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      } catch (Exception e) {
        NSLog.e(TAG, "addAd", e);
      }
    }

    class NativeExpressListener implements NativeExpressAD.NativeExpressADListener{

      /**
       * Every new batch replaces the previous one, including batches requested later through
       * loadAd.
       */
      @Override
      public void onADLoaded(List<NativeExpressADView> views) {
        renderViews(views);
      }

      /**
       * A render failure reports an error for that view but leaves the other views in place.
       */
      @Override
      public void onRenderFail(NativeExpressADView adView) {
        if (null != listener && null != nativeExpressAD) {
          listener.onError(new AdError(-1, "渲染广告失败"));
        }
        NSLog.e(TAG, "adnativeexpress.onRenderFail", new Exception("渲染广告失败"));
      }

      @Override
      public void onRenderSuccess(NativeExpressADView adView) {

      }

      @Override
      public void onADExposure(NativeExpressADView adView) {

      }

      @Override
      public void onADClicked(NativeExpressADView adView) {

      }

      /**
       * Notifies the listener, then removes the closed view from views and from its parent; when
       * it was the last one, or is not found in views, the whole placement is destroyed.
       */
      @Override
      public void onADClosed(NativeExpressADView adView) {
        if (null != listener && null != activity) {
          listener.onClose(adView);
        }
        if(!reloadOnClose && null != activity){
          if(containerAdded){
            try {
              initWithMargins(activity,width,height,marginLeft,marginTop,visibleOnLoad,supportVideo,adCount,listener);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if(null!=container){
            try {
              initWithContainer(activity,width,height,container,visibleOnLoad,supportVideo,adCount,listener);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }else {
            try {
              destroy();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }else{
          try {
            if (null != views) {
              if(views.remove(adView)){
                if(views.size()==0){
                  destroy();
                }else{
                  ViewGroup parent = (ViewGroup) adView.getParent();
                  if(parent.getChildCount()>0){
                    parent.removeView(adView);
                  }else{
                    destroy();
                  }
                }
              }else {
                destroy();
              }
            } else {
              destroy();
            }
          } catch (Exception e) {
            try {
              destroy();
            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onADLeftApplication(NativeExpressADView adView) {

      }

      @Override
      public void onADOpenOverlay(NativeExpressADView adView) {

      }

      @Override
      public void onADCloseOverlay(NativeExpressADView adView) {

      }

      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativeexpress.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }
    }
  }


  /**
   * 模板广告列表
   */
  public class ADNativeExpressList {
    /**
     * Loads template views for the caller to place. One SDK object is built with match-parent
     * width and wrap-content height, and nothing is requested until loadAd. onADLoaded keeps the
     * batch for destory() and hands the views over as plain Views without rendering them.
     */
    private Context context;
    private boolean supportVideo;
    private NativeExpressAD nativeExpressAD;
    private ADNativeExpressListListener listener;
    private List<NativeExpressADView> views;

    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
      @Override
      public void onVideoInit(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoLoading(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
      }

      @Override
      public void onVideoStart(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoPause(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoComplete(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        if(null == adError){
          NSLog.e(TAG,"adnativeexpresslist.onVideoError",new Exception("视频播放失败"));
        }else {
          NSLog.e(TAG, "adnativeexpresslist.onVideoError", new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
        }
      }

      @Override
      public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
      }

      @Override
      public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
      }
    };

    private ADNativeExpressList() {

    }

    private ADNativeExpressList init(Context context,boolean supportVideo, ADNativeExpressListListener listener)
        throws Exception {
      this.context = context;
      this.listener = listener;
      this.supportVideo = supportVideo;
      checkPrecondition();
      String posID = supportVideo ? getNativeExpressVideoPosId(context) : getNativeExpressPosId(context);
      nativeExpressAD = new NativeExpressAD(context, buildAdSize(),getAppId(context,posID),
              posID, new NativeExpressListener());
      nativeExpressAD.setVideoOption(new VideoOption.Builder()
          .setAutoPlayPolicy(0) // WIFI环境下可以自动播放视频
          .setAutoPlayMuted(false) // 自动播放时不静音
          .build());
      nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
      return this;
    }

    private com.qq.e.ads.nativ.ADSize buildAdSize() {
      return new com.qq.e.ads.nativ.ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Destroys the views from the last batch and empties the list; nativeExpressAD is kept for
     * further loadAd calls.
     */
    public synchronized void destory() {
      if(null!=views){
        try {
          for (NativeExpressADView view : views) {
            if(null != view) {
              view.destroy();
            }
          }
          views.clear();
        } catch (Exception e) {
          NSLog.e(TAG, "destroy", e);
        }
      }
    }

    public void loadAd(int count) {
      if (null != nativeExpressAD) {
        nativeExpressAD.loadAD(count<=0 ? 1:count);
      }
    }

    /**
     * Only a null context throws; an empty position reports onError, and init still builds the SDK
     * object with it.
     */
    private void checkPrecondition() throws Exception {
      if (null == context) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Context不能为null"));
        }
        Exception e = new Exception("Context不能为null");
        NSLog.e(TAG, "adnativeexpresslist.precondition", e);
        throw e;
      }

      String posId = supportVideo ? getNativeExpressVideoPosId(context) : getNativeExpressPosId(context);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }

      }
    }

    class NativeExpressListener implements NativeExpressAD.NativeExpressADListener{

      @Override
      public void onADLoaded(List<NativeExpressADView> views) {
        // The SDK list is kept as is, so destory() destroys exactly the views that were given to
        // the caller.
        ADNativeExpressList.this.views = views;
        if(null != listener){
          ArrayList<View> viewList = new ArrayList<>();
          for (NativeExpressADView view: views) {
            // 视频类型（2）的广告设置视频监听
            if(view.getBoundData().getAdPatternType() == 2) {
              view.setMediaListener(mediaListener);
            }
            viewList.add(view);
          }
          listener.onLoaded(viewList);
        }
      }

      @Override
      public void onRenderFail(NativeExpressADView adView) {
        NSLog.e(TAG, "adnativeexpresslist.onRenderFail", new Exception("渲染广告失败"));
      }

      @Override
      public void onRenderSuccess(NativeExpressADView adView) {

      }

      @Override
      public void onADExposure(NativeExpressADView adView) {

      }

      @Override
      public void onADClicked(NativeExpressADView adView) {

      }

      /**
       * Only notifies the caller; removing the closed view from the layout is left to the caller.
       */
      @Override
      public void onADClosed(NativeExpressADView adView) {
        if (null != listener && null != context) {
          listener.onClosed(adView);
        }
      }

      @Override
      public void onADLeftApplication(NativeExpressADView adView) {

      }

      @Override
      public void onADOpenOverlay(NativeExpressADView adView) {

      }

      @Override
      public void onADCloseOverlay(NativeExpressADView adView) {

      }

      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativeexpresslist.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }
    }
  }

  /**
   * 自渲染
   */
  public class ADNativeCustom {
    /**
     * Self-rendered native ads drawn with the library's own view classes. refs holds the ad data
     * currently shown, in display order; ClosedClick reports a close by its index in refs and
     * removes the entry, and destroy empties refs. Used directly through addNativeCustom and by
     * ADInterstitial with its own position.
     */
    private Activity activity;
    private ViewGroup container;
    private boolean containerAdded;
    private boolean visibleOnLoad;
    private NativeAD nativeAD;
    private int width;
    private int height;
    private int marginLeft;
    private int marginTop;
    private List<NativeADDataRef> refs = new ArrayList<>();
    private ADNativeCustomListener listener;
    private boolean showClose = true;
    private int adCount = 1;
    /**
     * The position loaded: the self-rendered interstitial gives its own, others use NativePosID.
     */
    private String posID;

    private ADNativeCustom() {
    }

    private ADNativeCustom(String posID) {
      this.posID = posID;
    }

    private ADNativeCustom initWithContainer(Activity activity, int width, int height, ViewGroup container,
        boolean visibleOnLoad, boolean showClose, int adCount,ADNativeCustomListener listener)
        throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.width = width;
      this.height = height;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.container = container;
      this.adCount = adCount<=0 ? 1:adCount;
      this.showClose = showClose;
      this.listener = listener;

      loadNativeAd(container);
      return this;
    }

    @Deprecated
    private ADNativeCustom initWithMargins(Activity activity, int width, int height,
                                   int marginLeft, int marginTop,
                                   boolean visibleOnLoad, boolean showClose, int adCount,
                                   ADNativeCustomListener listener)
            throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.width = width;
      this.height = height;
      this.marginLeft = marginLeft;
      this.marginTop = marginTop;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.adCount = adCount <= 0 ? 1 : adCount;
      this.showClose = showClose;
      this.listener = listener;

      if (null != this.activity) {
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        para.topMargin = dipToPx(activity, marginTop);
        para.leftMargin = dipToPx(activity, marginLeft);
        para.gravity = Gravity.CENTER;
        container = new FrameLayout(this.activity);
        // Gives the created container a white background, unlike the containers of the other
        // formats.
        container.setBackgroundColor(Color.parseColor("#ffffff"));

        this.container = container;
        this.activity.addContentView(container, para);
        containerAdded = true;
      }
      loadNativeAd(container);
      return this;

    }

    /**
     * Builds the SDK native ad for posID, or NativePosID when none was given, hides the container
     * unless visibleOnLoad, and posts the first load 100 ms later.
     */
    private void loadNativeAd(ViewGroup container) throws Exception{
      checkPrecondition();

      String posID = null != this.posID ? this.posID : getNativePosId(activity);
      nativeAD = new NativeAD(activity, getAppId(activity,posID),posID, new NativeCustomListener());

      if (!visibleOnLoad) {
        setVisible(false);
      }
      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadAd(adCount);
        }
      }, 100);
    }

    public void loadAd(int count) {
      if (null != nativeAD) {
        nativeAD.loadAD(count<=0 ? 1:count);
      }
    }

    public void setVisible(boolean visible) {
      if (null != container) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * Removes the views and detaches a created container; refs are cleared in finally even if a
     * view operation throws, and nativeAD is kept.
     */
    public void destroy() {
      try {
        if (null != container) {
          container.removeAllViews();
          if (containerAdded) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
              parent.removeView(container);
            }
          }
        }
      } finally {
        clearRefs();
      }
    }

    private synchronized void clearRefs() {
      if(null!=refs){
        try {
          refs.clear();
        } catch (Exception e) {
          NSLog.e(TAG, "destroy", e);
        }
      }
    }

    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adnativecustom.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告位置容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        NSLog.e(TAG, "adnativecustom.precondition", e);
        throw e;
      }
      String posId = null != posID ? posID : getNativePosId(activity);
      if (posId == null || posId.length() == 0) {
        NSLog.i(TAG, "不支持的广告类型");
        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }
      }
    }

    /**
     * Replaces the displayed ads with a batch. A hidden container is made visible only when
     * visibleOnLoad is true, so ads loaded hidden wait for setVisible(true). Several ads are
     * stacked in a centered vertical LinearLayout, inside a ScrollView when the container was
     * created here.
     */
    private synchronized void renderAds(List<NativeADDataRef> refs) {
      clearRefs();
      try {
        checkPrecondition();

        if (null != container && visibleOnLoad) {
          container.setVisibility(View.VISIBLE);
        }
        if (null != container && container.getChildCount() > 0) {
          container.removeAllViews();
        }
        if (null == this.refs) {
          this.refs = refs;
        } else {
          this.refs.clear();
          this.refs.addAll(refs);
        }
        if (null != container) {
          LinearLayout linearLayout = null;
          if (this.refs.size() > 1) {
            linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if (containerAdded) {
              ScrollView sv = new ScrollView(activity);
              container.addView(sv);
              sv.addView(linearLayout, layoutParams);
            } else {
              container.addView(linearLayout, layoutParams);
            }
          }

          // 广告类型：1 大图，2 视频，3 三小图，4 一图两文
          View adView;
          // Pattern type 3 uses the three-image view, 1 and 2 the big-image view with its media
          // view hidden, and 4 the icon-and-text view; other types are logged and skipped but stay
          // in refs.
          for (NativeADDataRef ref : this.refs) {
            adView = null;
            if (ref.getAdPatternType() == 3) {
              AdNative3Image adNative3Image = new AdNative3Image(activity);
              adView = adNative3Image;
              adNative3Image.setText(ref.getDesc());
              adNative3Image.setTitle(ref.getTitle());
              adNative3Image.setImages(ref.getImgList());

              // The close listener is attached only when showClose is set, so a hidden button
              // never reaches ClosedClick.
              adNative3Image.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNative3Image.buttonView.setOnClickListener(showClose ? new ClosedClick(
                      adNative3Image,ref):null);
            } else if (ref.getAdPatternType() == 1 || ref.getAdPatternType() == 2) {
              AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(activity);
              adView =adNative2Image2Text;
              adNative2Image2Text.setTitle(ref.getTitle());
              adNative2Image2Text.setText(ref.getDesc());
              adNative2Image2Text.setBigImage(ref.getImgUrl());
              adNative2Image2Text.setLogoImage(ref.getIconUrl());
              adNative2Image2Text.mediaView.setVisibility(View.GONE);
              adNative2Image2Text.imageView.setVisibility(View.VISIBLE);

              adNative2Image2Text.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNative2Image2Text.buttonView.setOnClickListener(showClose ? new ClosedClick(
                      adNative2Image2Text,ref):null);
            } else if (ref.getAdPatternType() == 4) {
              AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
              adView = adNative1Image2Text;
              adNative1Image2Text.setLogoImage(ref.getIconUrl());
              adNative1Image2Text.setTitle(ref.getTitle());
              adNative1Image2Text.setText(ref.getDesc());

              adNative1Image2Text.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNative1Image2Text.buttonView.setOnClickListener(showClose ? new ClosedClick(
                      adNative1Image2Text,ref):null);
            }

            if (null != adView) {
              ViewGroup.LayoutParams layoutParams = buildLayoutParams();
              if (null == linearLayout) {
                container.addView(adView, layoutParams);
              } else {
                linearLayout.addView(adView, layoutParams);
              }
              // Exposure is reported once the view is attached, and taps on the view then go to
              // the ad's onClicked.
              ref.onExposured(adView);
              adView.setOnClickListener(new AdClick(ref));
            }else{
              NSLog.i(TAG,"不支持的原生广告模板类型："+ref.getAdPatternType());
            }
          }
          // onSuccess fires even when every ad had an unsupported type and nothing was drawn.
          if (null != listener && null != nativeAD) {
            listener.onSuccess();
          }
        } else {
          if (null != listener && null != nativeAD) {
            listener.onError(new AdError(-1, "广告容器为null"));
          }
          try {
            destroy();
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      } catch (Exception e) {
        NSLog.e(TAG, "addAd", e);
      }
    }

    /**
     * Example at density 2.0: width 300 gives 600 px, width -1 (MATCH_PARENT) stays as is, width 0
     * keeps match-parent, and height 250 gives 500 px.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      // MATCH_PARENT and WRAP_CONTENT are passed through. Positive values are in dp and converted
      // to px; 0 or other negative values keep the default match-parent width and wrap-content
      // height.
      if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if (width > 0) {
        layoutParams.width = dipToPx(activity, width);
      }
      if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if (height > 0) {
        layoutParams.height = dipToPx(activity, height);
      }

      return layoutParams;
    }

    class AdClick implements View.OnClickListener{
      private NativeADDataRef ref;

      private AdClick(NativeADDataRef ref) {
        this.ref = ref;
      }

      @Override
      public void onClick(View v) {
        if(null!=ref) {
          ref.onClicked(v);
        }
      }
    }

    class ClosedClick implements View.OnClickListener{
      private ViewGroup group;
      private NativeADDataRef ref;
      private boolean clicked;

      private ClosedClick(ViewGroup group,NativeADDataRef ref) {
        this.group = group;
        this.ref = ref;
      }

      /**
       * Reports the index in refs before removing the entry; once refs is empty the whole
       * placement is destroyed, otherwise only this view leaves its parent. Example: with refs [A,
       * B, C], closing B reports index 1 and leaves [A, C].
       */
      @Override
      public void onClick(View v) {
        try {
          if(null != group && refs != null && ref != null ){
              if (listener != null) {
                listener.onClose(refs.indexOf(ref),group);
              }
              if(refs.remove(ref)){
                if(refs.size()==0){
                  destroy();
                }else{
                    ViewGroup parent = (ViewGroup)group.getParent();
                    if(parent.getChildCount()>0) {
                      parent.removeView(group);
                    }else{
                      destroy();
                    }
                }
              }
          }
        } catch (Exception e) {
          NSLog.e(TAG, "adnativecustom.closedClick", e);
          try {
            destroy();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    class NativeCustomListener implements NativeAD.NativeAdListener{

      /**
       * Each load replaces whatever the container currently shows.
       */
      @Override
      public void onADLoaded(List<NativeADDataRef> list) {
        renderAds(list);
      }

      /**
       * A load with no ads reports the error; ADInterstitial relies on this to move to its next
       * step.
       */
      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativecustom.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }

      @Override
      public void onADStatusChanged(NativeADDataRef ad) {
        // Logs every status change except one from an app ad whose status is 4.
        if(!ad.isAPP() || ad.getAPPStatus() != 4){
          NSLog.d(TAG, TsUtil.getNativeADSts(ad));
        }
      }

      @Override
      public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        if (null != listener && null != nativeAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adnativecustom.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adnativecustom.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }
    }
  }

  /**
   * Loads self-rendered ad data on NativePosID and hands the raw list to the caller without
   * drawing anything. Nothing is requested until loadAd(count), and only a null context throws.
   */
  public class ADNativeCustomList{
    private Context context;
    private NativeAD nativeAD;
    private ADNativeCustomListListener listener;

    private ADNativeCustomList() {
    }

    public ADNativeCustomList loadAdList(Context context, ADNativeCustomListListener listener)
        throws Exception {
      this.context = context;
      this.listener = listener;

      checkPrecondition();

      String posID = getNativePosId(context);
      nativeAD = new NativeAD(context, getAppId(context,posID), posID, new NativeCustomListener());

      return this;
    }

    public void loadAd(int count) {
      if (null != nativeAD) {
        nativeAD.loadAD(count<=0 ? 1:count);
      }
    }


    private void checkPrecondition() throws Exception {
      if (null == context) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Context不能为null"));
        }
        Exception e = new Exception("Context不能为null");
        NSLog.e(TAG, "adnativecustomlist.precondition", e);
        throw e;
      }

      String posId = getNativePosId(context);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }
      }
    }

    class NativeCustomListener implements NativeAD.NativeAdListener{
      @Override
      public void onADLoaded(List<NativeADDataRef> list) {
        if(null != listener){
          listener.onLoaded(list);
        }
      }

      @Override
      public void onNoAD(AdError adError) {//没有广告返回调用
        if(null != listener){
          listener.onError(adError);
        }
        NSLog.e(TAG,"adnativecustomlist.onNoAD",new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
      }

      @Override
      public void onADStatusChanged(NativeADDataRef ad) {
        if(!ad.isAPP() || ad.getAPPStatus() != 4){
          NSLog.d(TAG,TsUtil.getNativeADSts(ad));
        }
      }

      @Override
      public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        if (null != listener && null != nativeAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adnativecustomlist.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adnativecustomlist.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }
    }
  }

  /**
   * 自渲染视频
   */
  public class ADNativeMedia {
    /**
     * Self-rendered ads that may carry video, drawn like ADNativeCustom. dataList keeps the shown
     * ad data in order and views maps each data item to its view; a video item is preloaded during
     * render and bound to its view in onADVideoLoaded through bindVideo. onResume and onStop pass
     * host lifecycle calls on to every drawn view.
     */
    private Activity activity;
    private ViewGroup container;
    private boolean containerAdded;
    private boolean visibleOnLoad;
    private NativeMediaAD nativeMediaAD;
    private boolean autoPlay;
    /**
     * views is keyed by the ad data, so a close that shifts dataList leaves bindVideo the right view.
     */
    private Map<NativeMediaADData,IAdNativeCustom> views = new HashMap<>();
    /**
     * Attached to the nearest ScrollView above the container so that video items receive scroll
     * positions.
     */
    private ScrollChangedListener scrollListener;
    private ADNativeMediaListener listener;
    private List<NativeMediaADData> dataList = new ArrayList<>();
    private boolean showClose = true;
    private int adCount = 1;
    /**
     * Applied to each video when it is bound; setVolumeOn changes only videos already playing.
     */
    private boolean volumeOn= true;

    private ADNativeMedia() {

    }

    private ADNativeMedia initWithContainer(Activity activity,  ViewGroup container,
        boolean visibleOnLoad, boolean showClose, boolean autoPlay,int adCount, ADNativeMediaListener listener)
        throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.showClose = showClose;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.autoPlay = autoPlay;
      this.container = container;
      this.adCount = adCount<=0 ? 1:adCount;
      this.listener = listener;

      loadNativeMedia(container);
      return this;
    }
    @Deprecated
    private ADNativeMedia initWithMargins(Activity activity,  int marginLeft,int marginTop,
                                  boolean visibleOnLoad, boolean showClose, boolean autoPlay,int adCount, ADNativeMediaListener listener)
            throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.showClose = showClose;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.autoPlay = autoPlay;
      this.adCount = adCount<=0 ? 1:adCount;
      this.listener = listener;

      if (null != this.activity) {
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        para.topMargin = dipToPx(activity,marginTop);
        para.leftMargin = dipToPx(activity,marginLeft);
        para.gravity= Gravity.CENTER;
        container = new FrameLayout(this.activity);

        this.container = container;
        this.activity.addContentView(container, para);
        containerAdded = true;
      }
      loadNativeMedia(container);

      return this;
    }


    /**
     * Builds the SDK media ad for NativeVideoPosID, hides the container unless visibleOnLoad, and
     * posts the first load 100 ms later.
     */
    private void loadNativeMedia(ViewGroup container) throws Exception{
      checkPrecondition();

      String posId = getNativeVideoPosId(activity);
      nativeMediaAD = new NativeMediaAD(activity, getAppId(activity,posId),
              posId,new NativeMediaListener());
      nativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);

      if (!visibleOnLoad) {
        setVisible(false);
      }
      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadAd(adCount);
        }
      }, 100);
    }

    public void loadAd(int count) {
      if (null != nativeMediaAD) {
        nativeMediaAD.loadAD(count<=0 ? 1:count);
      }
    }

    public void setVisible(boolean visible) {
      if (null != container) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * Destroys each ad data item, empties views and the container, and detaches a container
     * created here; nativeMediaAD is kept.
     */
    public void destroy() {
      clearData();
      if (null != container) {
        container.removeAllViews();
        if (containerAdded) {
          ViewGroup parent = (ViewGroup) container.getParent();
          if (parent != null) {
            parent.removeView(container);
          }
        }
      }
    }

    /**
     * 设置视屏播放是否静音
     * @param volumeOn true播放有声音；false播放静音
     */
    public void setVolumeOn(boolean volumeOn) {
      this.volumeOn = volumeOn;
      // Example: turning the volume off while a second video is still preloading leaves that video
      // to pick up the off setting when bindVideo runs.
      if(null != dataList){
        for (NativeMediaADData data:dataList) {
          if(null!=data && data.getAdPatternType() == 2) {
            if (data.isPlaying()) {
              data.setVolumeOn(this.volumeOn);
            }
          }
        }
      }
    }

    /**
     * Each data item is destroyed before dataList and views are emptied; an exception stops the
     * loop and is only logged, leaving later items undestroyed and both collections filled.
     */
    private synchronized void clearData() {
      if(null!=dataList){
        try {
          for (NativeMediaADData data:dataList) {
            if(null != data) {
              data.destroy();
            }
          }
          dataList.clear();
          views.clear();
        } catch (Exception e) {
          NSLog.e(TAG, "destroy", e);
        }
      }
    }

    /**
     * Forwards to every drawn view; with no views nothing happens.
     */
    public void onResume() {
      if (!views.isEmpty()) {
        for (IAdNativeCustom item : views.values()) {
          item.playResume();
        }
      }
    }

    public void onStop() {
      if (!views.isEmpty()) {
        for (IAdNativeCustom item : views.values()) {
          item.playStop();
        }
      }
    }

    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告位置容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      String posId = getNativeVideoPosId(activity);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }

      }
    }

    /**
     * Replaces the displayed ads with a new batch. The container is always made visible, several
     * ads are stacked in a vertical LinearLayout (inside a ScrollView when created here), and only
     * in that multi-ad case is the scroll listener attached. Each drawn view is recorded in views
     * under its data before exposure is reported.
     */
    private synchronized void renderData(List<NativeMediaADData> datas) {
      clearData();
      try {
        checkPrecondition();
        if (null != container && container.getVisibility()!=View.VISIBLE) {
          container.setVisibility(View.VISIBLE);
        }
        if (null != container&&container.getChildCount()>0) {
          container.removeAllViews();
        }
        views.clear();
        if(null==dataList) {
          dataList = datas;
        }else{
          dataList.clear();
          dataList.addAll(datas);
        }
        if (null != container) {
          LinearLayout linearLayout = null;
          if(dataList.size()>1){
            linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if(containerAdded) {
              ScrollView sv = new ScrollView(activity);
              container.addView(sv);
              // The search starts at the container and goes upward, so it finds a ScrollView
              // enclosing the container, not the one just added inside it.
              attachScrollListener(container);
              sv.addView(linearLayout, layoutParams);
            }else{
              attachScrollListener(container);
              container.addView(linearLayout, layoutParams);
            }
          }

          // 广告类型：1 大图，2 视频，3 三小图，4 一图两文
          for (int i = 0; i < dataList.size(); i++) {
            final NativeMediaADData data= dataList.get(i);
            ViewGroup view = null;
            if (data.getAdPatternType() == 3) {
              final AdNative3Image adNative3Image = new AdNative3Image(activity);
              view = adNative3Image;
              adNative3Image.setText(data.getDesc());
              adNative3Image.setTitle(data.getTitle());
              adNative3Image.setImages(data.getImgList());

              adNative3Image.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNative3Image.buttonView.setOnClickListener(showClose ? new ClosedClick(
                  adNative3Image,data):null);
            } else if (data.getAdPatternType() == 1 || data.getAdPatternType() == 2) {
              final AdNative2Image2Text adNativeBigImage = new AdNative2Image2Text(activity);
              view = adNativeBigImage;
              adNativeBigImage.setTitle(data.getTitle());
              adNativeBigImage.setText(data.getDesc());
              adNativeBigImage.setMediaImage(data.getImgUrl());
              adNativeBigImage.setLogoImage(data.getIconUrl());
              adNativeBigImage.mediaView.setVisibility(View.GONE);
              adNativeBigImage.imageView.setVisibility(View.VISIBLE);

              adNativeBigImage.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNativeBigImage.buttonView.setOnClickListener(showClose ? new ClosedClick(
                  adNativeBigImage,data):null);
            } else if (data.getAdPatternType() == 4) {
              final AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
              view = adNative1Image2Text;
              adNative1Image2Text.setLogoImage(data.getIconUrl());
              adNative1Image2Text.setTitle(data.getTitle());
              adNative1Image2Text.setText(data.getDesc());

              adNative1Image2Text.buttonView.setVisibility(showClose ? View.VISIBLE :View.GONE);
              adNative1Image2Text.buttonView.setOnClickListener(showClose ? new ClosedClick(
                  adNative1Image2Text,data):null);
            }

            if (null != view) {
              // The cast requires each of the three view classes used above to implement
              // IAdNativeCustom.
              views.put(data,(IAdNativeCustom)view);
              ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);

              if(null == linearLayout) {
                container.addView(view, layoutParams);
              }else{
                linearLayout.addView(view, layoutParams);
              }
              data.onExposured(view);
              view.setOnClickListener(new AdClick(data));
            }

            // Preloading leads to onADVideoLoaded, where bindVideo attaches the video to this
            // item's view.
            if(data.getAdPatternType() == 2) {
              data.preLoadVideo();
            }
          }
          if (null != listener && null != nativeMediaAD) {
            listener.onSuccess();
          }
        } else {
          if (null != listener && null != nativeMediaAD) {
            listener.onError(new AdError(-1, "广告容器为null"));
          }
          try {
            destroy();
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      } catch (Exception e) {
        NSLog.e(TAG, "addAd", e);
      }
    }

    /**
     * 向上查找最近的ScrollView祖先并监听其滚动
     */
    private void attachScrollListener(ViewGroup group) {
      // The search goes up the parent chain and stops at the first ScrollView ancestor, or at a
      // parent that is null or not a ViewGroup (the window's root).
      if (group != null && group.getParent() != null) {
        if (group.getParent() instanceof ScrollView) {
          ScrollView parent = (ScrollView) group.getParent();
          // The listener of an earlier render is replaced, so they do not pile up.
          if (null != scrollListener) {
            parent.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
          }
          scrollListener = new ScrollChangedListener(parent);
          parent.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } else if (group.getParent() instanceof ViewGroup) {
          attachScrollListener((ViewGroup) group.getParent());
        }
      }
    }

    /**
     * Passes each video item its current index in dataList along with the ScrollView; after a
     * close shifts dataList, the indexes shift with it.
     */
    class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener{
      private ScrollView scrollView;

      private ScrollChangedListener(ScrollView scrollView) {
        this.scrollView = scrollView;
      }

      @Override
      public void onScrollChanged() {
        if(null!=dataList){
          try {
            for (int i = 0; i < dataList.size(); i++) {
              NativeMediaADData data = dataList.get(i);
              if(null!=data && data.getAdPatternType() == 2) {
                data.onScroll(i,scrollView);
              }
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * Binds only data still in dataList that has a drawn view, using the current volume and
     * autoPlay settings; data closed before its video finished loading is left unbound.
     */
    private void bindVideo(NativeMediaADData data){
      if(dataList!=null && views!=null){
        int indexOf = dataList.indexOf(data);
        if(indexOf!=-1 && views.get(data)!=null){
          views.get(data).bindMediaView(data,true,volumeOn,autoPlay);
        }
      }
    }

    class ClosedClick implements View.OnClickListener{
      private ViewGroup group;
      private NativeMediaADData data;

      private ClosedClick(ViewGroup group,NativeMediaADData data) {
        this.group = group;
        this.data = data;
      }

      @Override
      public void onClick(View v) {
        try {
          // Same rule as ADNativeCustom: the index is reported first, then the entry is removed,
          // and the placement is destroyed once dataList is empty.
          if(null != group && dataList != null && data != null ){
            if(listener!=null){
              listener.onClose(dataList.indexOf(data),group);
            }
            if (dataList.remove(data)) {
              if(dataList.size()==0){
                destroy();
              }else{
                ViewGroup parent = (ViewGroup)group.getParent();
                if(parent.getChildCount()>0) {
                  parent.removeView(group);
                }else{
                  destroy();
                }
              }
            }
          }
        } catch (Exception e) {
          NSLog.e(TAG, "adnativecustom.closedClick", e);
          try {
            destroy();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

    }

    class AdClick implements View.OnClickListener{
      private NativeMediaADData data;

      private AdClick(NativeMediaADData data) {
        this.data= data;
      }

      @Override
      public void onClick(View v) {
        if(null!=data) {
          data.onClicked(v);
        }
      }
    }


    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {

      @Override
      public void onADLoaded(List<NativeMediaADData> adList) {
        renderData(adList);
      }

      @Override
      public void onADError(NativeMediaADData nativeMediaADData, AdError adError) {
        if (null != listener && null != nativeMediaAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adnativemedia.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adnativemedia.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }

      /**
       * Fires per video item after preLoadVideo; this is the point where its video is attached to
       * its view.
       */
      @Override
      public void onADVideoLoaded(NativeMediaADData data) {
        NSLog.i(TAG, "视频素材加载完成");
        bindVideo(data);
      }

      @Override
      public void onADExposure(NativeMediaADData data) {

      }

      @Override
      public void onADClicked(NativeMediaADData data) {
        NSLog.i(TAG, "广告点击");
      }

      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativemedia.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }

      @Override
      public void onADStatusChanged(NativeMediaADData data) {
        if(!data.isAPP() || data.getAPPStatus() != 4){
          NSLog.d(TAG, TsUtil.getNativeADSts(data));
        }
      }
    }

  }

  /**
   * 自渲染视频列表
   */
  public class ADNativeMediaList {
    /**
     * Loads media ad data on NativeVideoPosID and passes the list to the caller; drawing,
     * preloading and binding are left to the caller, and onADVideoLoaded only logs.
     */
    private Activity activity;
    private NativeMediaAD nativeMediaAD;
    private ADNativeMediaListListener listener;

    private ADNativeMediaList() {

    }

    public ADNativeMediaList loadAdList(Activity activity, ADNativeMediaListListener listener) throws Exception {
      this.activity = activity;
      this.listener = listener;
      checkPrecondition();

      String posId = getNativeVideoPosId(activity);
      nativeMediaAD = new NativeMediaAD(activity, getAppId(activity,posId),
              posId,new NativeMediaListener());
      return this;
    }

    public void loadAd(int count) {
      if (null != nativeMediaAD) {
        nativeMediaAD.loadAD(count<=0 ? 1:count);
      }
    }

    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adnativecustom.precondition", e);
        throw e;
      }

      String posId = getNativeVideoPosId(activity);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }
      }
    }

    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {

      @Override
      public void onADLoaded(List<NativeMediaADData> adList) {
        if(null != listener){
          listener.onLoaded(adList);
        }
      }

      @Override
      public void onADError(NativeMediaADData nativeMediaADData, AdError adError) {
        if (null != listener && null != nativeMediaAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adnativemedialist.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adnativemedialist.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }

      @Override
      public void onADVideoLoaded(NativeMediaADData data) {
        NSLog.i(TAG, "视频素材加载完成");
      }

      @Override
      public void onADExposure(NativeMediaADData data) {

      }

      @Override
      public void onADClicked(NativeMediaADData data) {
        NSLog.i(TAG, "广告点击");
      }

      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativemedialist.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }

      @Override
      public void onADStatusChanged(NativeMediaADData data) {
        if(!data.isAPP() || data.getAPPStatus() != 4){
          NSLog.d(TAG, TsUtil.getNativeADSts(data));
        }
      }
    }

  }

  /**
   * 视频贴片
   */
  public class ADNativeMediaPaster {
    /**
     * A single pre-roll style ad on NativeVideoPosID: each load requests adCount ads, keeps one in
     * mediaData, preferring a video, and shows it in an AdNativePasterView. pasterView and
     * mediaData are replaced by each render and cleared by destroy, and videoBound stops a video
     * from being bound twice per load.
     */
    private Activity activity;
    private ViewGroup container;
    private boolean containerAdded;
    private boolean visibleOnLoad;
    private NativeMediaAD nativeMediaAD;
    private boolean autoPlay;
    private AdNativePasterView pasterView;
    private ADNativeMediaPasterListener listener;
    private NativeMediaADData mediaData;
    /**
     * Ten ads are requested per load; renderPaster keeps only one of them.
     */
    private int adCount = 10;
    /**
     * Seconds before the close button appears; showPaster maps -1 to 5 for image ads.
     */
    private int delayClose = 0;
    private boolean videoBound = false;
    private boolean volumeOn= true;


    private ADNativeMediaPaster() {
    }

    private ADNativeMediaPaster initWithContainer(Activity activity,  ViewGroup container,
        boolean visibleOnLoad, boolean autoPlay,int delayClose, ADNativeMediaPasterListener listener) throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.delayClose = delayClose;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.autoPlay = autoPlay;
      this.container = container;
      this.listener = listener;

      loadPasterInto(container);
      return this;
    }
    @Deprecated
    private ADNativeMediaPaster initWithMargins(Activity activity,  int marginLeft,int marginTop,
                                        boolean visibleOnLoad, boolean autoPlay,int delayClose, ADNativeMediaPasterListener listener)
            throws Exception {
      try {
        destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.delayClose = delayClose;
      this.activity = activity;
      this.visibleOnLoad = visibleOnLoad;
      this.autoPlay = autoPlay;
      this.listener = listener;

      if (null != this.activity) {
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        para.topMargin = dipToPx(activity,marginTop);
        para.leftMargin = dipToPx(activity,marginLeft);
        para.gravity= Gravity.CENTER;
        container = new FrameLayout(this.activity);

        this.container = container;
        this.activity.addContentView(container, para);
        containerAdded = true;
      }
      loadPasterInto(container);

      return this;
    }


    /**
     * Builds the SDK media ad, hides the container unless visibleOnLoad, and posts loadAd 100 ms
     * later.
     */
    private void loadPasterInto(ViewGroup container) throws Exception {
      checkPrecondition();

      String posId = getNativeVideoPosId(activity);
      nativeMediaAD = new NativeMediaAD(activity, getAppId(activity,posId),
              posId,new NativeMediaListener());
      nativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
      if (!visibleOnLoad) {
        this.container.setVisibility(View.GONE);
      }
      container.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadAd();
        }
      }, 100);
    }

    /**
     * Clears videoBound so the video from the next load can be bound again.
     */
    public void loadAd() {
      if (null != nativeMediaAD) {
        videoBound = false;
        nativeMediaAD.loadAD(adCount);
      }
    }

    /**
     * true shows the paster and binds a loaded video that is not yet bound; false destroys the
     * whole paster rather than only hiding it.
     */
    public void setVisible(boolean visible) {
      if (null != container) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
          showPaster();
          if (mediaData != null  && mediaData.getAdPatternType() == 2){
            if(!videoBound) {
              bindVideo(mediaData);
            }
          }
        } else {
          try {
            destroy();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * Destroys the ad data, empties and detaches a created container and drops pasterView;
     * nativeMediaAD is kept.
     */
    public void destroy() {
      clearData();
      if (null != container) {
        container.removeAllViews();
        if (containerAdded) {
          ViewGroup parent = (ViewGroup) container.getParent();
          if (parent != null) {
            parent.removeView(container);
          }
        }
      }
      pasterView = null;
    }

    /**
     * 设置视屏播放是否静音
     * @param volumeOn true播放有声音；false播放静音
     */
    public void setVolumeOn(boolean volumeOn) {
      this.volumeOn = volumeOn;
      if(null!=mediaData && mediaData.getAdPatternType() == 2){
        if(mediaData.isPlaying()){
          mediaData.setVolumeOn(this.volumeOn);
        }
      }
    }

    /**
     * mediaData is set to null even when destroy throws.
     */
    private synchronized void clearData() {
      if(null!=mediaData){
        try {
          mediaData.destroy();
        } catch (Exception e) {
          NSLog.e(TAG, "destroy", e);
        }
        mediaData =null;
      }
    }

    public void onResume() {
      if (null != pasterView) {
        pasterView.playResume();
      }
    }

    public void onStop() {
      if (null != pasterView) {
        pasterView.playStop();
      }
    }

    /**
     * 横竖屏切换时调用
     */
    public void onConfigurationChanged(Configuration configuration) {
      // Both the view's media layout and the SDK data are updated for the new orientation.
      if (null != pasterView) {
        pasterView.setMediaViewLayoutParams(configuration.orientation);
      }
      if (null != mediaData) {
        mediaData.onConfigurationChanged(configuration);
      }
    }

    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      if (null == container) {
        if (null != listener) {
          listener.onError(new AdError(-1, "广告位置容器不能为null"));
        }
        Exception e = new Exception("广告容器不能为null");
        NSLog.e(TAG, "adnativeexpress.precondition", e);
        throw e;
      }

      String posId = getNativeVideoPosId(activity);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != listener) {
          listener.onError(new AdError(-1, "不支持的广告类型"));
        }

      }
    }

    /**
     * Draws one ad from the batch. Type 3 uses AdNative3I with its images, types 1 and 2 use
     * AdNative2I2T with the cover image, and any other type reports an unsupported-type error and
     * destroys the paster. An image ad reports onSuccess at once, a video ad preloads and reports
     * it from onADVideoLoaded, and an empty batch fails at datas.get(0), which only the outer
     * catch logs.
     */
    private synchronized void renderPaster(List<NativeMediaADData> datas) {
      clearData();
      try {
        checkPrecondition();
        if (null != container) {
          // Unlike ADNativeMedia, visibility follows visibleOnLoad, so a hidden paster waits for
          // setVisible(true).
          container.setVisibility(visibleOnLoad ? View.VISIBLE :View.GONE);
        }
        if (null != container&&container.getChildCount()>0) {
          container.removeAllViews();
        }

        // 优先取视频类型（2）的广告，否则取第一个
        mediaData = null;
        for (int i = 0; i < datas.size(); i++) {
          if (datas.get(i).getAdPatternType() == 2) {
            mediaData = datas.get(i);
            break;
          }
        }

        if (mediaData==null) {
          mediaData = datas.get(0);
        }
        if (null != container) {
          AdNativePasterView view=null;
          if (mediaData.getAdPatternType() == 3) {
            AdNative3I adNative3Image = new AdNative3I(activity);
            view = adNative3Image;
            adNative3Image.setImages(mediaData.getImgList());
            adNative3Image.mediaView.setVisibility(View.GONE);
            adNative3Image.imgLayout.setVisibility(View.VISIBLE);
            // The close listener is set without any show-close option; its delay comes from
            // setDelayShowClosed in showPaster or bindVideo.
            adNative3Image.buttonView.setOnClickListener(new ClosedClick(adNative3Image,mediaData));
          } else if (mediaData.getAdPatternType() == 1 || mediaData.getAdPatternType() == 2) {
            AdNative2I2T adNativeBigImage = new AdNative2I2T(activity);
            view = adNativeBigImage;
            adNativeBigImage.setMediaImage(mediaData.getImgUrl());
            adNativeBigImage.mediaView.setVisibility(View.GONE);
            adNativeBigImage.imageView.setVisibility(View.VISIBLE);
            adNativeBigImage.buttonView.setOnClickListener(new ClosedClick(adNativeBigImage,mediaData));
          }

          if (null != view) {
            this.pasterView = view;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            container.addView(view, layoutParams);

            view.setOnClickListener(new AdClick(mediaData));

            if(mediaData.getAdPatternType() == 2) {
              mediaData.preLoadVideo();
            }else {
              if (null != listener && null != nativeMediaAD) {
                listener.onSuccess();
              }
            }

            // With visibleOnLoad false nothing is exposed until setVisible(true) calls showPaster.
            if(visibleOnLoad){
              showPaster();
            }
          }else{
            if (null != listener && null != nativeMediaAD) {
              listener.onError(new AdError(-1, "不支持的广告展示类型"));
            }
            NSLog.e(TAG, "不支持的广告展示类型:"+mediaData.getAdPatternType(), new Exception("不支持的广告展示类型"));
            try {
              destroy();
            } catch (Exception e2) {
              e2.printStackTrace();
            }
          }
        } else {
          if (null != listener && null != nativeMediaAD) {
            listener.onError(new AdError(-1, "广告容器为null"));
          }
          try {
            destroy();
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      } catch (Exception e) {
        NSLog.e(TAG, "addAd", e);
      }
    }

    /**
     * Sets the media layout for the current orientation and reports exposure. For non-video ads
     * the close delay is delayClose seconds with -1 mapped to 5; example: -1 gives 5, 0 gives 0, 3
     * gives 3.
     */
    private void showPaster() {
      if(null != mediaData && null!=pasterView && null != activity) {
        pasterView.setMediaViewLayoutParams(activity.getResources().getConfiguration().orientation);
        mediaData.onExposured(pasterView);
        if (mediaData.getAdPatternType() != 2) {
          int delaySeconds = delayClose==-1?5 : delayClose;
          pasterView.setDelayShowClosed(delaySeconds);
        }
      }
    }

    /**
     * Marks the video bound and hands playback to pasterView with the current volume and autoPlay
     * settings and the caller's listener; the close delay is passed as given, so -1 reaches the
     * view unchanged.
     */
    private void bindVideo(NativeMediaADData data){
      if(mediaData!=null && pasterView!=null ){
        videoBound = true;
        pasterView.setDelayShowClosed(delayClose);
        pasterView.bindMediaView(data,true,volumeOn,autoPlay,listener);
      }
    }

    class ClosedClick implements View.OnClickListener{
      private ViewGroup group;
      private NativeMediaADData data;
      private boolean clicked;

      private ClosedClick(ViewGroup group,NativeMediaADData data) {
        this.group = group;
        this.data = data;
      }

      @Override
      public void onClick(View v) {
        // destroy runs only while an ad is loaded, but onClose is reported on every tap, even
        // after an earlier close.
        try {
          if(null != group && mediaData != null && data != null ){
            destroy();
          }
        } catch (Exception e) {
          NSLog.e(TAG, "adnativecustom.closedClick", e);
          try {
            destroy();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        if(null != listener){
          listener.onClose();
        }
      }
    }

    class AdClick implements View.OnClickListener{
      private NativeMediaADData data;

      private AdClick(NativeMediaADData data) {
        this.data= data;
      }

      @Override
      public void onClick(View v) {
        if(null!=data) {
          data.onClicked(v);
        }
      }
    }

    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {

      @Override
      public void onADLoaded(List<NativeMediaADData> adList) {
        renderPaster(adList);
      }

      @Override
      public void onADError(NativeMediaADData nativeMediaADData, AdError adError) {
        if (null != listener && null != nativeMediaAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adnativemediapaster.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adnativemediapaster.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }

      /**
       * Binding happens here only with visibleOnLoad; otherwise setVisible(true) binds later,
       * guarded by videoBound.
       */
      @Override
      public void onADVideoLoaded(NativeMediaADData data) {
        NSLog.i(TAG, "视频素材加载完成");
        if (null != listener && null != nativeMediaAD) {
          listener.onSuccess();
        }
        if(visibleOnLoad){
          showPaster();
          bindVideo(data);
        }
      }

      @Override
      public void onADExposure(NativeMediaADData data) {
        NSLog.i(TAG, "广告曝光");

      }

      @Override
      public void onADClicked(NativeMediaADData data) {
        NSLog.i(TAG, "广告点击");
      }

      @Override
      public void onNoAD(AdError adError) {
        if (null != listener) {
          listener.onError(adError);
        }
        NSLog.e(TAG, "adnativemediapaster.onNoAD",
            new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
      }

      @Override
      public void onADStatusChanged(NativeMediaADData data) {
        if(!data.isAPP() || data.getAPPStatus() != 4){
          NSLog.d(TAG, TsUtil.getNativeADSts(data));
        }
      }
    }

  }

  /**
   * 激励视频
   */
  public class ADReward {
    /**
     * Wraps the SDK reward video. loaded becomes true on onADLoad and stays true, while hasShown
     * and the expiry time decide whether a later loadAd shows the loaded ad or fetches a new one.
     * autoShow, true by default, makes the ad open as soon as it loads.
     */
    private Activity activity;
    private ADRewardListener adRewardListener;
    private RewardVideoAD rewardVideoAD;
    private boolean loaded;
    private boolean cached;
    private boolean autoShow = true;

    private ADReward() {
    }

    /**
     * Builds the SDK object and resets both flags; nothing loads until loadAd.
     */
    private ADReward init(Activity activity, ADRewardListener adRewardListener)
        throws Exception {
      this.activity = activity;
      this.adRewardListener = adRewardListener;
      checkPrecondition();
      String posID = getRewardPosId(activity);
      rewardVideoAD = new RewardVideoAD(activity, getAppId(activity,posID), posID,
          new RewardListener());
      loaded = false;
      cached = false;
      return this;
    }

    /**
     * Shows the loaded ad when it is unshown and more than 1 s from expiry (only if autoShow),
     * otherwise requests a new one. Example: expiry at elapsed time 120000 ms and now 118500 gives
     * 118500 < 119000, so the ad shows; at 119500 it reloads.
     */
    public void loadAd() {
      if (rewardVideoAD != null) {
        if(loaded){
          if (!rewardVideoAD.hasShown()) {
            long delta = 1000;
            //有效期检查，距过期超过1秒才展示广告
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
              if(autoShow) {
                rewardVideoAD.showAD();
              }
            } else {
              rewardVideoAD.loadAD();
            }
          }else{
            rewardVideoAD.loadAD();
          }
        }else{
          rewardVideoAD.loadAD();
        }
      }
    }

    /**
     * Same as loadAd() but stores autoShow first; the stored value also governs onADLoad for this
     * and later loads.
     */
    public void loadAd(boolean autoShow) {
      this.autoShow = autoShow;
      if (rewardVideoAD != null) {
        if(loaded){
          if (!rewardVideoAD.hasShown()) {
            long delta = 1000;
            //有效期检查，距过期超过1秒才展示广告
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
              if(autoShow) {
                rewardVideoAD.showAD();
              }
            } else {
              rewardVideoAD.loadAD();
            }
          }else{
            rewardVideoAD.loadAD();
          }
        }else{
          rewardVideoAD.loadAD();
        }
      }
    }

    /**
     * Returns true only when an unshown ad exists and more than 1 s remains before expiry; it
     * never starts a load.
     */
    public boolean showAd(){
      if(rewardVideoAD != null && loaded && !rewardVideoAD.hasShown()) {
        long delta = 1000;
        //有效期检查，距过期超过1秒才展示广告
        if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
          rewardVideoAD.showAD();
          return true;
        }
      }
      return false;
    }

    /**
     * Example: expiry 1800000 on the elapsedRealtime clock with elapsedRealtime now 1000000 gives
     * a Date 800000 ms after the current wall time; before the first load the result is null.
     */
    public Date getExpireTimestamp(){
      // Converts the SDK expiry, which is on the elapsedRealtime clock, to wall-clock time by
      // adding the remaining time to the current time.
      return rewardVideoAD!=null && loaded ? new Date(System.currentTimeMillis()+rewardVideoAD.getExpireTimestamp()- SystemClock.elapsedRealtime()) : null;
    }

    /**
     * A null activity throws; an empty reward position only reports onError, and init still builds
     * the SDK object with it.
     */
    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != adRewardListener) {
          adRewardListener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adreward.precondition", e);
        throw e;
      }
      String posId = getRewardPosId(activity);
      if(null==posId || posId.length()==0){
        NSLog.i(TAG,"不支持的广告类型");

        if (null != adRewardListener) {
          adRewardListener.onError(new AdError(-1, "不支持的广告类型"));
        }
      }
    }

    class RewardListener implements RewardVideoADListener {

      /**
       * With autoShow the ad opens right away and onSuccess follows; without it the caller uses
       * showAd.
       */
      @Override
      public void onADLoad() {
        // Set before the auto-show, so showAd and loadAd treat the ad as loaded from here on.
        loaded =true;
        if(autoShow) {
          if (rewardVideoAD != null  && null != activity) {
            rewardVideoAD.showAD();
          }
        }
        if(null != adRewardListener){
          adRewardListener.onSuccess();
        }

      }

      @Override
      public void onVideoCached() {
        cached =true;
      }

      @Override
      public void onADShow() {
        NSLog.d(TAG,"激励广告显示");
      }

      @Override
      public void onADExpose() {
        NSLog.d(TAG,"激励广告曝光");
      }

      @Override
      public void onReward() {
        // 可以发放奖励
        NSLog.i(TAG,"激励广告激励发放");
        if (rewardVideoAD != null  && null != activity) {
          if(null != adRewardListener){
            adRewardListener.onReward();
          }
        }
      }

      @Override
      public void onADClick() {
      }

      @Override
      public void onVideoComplete() {
        NSLog.d(TAG,"激励广告播放完成");
      }

      @Override
      public void onADClose() {
        if (rewardVideoAD != null  && null != activity) {
          if(null != adRewardListener){
            adRewardListener.onClose();
          }
        }
      }

      /**
       * Forwarded only while rewardVideoAD and activity are set, which init arranges, so after a
       * valid init every SDK error reaches the listener.
       */
      @Override
      public void onError(AdError adError) {
        if (adError == null) {
          NSLog.e(TAG, "adreward.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adreward.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
        if (rewardVideoAD != null  && null != activity) {
          if(null != adRewardListener){
            adRewardListener.onError(adError);
          }
        }
      }
    }
  }

  /**
   * Reward video with retries and a native fallback. loadAd uses the reward position when set,
   * otherwise the native video position; reward load errors are retried every 20 s for up to three
   * attempts, then the native video position is tried with its own three attempts. showAd opens
   * the SDK ad or, for native data, stores a RewardNativeWrap in rewardCache under wrapKey and
   * starts AdVideoActivity with that key.
   */
  public class ADRewardNative {
    private Activity activity;
    private ADRewardListener listener;
    private RewardVideoAD rewardVideoAD;
    private NativeMediaAD nativeMediaAD;
    private boolean loaded;
    private long loadTime;
    private String wrapKey;
    /**
     * Counts reward attempts for the current loadAd; 1 means the first request is in flight.
     * Example: errors at counts 1 and 2 each schedule a retry that raises the count, and an error
     * at 3 switches to the native video position.
     */
    private int rewardLoadCount = 1;//低于3次
    /**
     * Native attempt counter, reset only by loadAd, so a switch from reward starts it at 1 and
     * allows three native attempts.
     */
    private int nativeLoadCount = 1;//低于3次
    private NativeMediaADData nativeData;
    private Handler handler = new Handler();

    /**
     * Delay before each retry, in milliseconds: 20 seconds.
     */
    private long retryDelay = 20*1000;

    /**
     * Retries whichever SDK object is live, reward first, raising its counter before the request;
     * onError and onNoAD compare that counter with 3.
     */
    private Runnable retryTask = new Runnable() {
      @Override
      public void run() {
        if(null!=activity) {
          if(rewardVideoAD!=null){
            rewardLoadCount++;
            NSLog.i(TAG,"rewardLoadCount:"+rewardLoadCount);
            rewardVideoAD.loadAD();
          }else if(nativeMediaAD != null){
            nativeLoadCount++;
            NSLog.i(TAG,"nativeLoadCount:"+nativeLoadCount);
            nativeMediaAD.loadAD(3);
          }else{
            NSLog.i(TAG,"no invalid posid");
          }
        }else{
          NSLog.i(TAG,"no invalid activiy");
        }
      }
    };

    private ADRewardNative() {
    }

    /**
     * Only validates the activity; nothing is built or loaded until loadAd.
     */
    private ADRewardNative init(Activity activity, ADRewardListener listener)
        throws Exception {
      this.activity = activity;
      this.listener = listener;
      checkPrecondition();
      return this;
    }

    /**
     * Starts a fresh load: resets the loaded flag and both counters, cancels a pending retry and
     * builds a new SDK object for the reward position or, when that is empty, the native video
     * position. An empty native position still builds the object with an empty id.
     */
    public void loadAd() {
      loaded = false;
      rewardLoadCount = 1;
      nativeLoadCount = 1;
      handler.removeCallbacks(retryTask);
      String posID = getRewardPosId(activity);
      if(TextUtils.isEmpty(posID)){
        rewardVideoAD = null;
        posID = getNativeVideoPosId(activity);
        nativeMediaAD = new NativeMediaAD(activity, getAppId(activity,posID),
                posID, new NativeMediaListener());
        nativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
      }else {
        nativeMediaAD = null;
        rewardVideoAD = new RewardVideoAD(activity, getAppId(activity,posID), posID, new RewardListener());
      }
      if(null != rewardVideoAD) {
        rewardVideoAD.loadAD();
      }else{
        nativeMediaAD.loadAD(3);
      }
    }

    /**
     * Returns true when something was launched. A reward ad must be unshown and more than 1 s from
     * expiry, native data needs no expiry check here, and a failure to start the activity returns
     * false after printing the error.
     */
    public boolean showAd(){
      if(loaded) {
        if (rewardVideoAD != null) {
          if (!rewardVideoAD.hasShown()) {
            long delta = 1000;
            //有效期检查，距过期超过1秒才展示广告
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
              rewardVideoAD.showAD();
              return true;
            }
          }
        } else if (null != nativeData) {
          try {
            RewardNativeWrap wrap = new RewardNativeWrap();
            wrap.adData = nativeData;
            wrap.listener = listener;
            // Stored under the key of the last native load; the started activity receives the same
            // key as its key extra and can fetch the wrap with gRNM.
            MyAdShow.this.rewardCache.put(wrapKey, wrap);
            Intent intent = new Intent(activity, AdVideoActivity.class);
            intent.putExtra("key", wrapKey);
            activity.startActivity(intent);
            return true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return false;
    }

    /**
     * Example for the native case: loaded at wall time t, the result is t + 1800000 ms.
     */
    public Date getExpireTimestamp(){
      if(loaded){
        if(rewardVideoAD!=null){
          return new Date(System.currentTimeMillis()+rewardVideoAD.getExpireTimestamp()- SystemClock.elapsedRealtime());
        }else{
          // The native fallback has no SDK expiry, so validity is counted as 30 minutes from the
          // load.
          return new Date(loadTime+30*60*1000);
        }
      }else{
        return null;
      }
    }

    private void checkPrecondition() throws Exception {
      if (null == activity) {
        if (null != listener) {
          listener.onError(new AdError(-1, "Activity不能为null"));
        }
        Exception e = new Exception("Activity不能为null");
        NSLog.e(TAG, "adrewardnative.precondition", e);
        throw e;
      }
    }

    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener{

      /**
       * Marks the native load done, cancels retries, makes a new wrapKey from the current time,
       * keeps the first type 2 item or else the first item, and preloads it when it is a video. An
       * empty list throws at get(0) after loaded was already set true.
       */
      @Override
      public void onADLoaded(List<NativeMediaADData> list) {
        nativeData = null;
        loaded = true;
        handler.removeCallbacks(retryTask);

        // wrapKey is also the action of the broadcast sent from onADVideoLoaded, so a receiver
        // registered for this key learns when the video has preloaded.
        wrapKey = "k_"+System.currentTimeMillis();
        loadTime = System.currentTimeMillis();
        // 优先取视频类型（2）的广告，否则取第一个
        for (int i = 0; i < list.size(); i++) {
          if (list.get(i).getAdPatternType() == 2) {
            nativeData = list.get(i);
            break;
          }
        }
        if (nativeData==null) {
          nativeData = list.get(0);
        }

        if(nativeData.getAdPatternType() == 2) {
          nativeData.preLoadVideo();
        }
        // The nativeMediaAD check skips onSuccess if a later loadAd switched to the reward
        // position.
        if(null != listener && null!=nativeMediaAD){
          listener.onSuccess();
        }
      }

      @Override
      public void onADStatusChanged(NativeMediaADData data) {
        if(!data.isAPP() || data.getAPPStatus() != 4){
          NSLog.d(TAG, TsUtil.getNativeADSts(data));
        }
      }

      @Override
      public void onADError(NativeMediaADData nativeMediaADData, AdError adError) {
        // Errors after a load cancel pending retries and go straight to the listener.
        handler.removeCallbacks(retryTask);
        if (null != listener && null != nativeMediaAD) {
          listener.onError(adError);
        }
        if (adError == null) {
          NSLog.e(TAG, "adrewardnative.onADError", new Exception("曝光错误"));
        } else {
          NSLog.e(TAG, "adrewardnative.onADError",
              new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
      }

      @Override
      public void onADExposure(NativeMediaADData data) {
        NSLog.i(TAG, "广告曝光");
      }

      @Override
      public void onADClicked(NativeMediaADData data) {
        NSLog.i(TAG, "广告点击");
      }

      @Override
      public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {
        NSLog.i(TAG, "视频素材加载完成");
        Intent i= new Intent();
        i.setAction(wrapKey);
        if(null!=activity) {
          activity.sendBroadcast(i);
        }
      }

      @Override
      public void onNoAD(AdError adError) {
        // Example: onNoAD with count 1 or 2 schedules a retry in 20 s; with 3 the error reaches
        // the listener.
        if(nativeLoadCount>=3) {
          NSLog.e(TAG, "adrewardnative.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
          if(null != listener){
            listener.onError(adError);
          }
        }else{
          handler.removeCallbacks(retryTask);
          handler.postDelayed(retryTask,retryDelay);
        }
      }
    }

    class RewardListener implements RewardVideoADListener {

      @Override
      public void onADLoad() {
        // Clears native data so that showAd uses the reward ad.
        loaded =true;
        nativeData = null;
        handler.removeCallbacks(retryTask);
        if(null != listener){
          listener.onSuccess();
        }
      }

      @Override
      public void onVideoCached() {
      }

      @Override
      public void onADShow() {
        NSLog.d(TAG,"激励广告显示");
      }

      @Override
      public void onADExpose() {
        NSLog.d(TAG,"激励广告曝光");
      }

      @Override
      public void onReward() {
        // 可以发放奖励
        NSLog.i(TAG,"激励广告激励发放");
        // After a switch to native, rewardVideoAD is null, so late reward callbacks stop reaching
        // the listener.
        if (rewardVideoAD != null && null != listener) {
          listener.onReward();
        }
      }

      @Override
      public void onADClick() {
      }

      @Override
      public void onVideoComplete() {
        NSLog.d(TAG,"激励广告播放完成");
      }

      @Override
      public void onADClose() {
        if (rewardVideoAD != null && null != listener) {
          listener.onClose();
        }
      }

      @Override
      public void onError(AdError adError) {
        // Once loaded, errors are reported directly; before that they feed the retry and fallback
        // logic below.
        if(loaded) {
          if (adError == null) {
            NSLog.e(TAG, "adrewardnative.onADError", new Exception("曝光错误"));
          } else {
            NSLog.e(TAG, "adrewardnative.onADError",
                new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
          }
          if (null != listener) {
            listener.onError(adError);
          }
        }else{
          if(rewardLoadCount>=3) {
            NSLog.e(TAG, "adrewardnative.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + " ->"));
            handler.removeCallbacks(retryTask);
            // After three failed reward attempts the native video position is tried; an empty one
            // ends with onError.
            String posID = getNativeVideoPosId(activity);
            if (TextUtils.isEmpty(posID)) {
              if (null != listener) {
                listener.onError(adError);
              }
            } else {
              // Nulling rewardVideoAD makes retryTask and the reward forwards switch to the native
              // object.
              rewardVideoAD = null;
              nativeMediaAD = new NativeMediaAD(activity, getAppId(activity,posID),
                      posID, new NativeMediaListener());
              nativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
              nativeMediaAD.loadAD(3);
            }
          }else{
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask,retryDelay);
          }
        }
      }
    }
  }

}
