import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;
import com.miterix.api.ads.MiterixAd;

final class BannerAdTask implements Runnable {
    @Override
    public final void run() {
        Main.adLayout = new LinearLayout(AppCtrl.context);
        // Orientation 0 is horizontal, gravity 81 is BOTTOM | CENTER_HORIZONTAL, and visibility 4
        // is INVISIBLE, so the banner area starts hidden.
        Main.adLayout.setOrientation(0);
        Main.adLayout.setGravity(81);
        Main.adLayout.setPadding(GameController.dp(GameController.screenWidth / 2 - 150), GameController.dp(5), GameController.dp(80), GameController.dp(5));
        Main.adLayout.setVisibility(4);
        AppCtrl.context.addContentView(Main.adLayout, new ViewGroup.LayoutParams(-1, -1));
        MiterixAd.displayAd(AppCtrl.context, Main.adLayout, "YOUR_MITERIX_APP_ID", MiterixAd.IaAdType.Banner, 90);
    }
}
