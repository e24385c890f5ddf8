/*
 * Receives the purchasing service's callbacks and hands each item-data, purchase and
 * purchase-updates response to its own AsyncTask. Those tasks work on this object's lock, tracker,
 * user id and per-user state table. start registers the observer, marks syncing and a pending user
 * id, starts a restore thread and asks for the user id; isReady blocks while syncing is set. The
 * per-user state table is serialized into record 1 of a RecordStore and read back by loadState.
 * Dialogs are built on the UI thread while the calling thread polls a static flag.
 */
package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public final class StoreObserver extends BasePurchasingObserver
{
    /**
     * Shared with the three tasks, purchase and requestItemData, so tracker updates and dialog
     * handling do not interleave.
     */
    final Object lock = new Object();
    boolean ready = false;
    boolean syncing = false;
    boolean userIdPending = false;
    String userId = "";
    /**
     * Maps a user id to its UserPurchaseState; saveState writes this whole table.
     */
    Hashtable states = new Hashtable();
    /**
     * Set before a dialog is posted; showDialog waits until it is false again.
     */
    static boolean dialogShowing = false;
    /**
     * Dialog shown by requestItemData; ItemDataTask dismisses it and sets this back to null.
     */
    Dialog dialog = null;
    PurchaseState tracker = new PurchaseState();

    public StoreObserver(Context context) {
        super(context);
    }

    // Shows the dialog on the UI thread and waits until it has been created.
    Dialog showDialog(int id, Object params[]) {
        // The one-slot array lets the UI-thread task hand the created dialog back to this thread.
        Dialog d[] = new Dialog[1];
        dialogShowing = true;
        AppCtrl.context.runOnUiThread(new StoreDialogTask(id, params, d));
        Thread.yield();
        // Polls every 15 ms, so the caller blocks until the flag is cleared.
        while (dialogShowing) {
            DataUtil.sleep(15L);
        }
        return d[0];
    }

    void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            AppCtrl.context.runOnUiThread(new DialogDismisser(dialog));
            Thread.yield();
        }
    }

    /**
     * Writes an int count followed by each string in writeUTF form; readStrings reads the same
     * layout back.
     */
    static void writeStrings(DataOutputStream os, String strings[]) throws IOException {
        int len = strings.length;
        os.writeInt(len);
        for (int i = 0; i < len; i++) {
            os.writeUTF(strings[i]);
        }
    }

    // True when the response matches the state already stored for the current user.
    boolean isSameUpdate(PurchaseUpdatesResponse response) {
        UserPurchaseState saved = (UserPurchaseState) states.get(userId);
        // The match depends on UserPurchaseState.equals, comparing the saved state against one
        // built from the response with a null offset.
        UserPurchaseState current = new UserPurchaseState(this, null, response);
        return saved != null && saved.equals(current);
    }

    static String[] readStrings(DataInputStream is) throws IOException {
        String strings[] = new String[is.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = is.readUTF();
        }
        return strings;
    }

    /**
     * Every exception is caught, so an unreachable URL or undecodable image gives null.
     */
    static Bitmap downloadBitmap(String urlStr) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new URL(urlStr).openStream());
        } catch (Exception exception) {
        }
        return bmp;
    }

    public final void start() {
        // The observer is registered before the user-id request, so the response is delivered
        // here.
        PurchasingManager.registerObserver(this);
        syncing = true;
        userIdPending = true;
        new PurchaseRestoreThread(this).start();
        PurchasingManager.initiateGetUserIdRequest();
    }

    public final void setCallback(PurchaseListener listener) {
        tracker.listener = listener;
        tracker.flush();
    }

    public final void purchase(String sku) {
        synchronized (lock) {
            // The returned request id is mapped to the SKU, so PurchaseTask can find the SKU from
            // the response's request id.
            String requestId = PurchasingManager.initiatePurchaseRequest(sku);
            tracker.record(requestId, sku);
        }
    }

    public final void requestItemData(String sku) {
        synchronized (lock) {
            // Any earlier dialog is dismissed before dialog 2 is shown and stored in dialog.
            dismissDialog(dialog);
            dialog = showDialog(2, new Object[0]);
            // Waits 500 ms while still holding the lock, then sends the item-data request.
            DataUtil.sleep(500L);
            Set skus = new HashSet();
            skus.add(sku);
            String itemDataRequestId = PurchasingManager.initiateItemDataRequest(skus);
            tracker.record(itemDataRequestId, sku);
        }
    }

    public final boolean isReady() {
        while (syncing) {
            SystemClock.sleep(20L);
        }
        return ready;
    }

    public final void reset() {
        // Clears readiness and the tracker, then saves; the states table itself is kept and
        // written again.
        ready = false;
        tracker.reset();
        saveState();
    }

    public final void saveState() {
        RecordStore record;
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        record = null;
        baos = null;
        dos = null;

        try  {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Layout: user count, then for each user the key, the offset's string form, the stored
            // user id and the two string arrays; loadState reads them in exactly this order.
            dos.writeInt(states.size());
            String key;

            for (Iterator i = states.keySet().iterator(); i.hasNext(); ) {
                key = (String) i.next();
                dos.writeUTF(key);
                UserPurchaseState state = (UserPurchaseState) states.get(key);
                dos.writeUTF(state.offset.toString());
                dos.writeUTF(state.userId);
                writeStrings(dos, state.receiptKeys);
                writeStrings(dos, state.revokedSkus);
            }
            record = RecordStore.open("j681nfnl", true);
            byte bytes[] = baos.toByteArray();
            // The table always lives in record 1: it is overwritten when any record exists and
            // added otherwise.
            if (record.getNumRecords() != 0)
                record.setRecord(1, bytes, 0, bytes.length);
            else
                record.addRecord(bytes, 0, bytes.length);
        } catch (Exception exception) {
        } finally  {
            // Each close is tried separately, so a null or failing stream does not stop the
            // others.
            try  {
                dos.close();
            } catch (Exception exception2) {
            }
            try  {
                baos.close();
            } catch (Exception exception2) {
            }
            try  {
                record.close();
            } catch (Exception exception2) {
            }
        }

    }

    public final void loadState() {
        RecordStore record;
        ByteArrayInputStream bais;
        DataInputStream is;
        record = null;
        bais = null;
        is = null;

        try  {
            record = RecordStore.open("j681nfnl", true);
            // Any read failure stops the loop silently, leaving the entries read so far in states.
            bais = new ByteArrayInputStream(record.getRecord(1));
            is = new DataInputStream(bais);
            int n = is.readInt();
            for (int i = 0; i < n; i++) {
                String userId = is.readUTF();
                UserPurchaseState state = new UserPurchaseState(this);
                // Rebuilds the offset from the string form written by saveState.
                state.offset = Offset.fromString(is.readUTF());
                state.userId = is.readUTF();
                state.receiptKeys = readStrings(is);
                state.revokedSkus = readStrings(is);
                states.put(userId, state);
            }
        } catch (Exception exception) {
        } finally  {
            try  {
                is.close();
            } catch (Exception exception2) {
            }
            try  {
                bais.close();
            } catch (Exception exception2) {
            }
            try  {
                record.close();
            } catch (Exception exception2) {
            }
        }
    }

    @Override
    public final void onGetUserIdResponse(GetUserIdResponse response) {
        // The user id is replaced only with status code 3; the pending flag is cleared either way.
        if (AmazonStore.statusCodeForUserId(response.getUserIdRequestStatus()) == 3)
            userId = response.getUserId();
        userIdPending = false;
    }

    @Override
    public final void onItemDataResponse(ItemDataResponse itemDataResponse) {
        // Each response goes to a new task, so the handling runs in doInBackground rather than in
        // this callback.
        new ItemDataTask(this).execute(new ItemDataResponse[] { itemDataResponse });
    }

    @Override
    public final void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        new PurchaseTask(this).execute(new PurchaseResponse[] { purchaseResponse });
    }

    @Override
    public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        new PurchaseUpdatesTask(this).execute(new PurchaseUpdatesResponse[] { purchaseUpdatesResponse });
    }

    @Override
    public final void onSdkAvailable(boolean isSandboxMode) {}
}
