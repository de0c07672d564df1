package game.qyg.sdk;

public final class Constant {
	/**
	 * Filled from the package versionName by TDUtil.initOnActivity.
	 */
	public static String APP_VERSION = "";
	
	public static String TD_APPID = "YOUR_TALKINGDATA_APP_ID";
	// Index into CHANNE_ID of the channel label in use
	public static final int BIAOQIAN_ID=1;
	public static final String[] CHANNE_ID = {"","吸血鬼猎人日记_360"};
	
}
