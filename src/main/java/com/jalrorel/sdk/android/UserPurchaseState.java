/*
 * Turns one purchase-updates answer from the store into comparable keys, so two answers can be
 * checked for the same content. Each receipt becomes one string of SKU, purchase token and item
 * type; the revoked SKUs and user id are taken as given, and equals compares all three.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Arrays;
import java.util.Set;

public final class UserPurchaseState
{
    private StoreObserver store;
    public Offset offset;
    String receiptKeys[];
    String revokedSkus[];
    String userId;

    public UserPurchaseState(StoreObserver observer) {
        store = observer;
    }

    public UserPurchaseState(StoreObserver observer, Offset offset, PurchaseUpdatesResponse updatesResponse) {
        store = observer;
        this.offset = offset;
        // With a null response only the observer and offset are set, leaving the arrays and the
        // user id null.
        if (updatesResponse != null) {
            Set receipts = updatesResponse.getReceipts();
            int size = receipts.size();
            Receipt receiptArr[] = (Receipt[]) receipts.toArray(new Receipt[size]);
            receiptKeys = new String[size];
            for (int i = 0; i < size; i++) {
                receiptKeys[i] = receiptArr[i].getSku() + receiptArr[i].getPurchaseToken() + receiptArr[i].getItemType();
            }
            Set revoked = updatesResponse.getRevokedSkus();
            revokedSkus = (String[]) revoked.toArray(new String[revoked.size()]);
            userId = updatesResponse.getUserId();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        UserPurchaseState other = (UserPurchaseState) obj;
        // Arrays.equals also needs the same order, so receipt keys and revoked SKUs are matched
        // position by position.
        return userId.equals(other.userId)
            && Arrays.equals(receiptKeys, other.receiptKeys)
            && Arrays.equals(revokedSkus, other.revokedSkus);
    }
}
