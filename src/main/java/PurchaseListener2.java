import com.jalrorel.sdk.android.ej;
import com.jalrorel.sdk.android.gz;
import com.jalrorel.sdk.android.is;

final class PurchaseListener2 implements ej
{
    public final void a(is apirequest) {

    	System.out.println("OFFER ERROR");

    }
    
    public final void a(gz goffer) {

    	System.out.println("VITAMINS BUY");
        double amount = goffer.c();
        if(amount > 0 )
        {
            GameProgress.instance.vitamins += amount;
            ShopScreen.smsNoticePending = true;
            ShopScreen.mode = 0;
            GameProgress.instance.save();
        }
            
    }
    
}
