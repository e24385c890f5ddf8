/*
 * Timer task that builds a fresh ad request on its view on each run and then sends it.
 */
package com.miterix.api.ads;

import java.util.TimerTask;

class MiterixRefreshTask extends TimerTask {

	private MiterixAdView iaView;

	public MiterixRefreshTask(MiterixAdView iaView) {
		this.iaView = iaView;
	}

	@Override
	public void run() {
		// Request new ad
        iaView.createAdRequest();
        iaView.requestAd();
	}

}
