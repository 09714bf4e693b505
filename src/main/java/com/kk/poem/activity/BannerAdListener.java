package com.kk.poem.activity;

import android.content.Context;

import com.kk.poem.stats.LogUtil;
import com.qq.e.ads.banner.BannerADListener;

/**
 * Logs the banner's answer to its request, as setupBanner logs the request.
 */
public class BannerAdListener implements BannerADListener {

	private final Context context;

	public BannerAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onNoAD(int errorCode) {
		LogUtil.onEvent(context, "ads_main", "ads_main_result", "no ad " + errorCode);
	}
}
