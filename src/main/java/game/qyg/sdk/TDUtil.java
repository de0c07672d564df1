/*
 * Starts TalkingData game analytics from an Activity: stores the installed version name in
 * Constant.APP_VERSION, initialises the SDK with the app id and the channel label selected by
 * Constant.BIAOQIAN_ID, then registers an anonymous account keyed by device id whose game server
 * is that version.
 */
package game.qyg.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

public class TDUtil {
	private static TDUtil tdUtil;
	
	private TDUtil(){}
	
	
	public static TDUtil getInstance(){
		
		if(tdUtil == null){
			tdUtil = new TDUtil();
		}
		return tdUtil;
	}
	
	public void initOnActivity(Activity context){
		
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Constant.APP_VERSION = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, APP_VERSION keeps its earlier value and setup still
			// continues.
			e.printStackTrace();
		}
		TalkingDataGA.init(context, Constant.TD_APPID, Constant.CHANNE_ID[Constant.BIAOQIAN_ID]);
		TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
		account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		account.setGameServer(Constant.APP_VERSION);
		Log.d("qygad","标签:"+Constant.CHANNE_ID[Constant.BIAOQIAN_ID]);
	}
	
	
}
