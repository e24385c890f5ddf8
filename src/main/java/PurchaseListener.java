/*
 * Receives offer results from the SDK for the Main activity and credits completed offers to the
 * saved progress. A positive amount is added to the live GameProgress record's vitamins, the shop
 * notice is flagged and the record is saved; failures are only logged.
 */
import com.jalrorel.sdk.android.CompletedOffer;
import com.jalrorel.sdk.android.FailedOfferRequest;
import com.jalrorel.sdk.android.OfferListener;

final class PurchaseListener implements OfferListener {
    private Main activity;

    PurchaseListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onOfferCompleted(CompletedOffer purchase) {
        System.out.println("VITAMINS BUY");
        double vitamins = purchase.getAmount();
        if (vitamins > 0.0d) {
            // Compound assignment casts the sum back to short, so any fraction of the amount is
            // dropped; GameProgress.instance must already be set.
            GameProgress.instance.vitamins += vitamins;
            ShopScreen.smsNoticePending = true;
            ShopScreen.mode = 0;
            GameProgress.instance.save();
        }
    }

    @Override
    public final void onOfferFailed(FailedOfferRequest request) {
        System.out.println("OFFER ERROR");
    }
}
