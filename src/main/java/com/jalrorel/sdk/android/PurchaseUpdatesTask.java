/*
 * Handles one page of purchase updates. Receipts are recorded with the page's status only when the
 * response belongs to the current user, differs from the stored state and carries receipts. Each
 * page's state is stored under the current user and saved. While more pages remain, it asks for
 * the next page from the new offset. After the last page it keeps the earlier stored offset.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Iterator;
import java.util.Set;

final class PurchaseUpdatesTask extends AsyncTask
{
    private StoreObserver store;

    PurchaseUpdatesTask(StoreObserver observer) {
        super();
        store = observer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        PurchaseUpdatesResponse response = ((PurchaseUpdatesResponse[]) params)[0];
        int status = AmazonStore.statusCodeForPurchaseUpdates(response.getPurchaseUpdatesRequestStatus());

        boolean receiptsRecorded = false;
        // Equivalent to: same user, not already seen, and receipts present.
        if (!(!store.userId.equals(response.getUserId())
                || store.isSameUpdate(response)
                || response.getReceipts() == null)) {

            Set receipts = response.getReceipts();
            Receipt receipt;
            // The loop body only fetches the receipt; recording happens in the update clause, once
            // per receipt, using its SKU.
            for (Iterator iterator = receipts.iterator(); iterator.hasNext(); store.tracker.record(receipt.getSku(), 0, status)) {
                receipt = (Receipt) iterator.next();
            }
            receiptsRecorded = true;
        }

        Offset offset = response.getOffset();
        boolean shouldFlush;
        // While more pages follow, recorded receipts are not flushed yet.
        if (response.isMore()) {
            store.states.put(store.userId, new UserPurchaseState(store, offset, response));
            store.saveState();
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            shouldFlush = false;
        } else {
            UserPurchaseState prev = (UserPurchaseState) store.states.get(store.userId);
            // With no stored state for this user, the offset falls back to Offset.BEGINNING.
            Offset prevOffset = (prev != null) ? prev.offset : Offset.BEGINNING;
            store.states.put(store.userId, new UserPurchaseState(store, prevOffset, response));
            store.saveState();
            shouldFlush = receiptsRecorded;
        }

        if (shouldFlush) {
            store.tracker.flush();
        }
        return null;
    }
}
