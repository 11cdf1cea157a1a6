package com.galmera.applauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galmera.applauncher.utils.Utility;

/**
 * Asks for a rating. Rate stores RateUs, so the panel asks no more, and opens the store page;
 * Later only closes.
 */
public class DialogRate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate);
		getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

		Button rateBtn = (Button) findViewById(R.id.rate_rate_button);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(DialogRate.this).edit().putBoolean(Utility.RateUs, true).commit();

				String appPackageName = getPackageName();
				// The market URI is tried first, the web URL when no app handles it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				DialogRate.this.finish();
			}
		});

		Button laterBtn = (Button) findViewById(R.id.rate_later_button);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogRate.this.finish();
			}
		});
	}
}
