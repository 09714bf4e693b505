package com.kk.poem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.kk.poem.buildinfo.BuildConfig;
import com.kk.poem.provider.PoemProvider;

/**
 * Base of every screen. It gives PoemProvider its authority, the one registered in the manifest,
 * before the screen reads any setting.
 */
public class BasicActivity extends Activity {

	public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PoemProvider.setAuthority(AUTHORITY);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The head bars' back button.
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}
}
