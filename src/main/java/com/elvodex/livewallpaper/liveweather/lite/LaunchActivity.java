/*
 * Sends the user from the launcher to the system live wallpaper chooser and shows a toast telling
 * them which entry to pick. When the chooser returns, the activity finishes. If the chooser cannot
 * be started, it cancels the toast and shows an alert instead, and the alert's Ok button closes
 * the activity.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {
	private int REQUEST_CODE = 1;
	private boolean okToFinish = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String appName = getResources().getString(R.string.service_name);
		Spanned toastMessage = Html
				.fromHtml("<br/><br/><big><big>You are now in the " +
						"<b>Live Wallpaper Menu</b>." +
						"<br/><br/><br/>Choose <i>\"" + appName + 
						"\"</i> to start the live wallpaper.</big></big><br/><br/>");
		Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 5, 5);
		toast.show();
		try {
			Intent i = new Intent();
			i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			startActivityForResult(i, REQUEST_CODE);
		} catch (Exception e) {
			// Stops onActivityResult from finishing the activity while the error alert is still
			// open.
			okToFinish = false;
			toast.cancel();
			printErrorAlert();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == REQUEST_CODE) {
			if (okToFinish) {
				finish();
			}
		}
	}

	private void printErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. " +
				"Check to see if your device supports live wallpapers by doing " +
				"the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
		// Dismissing the alert with back does not reach the Ok listener, so the activity then
		// stays open.
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				LaunchActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	

}
