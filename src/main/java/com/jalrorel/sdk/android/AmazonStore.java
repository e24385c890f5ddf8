package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

public final class AmazonStore {

    private static StoreObserver service = null;
    private static AmazonStore instance = null;

    private AmazonStore() {
    }

    /*
     * Status code for a user ID request: 1 failed, 3 successful, -1 otherwise.
     */
    protected static int statusCodeForUserId(
            GetUserIdResponse.GetUserIdRequestStatus getUserIdStatusResponse) {
        int code = -1;
        switch (getUserIdStatusResponse) {
            case FAILED:
                code = 1;
                break;
            case SUCCESSFUL:
                code = 3;
                break;
        }
        return code;
    }

    /*
     * Status code for an item data request: 1 failed, 3 successful,
     * 5 successful with unavailable SKUs, -1 otherwise.
     */
    protected static int statusCodeForItemData(
            ItemDataResponse.ItemDataRequestStatus status) {
        int code = -1;
        switch (status) {
            case FAILED:
                code = 1;
                break;
            case SUCCESSFUL:
                code = 3;
                break;
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                code = 5;
                break;
        }
        return code;
    }

    /*
     * Status code for a purchase request: 0 already entitled, 1 failed,
     * 2 invalid SKU, 3 successful, -1 otherwise.
     */
    protected static int statusCodeForPurchase(
            PurchaseResponse.PurchaseRequestStatus status) {
        int code = -1;
        switch (status) {
            case ALREADY_ENTITLED:
                code = 0;
                break;
            case FAILED:
                code = 1;
                break;
            case INVALID_SKU:
                code = 2;
                break;
            case SUCCESSFUL:
                code = 3;
                break;
        }
        return code;
    }

    /*
     * Status code for a purchase updates request: 1 failed, 3 successful, -1 otherwise.
     */
    protected static int statusCodeForPurchaseUpdates(
            PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status) {
        int code = -1;
        switch (status) {
            case FAILED:
                code = 1;
                break;
            case SUCCESSFUL:
                code = 3;
                break;
        }
        return code;

    }

    /*
     * Requests the item with the given SKU.
     * Returns 4 if the store is not available, 3 otherwise.
     */
    public static int purchase(final String sku) {
        if (!isAvailable()) {
            return 4;
        }

        service.requestItemData(sku);
        return 3;
    }

    public static final AmazonStore getInstance(PurchaseListener pl) {
        if (!isAvailable()) {
            return null;
        }

        if (instance == null) {
            instance = new AmazonStore();
            service.setCallback(pl);
        }
        return (instance);
    }

    /**
     * Creates purchase service observer instance. Must be called by the
     * application to initialise Purchase Service.
     */
    public static final void init() {
        if (service == null) {
            service = new StoreObserver(AppCtrl.context);
            service.start();
        }
    }

    /**
     * Releases store observer instance. Must be called by the application
     * before exit.
     */
    public static final void dispose() {
        if (service != null) {
            service.reset();
            service = null;
        }
    }

    private static boolean isAvailable() {
        return ((service != null) && service.isReady());
    }
}
