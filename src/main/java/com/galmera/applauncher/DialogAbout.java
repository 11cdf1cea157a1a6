/*
 * Shows a title-less, full-width dialog holding the version name read from the package manager for
 * this app's own package, and closes itself when OK is pressed.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog-style about screen: the app name and "V <versionName>", closed by OK.
 */
public class DialogAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, because the platform
		// refuses window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_about);
		// Makes the dialog window as wide as the screen, while its height follows the layout.
		getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView versionText = (TextView) findViewById(R.id.about_version_textview);
			versionText.setText("V " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package; if it fails, the version text stays as the
			// layout defines it.
			e.printStackTrace();
		}

		Button okBtn = (Button) findViewById(R.id.about_ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAbout.this.finish();
			}
		});
	}
}
