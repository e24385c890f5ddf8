package com.miterix.api.ads;

/**
 * Told by the ad view when the full screen that shows it should close.
 */
interface IaInternalListener {
	void closeFullScreen();
}
