/*
 * Records the result of a purchase request under the observer's lock: it maps the request id back
 * to its SKU, records the status and flushes the tracker.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseResponse;

final class PurchaseTask extends AsyncTask
{
    private StoreObserver store;

    PurchaseTask(StoreObserver observer) {
        super();
        store = observer;
    }

    private Void handlePurchase(PurchaseResponse[] args) {
        synchronized (store.lock) {
            PurchaseResponse response = args[0];
            int status = AmazonStore.statusCodeForPurchase(response.getPurchaseRequestStatus());
            // A status-3 response for a user other than the current one is dropped without
            // recording or flushing anything.
            if (status == 3 && !store.userId.equals(response.getUserId())) {
                return null;
            }
            String product = store.tracker.productFor(response.getRequestId());
            store.tracker.record(product, 0, status);
            store.tracker.flush();

            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return handlePurchase((PurchaseResponse[]) params);
    }
}
