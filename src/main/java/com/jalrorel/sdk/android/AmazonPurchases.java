/*
 * Connects purchases to AmazonStore: init creates the store only when the AMAZONPRDCTS flag is
 * enabled, onPurchaseResult forwards zero-quantity results to Messenger, and checkPurchase
 * succeeds only for owned items whose store status maps to 3.
 */
package com.jalrorel.sdk.android;

final class AmazonPurchases extends PurchaseBase
	implements PurchaseListener {

	private static AmazonStore amazon = null;

	@Override
	public final void init() {

			if ( isEnabled( "AMAZONPRDCTS" ) ) {
					amazon = AmazonStore.getInstance( this );
			}
	}

	@Override
	public final void onPurchaseResult (String itemId, int qty, int extra) {

		try {
			int code = getItemCode(itemId);

			System.out.println("AA-"+itemId+"-"+qty+"-"+extra+"-"+code);
			if(qty == 0) {
				int status;
				// An extra of 3 is sent as status 0 with extra replaced by -1; any other extra is
				// sent as status 3 and passed through unchanged.
				if(extra == 3) {
					status = 0;
					extra = -1;
				} else {
					status = 3;
				}

				Messenger.send(status, code, -1, 4, extra);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final synchronized boolean checkPurchase( int code, ErrorMessages msgs ) {

		// The error text is set before the check and cleared only on success, so it is present
		// whenever false is returned.
		statusText = ServerConfig.getString( ServerConfig.ERROR_PREFIX ) + ": "
		+ 999;

		boolean r = false;

		if ( isOwned( code ) && AmazonStore.statusCodeForPurchase( requestStatus( code ) ) == 3 ) {
			statusText = null;
			r = true;
			DataUtil.sleep( 400L );
		}

		return r;
	}

	@Override
	public final String getStoreName() {
		return ServerConfig.getString( ServerConfig.STORE_NAME );
	}

	@Override
	public final void release() {
			AmazonStore.dispose();
	}
}
