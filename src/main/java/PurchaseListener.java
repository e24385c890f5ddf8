import com.jalrorel.sdk.android.ej;
import com.jalrorel.sdk.android.gz;
import com.jalrorel.sdk.android.is;

/**
 * Credits vitamins from completed purchases.
 */
final class PurchaseListener implements ej {
    private Main activity;

    PurchaseListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void a(gz purchase) {
        System.out.println("VITAMINS BUY");
        double vitamins = purchase.c();
        // Zero or negative amounts are ignored. Fractions are cut off when the amount is added.
        if (vitamins > 0.0d) {
            GameProgress.instance.vitamins += vitamins;
            ShopScreen.smsNoticePending = true;
            ShopScreen.mode = 0;
            GameProgress.instance.save();
        }
    }

    @Override
    public final void a(is request) {
        System.out.println("OFFER ERROR");
    }
}
