/*
 * Builds a hidden, horizontal, bottom-centred layout that fills the content area and stores it in
 * Main.adLayout, then asks the ad library to load a banner into it; as a Runnable it can be posted
 * to run later.
 */
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;
import com.miterix.api.ads.MiterixAd;

final class BannerAdTask implements Runnable {
    @Override
    public final void run() {
        Main.adLayout = new LinearLayout(AppCtrl.context);
        Main.adLayout.setOrientation(LinearLayout.HORIZONTAL);
        Main.adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The left padding is half the screen width minus 150, passed through GameController.dp; a
        // width of 720 gives dp(210).
        Main.adLayout.setPadding(GameController.dp(GameController.screenWidth / 2 - 150), GameController.dp(5), GameController.dp(80), GameController.dp(5));
        Main.adLayout.setVisibility(View.INVISIBLE);
        AppCtrl.context.addContentView(Main.adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MiterixAd.displayAd(AppCtrl.context, Main.adLayout, "YOUR_MITERIX_APP_ID", MiterixAd.IaAdType.Banner, 90);
    }
}
