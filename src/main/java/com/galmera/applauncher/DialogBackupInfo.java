package com.galmera.applauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmera.applauncher.utils.Utility;

/**
 * Shown after a backup: the labels of the apps in the extra "packages" (each name followed by
 * ";") and the folder Utility.backupApk copies their APKs to. OK closes.
 */
public class DialogBackupInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_backup_info);
		getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

		String apps = "";
		for (String p : getIntent().getStringExtra("packages").split(";")) {
			apps += Utility.getAppName(this, p) + "\n";
		}

		TextView appsText = (TextView) findViewById(R.id.backup_apps_textview);
		appsText.setText(apps.trim());
		TextView folderText = (TextView) findViewById(R.id.backup_folder_textview);
		folderText.setText(getString(R.string.dialog_backup_folder, Utility.backupFolder));

		Button okBtn = (Button) findViewById(R.id.backup_ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogBackupInfo.this.finish();
			}
		});
	}
}
