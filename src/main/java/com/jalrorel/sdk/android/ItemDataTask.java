/*
 * Turns an item-data response into a dialog on a background thread. Under the observer's lock it
 * maps the response's request id back to its SKU. With status code 3 it shows dialog 1 with the
 * item's icon, title, description, price and two click listeners; otherwise it shows dialog 0 with
 * an error line, records the status for the SKU and flushes the tracker. When the work ends,
 * onPostExecute dismisses the dialog held in the observer's dialog field and clears that field.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

final class ItemDataTask extends AsyncTask
{
    final StoreObserver store;

    ItemDataTask(StoreObserver observer) {
        super();
        store = observer;
    }

    private java.lang.Void handleItemData(ItemDataResponse[] args) {
        synchronized (store.lock) {
            int status;
            ItemDataResponse response;
            String product;

            // Only the first response is read; the observer always passes a one-element array.
            response = args[0];
            product = store.tracker.productFor(response.getRequestId());
            status = AmazonStore.statusCodeForItemData(response.getItemDataRequestStatus());
            if (status == 3) {
                Item item = (Item) response.getItemData().get(product);
                Object dialogParams[] = new Object[6];
                // The icon is downloaded here, off the UI thread, and is null if the download or
                // decode fails.
                dialogParams[0] = StoreObserver.downloadBitmap(item.getSmallIconUrl());
                dialogParams[1] = new String(item.getTitle());
                dialogParams[2] = new String(item.getDescription());
                dialogParams[3] = new String(item.getPrice());
                dialogParams[4] = new RetryClickListener(this, product);
                dialogParams[5] = new ConfirmClickListener(this, product);
                store.showDialog(1, dialogParams);
            } else {
                Object errParams[] = new Object[1];
                errParams[0] = ServerConfig.getString(ServerConfig.errorPrefix) + ": " + status;
                store.showDialog(0, errParams);
                store.tracker.record(product, 0, status);
                store.tracker.flush();
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return handleItemData((ItemDataResponse[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        store.dismissDialog(store.dialog);
        store.dialog = null;
    }
}
