/*
 * Writes one debug log line for each value in a result bundle, choosing the detail by the value's
 * runtime type. A blacklist response adds its blacklist type name, and a purchase response adds
 * its amount, product id, product name and transaction id. A device-unsupported response adds its
 * device metadata pairs. Any other type is logged as unrecognized. The result code is ignored.
 */
package com.beltetor.sdk.test.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.beltetor.sdk.response.BlacklistedResponse;
import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.DeviceUnsupportedResponse;
import com.beltetor.sdk.response.FailureRetryResponse;
import com.beltetor.sdk.response.PurchaseResponse;

import java.util.Map;

public class LoggingResultReceiver extends ResultReceiver {
    //@formatter:off
    public LoggingResultReceiver() {
        // With a null handler, ResultReceiver runs onReceiveResult on the thread that sends the
        // result instead of posting it to a handler.
        this(null);
    }

    public LoggingResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Every key is visited, so a bundle holding several responses produces several lines; the
        // key names themselves are not logged.
        for (String key : resultData.keySet()) {
            Object value = resultData.get(key);

            if (value instanceof BlacklistedResponse) {
                BlacklistedResponse blackListedResponse = (BlacklistedResponse) value;

                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s] [%3$s]",
                                "Callback from the GetJar SDK",
                                value.getClass().getName(),
                                blackListedResponse.getBlacklistType().name()));
            }
            else if (value instanceof CloseResponse) {
                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s]",
                                "Callback from the GetJar SDK",
                                value.getClass().getName()));
            }
            else if (value instanceof FailureRetryResponse) {
                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s]",
                                "Callback from the GetJar SDK",
                                value.getClass().getName()));
            }
            else if (PurchaseResponse.class.isAssignableFrom(value.getClass())) {
                PurchaseResponse purchaseResponse = (PurchaseResponse) value;

                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s] [itemCost:%3$d itemId:%4$s itemName:%5$s transactionId:%6$s]",
                                "Callback from the GetJar SDK",
                                value.getClass().getName(),
                                purchaseResponse.getAmount(),
                                purchaseResponse.getProductId(),
                                purchaseResponse.getProductName(),
                                purchaseResponse.getTransactionId()));
            }
            else if (value instanceof DeviceUnsupportedResponse) {
                DeviceUnsupportedResponse dur = (DeviceUnsupportedResponse) value;

                StringBuilder sb = new StringBuilder();

                Map<String, String> metadata = dur.getDeviceMetadata();

                // When the metadata is null the bracket is left empty. Otherwise a heading line is
                // added, then one key=value line per entry; two entries add three lines.
                if (metadata != null) {
                    sb.append("\r\ndeviceMetadata:");

                    for (String key2 : metadata.keySet()) {
                        sb.append("\r\n");
                        sb.append(key2);
                        sb.append("=");
                        sb.append(metadata.get(key2));
                    }
                }

                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s] [%3$s]",
                                "Callback from the GetJar SDK",
                                value.getClass().getName(),
                                sb.toString()));
            }
            else {
                // Fallback for any type not matched above, logged with a distinct message so
                // unexpected responses stand out.
                Log.d("GetJar SDK",
                        String.format("%1$s [%2$s]",
                                "Callback from the GetJar SDK received unrecognized type",
                                value.getClass().getName()));
            }
        }
    }
    //@formatter:on
}
