import com.jalrorel.sdk.android.CompletedOffer;
import com.jalrorel.sdk.android.FailedOfferRequest;
import com.jalrorel.sdk.android.OfferListener;

final class PurchaseListener2 implements OfferListener
{
    public final void onOfferFailed(FailedOfferRequest apirequest) {

    	System.out.println("OFFER ERROR");

    }
    
    public final void onOfferCompleted(CompletedOffer goffer) {

    	System.out.println("VITAMINS BUY");
        double amount = goffer.getAmount();
        if(amount > 0 )
        {
            GameProgress.instance.vitamins += amount;
            ShopScreen.smsNoticePending = true;
            ShopScreen.mode = 0;
            GameProgress.instance.save();
        }
            
    }
    
}
