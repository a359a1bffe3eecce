package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Manages storing and validating in app purchase preferences stored on the device.
 */
public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";


	/**
	 * Update in app purchase item info after receiving notification with purchase info
	 * 
	 * @param context the application context
	 * @param state the Consts.PurchaseState of the item
	 * @param itemId the in app purchase item id 
	 * @param orderId the corresponding purchase order id
	 * @param purchaseTime
	 * @param developerPayload data agreed between the android market and the developer
	 */
	static void updateInAppPrefs(Context context,
			Consts.PurchaseState state, String itemId, String orderId, long purchaseTime, 
			String developerPayload) {

		// update the preferences needed to be able to check receipt of internet purchases
		SharedPreferences prefs = getInAppPrefs(context);
		// Any state other than REFUNDED, CANCELED or PURCHASED writes nothing, and this editor is
		// left uncommitted.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// for refunded item, remove preferences so that it cannot be used
		if (state == Consts.PurchaseState.REFUNDED || state == Consts.PurchaseState.CANCELED) {
			// Both entries go, so verifyPref later reads an empty key and reports the item as
			// unverified.
			prefsEditor.remove("key_com.elvodex.livewallpaper.liveweather." + itemId);
			prefsEditor.remove("check_com.elvodex.livewallpaper.liveweather." + itemId);
			prefsEditor.commit();
		}

		// for a purchased item, store a random key together with its obfuscated validator
		else if (state == Consts.PurchaseState.PURCHASED) {
			AESObfuscator obfuscator = getObfuscator(context);
			
			String key_dev_pay_load = UUID.randomUUID().toString();
			prefsEditor.putString("key_com.elvodex.livewallpaper.liveweather." + itemId, key_dev_pay_load);
			String key_validator = obfuscator.obfuscate(key_dev_pay_load);
			prefsEditor.putString("check_com.elvodex.livewallpaper.liveweather." + itemId, key_validator);
			prefsEditor.commit();
		}
	}
	
	
	/**
	 * Gets the shared preferences in app purchase items. 
	 * 
	 * @param context the application context
	 * @return shared preferences with the in app purchases
	 */
	public static SharedPreferences getInAppPrefs(Context context) {
		// Purchase entries live in their own private file, apart from the default preferences used
		// for settings.
		return context.getSharedPreferences("in_app_purchases", 
				Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Returns whether app upgrade internet purchase status has been validated or not
	 * by comparing the stored key with its unobfuscated validator.
	 * 
	 * @param context the application context
	 * @return true if purchase is valid; false if not 
	 */
	public static boolean verifiedAppUpgrade(Context context) {
		// Matches only if updateInAppPrefs was called with itemId "app_upgrade".
		return verifyPref(context, "app_upgrade");
	}
	

	/**
	 * Verifies a preference item by matching the shared key with a
	 * signature generated from the key and the decryption key.
	 * 
	 * @param context the application context
	 * @param pref	the suffix of the key to pull up in the application's
	 * 		SharedPreferences
	 * @return true if valid and false otherwise
	 */
	private static boolean verifyPref(Context context, String pref) {
		
		SharedPreferences prefs = getInAppPrefs(context);
		String key = prefs.getString("key_com.elvodex.livewallpaper.liveweather." + pref, "");
		String sig = prefs.getString("check_com.elvodex.livewallpaper.liveweather." + pref, "");
		boolean isValid = false;

		if (!key.equals("") && !sig.equals("")) {
			try {
				isValid = key.equals(getObfuscator(context).unobfuscate(sig));
			} catch (ValidationException e) {
				try {
					isValid = key.equals(getObfuscator(context).unobfuscate(sig));
				} catch (Exception e1) {
					isValid = false;
				}
				
			} catch (Exception e) {
				isValid = false;
			}
		}
		return isValid;
	}

	

	/**
	 * Gets an instance of an AESObfuscator, which can be used to obfuscate
	 * and unobfuscate data using packageName, deviceId and androidId as salt.
	 * 
	 * @param context the current application context
	 * @return an instance of AESObfuscator
	 */
	private static AESObfuscator getObfuscator(Context context) {
		AESObfuscator obfuscator = null;
		// isReady decides whether device identifiers are read at all.
		if (AESObfuscator.isReady()) {
			obfuscator = new AESObfuscator("", "");
		}
		else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
			String packageName = context.getPackageName();
			String deviceId;
			// A null telephony service or null device id falls back to a fixed string, so the salt
			// can always be built.
			if (tm != null && tm.getDeviceId() != null) {
				deviceId = tm.getDeviceId();
			}
			else {
				deviceId = "nodeviceid758gab70as14h8sd8f9sf";
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId==null) {
				androidId = "noandroidid0239547sbqeif12357a";
			}
			// The salt joins both identifiers, so it varies with the device.
			String salt = deviceId + androidId;
			obfuscator = new AESObfuscator(packageName, salt);
		}
		
		return obfuscator;
	}
}
