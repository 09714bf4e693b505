/*
 * Shows the app's version name under a title bar coloured for the saved day or night mode.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.kk.poem.buildinfo.BuildConfig;
import com.kk.poem.buildinfo.R;
import com.kk.poem.util.ThemeUtils;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The theme reads the night-mode setting through PoemProvider, so super.onCreate must run
		// first.
		ThemeUtils.applyTheme(this, findViewById(R.id.head_tv));
		((TextView) findViewById(R.id.version_tv_id)).setText(BuildConfig.VERSION_NAME);
	}
}
