package com.galmera.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Translucent trampoline with no view of its own: opens AppManagerActivity3 with the same slide
 * as the panel's "more" tile, then finishes.
 */
public class TransparentScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent allAppIntent = new Intent(this, AppManagerActivity3.class);
		startActivity(allAppIntent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		finish();
	}
}
