package com.kk.poem.activity;

import android.os.Bundle;

import com.kk.poem.buildinfo.R;
import com.kk.poem.util.ThemeUtils;

/**
 * The dictionary screen, opened from the reading menu.
 */
public class TradeActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);
		ThemeUtils.applyTheme(this, findViewById(R.id.head_tv));
	}
}
