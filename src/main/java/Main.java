import android.view.Menu;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.Analytics;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.OfferPage;
import com.jalrorel.sdk.android.ServerConfig;
import com.jalrorel.sdk.android.SmsBilling;

/**
 * The game's side of the activity: the canvas, the ad banner's place, the pause state, the
 * offer settings and the analytics calls. AppCtrl makes it and runs it once the canvas exists.
 */
public final class Main implements Runnable {
    static InputHandler canvas;
    static LinearLayout adLayout;
    static boolean adsEnabled = true;
    static boolean paused;
    static Menu optionsMenu;
    static String offerTarget;
    static OfferPage offerWall;
    static SmsBilling sender = SmsBilling.instance;
    private static boolean tracking;

    public final void run() {
        canvas = (InputHandler) AppCtrl.canvas;
        offerTarget = ServerConfig.getString("offer_target");
        OfferPage.listener = ShopScreen.ctrl = new PurchaseListener(this);
        String wall = ServerConfig.getString("offer_wall_page");
        offerWall = wall == null ? null : new OfferPage(wall);
        GameController.init();
        if (adsEnabled) {
            canvas.post(new BannerAdTask());
        }
    }

    /** Sends a page view; the first one starts the analytics session, which a pause ends. */
    static void trackPageView(String page) {
        if (!tracking) {
            tracking = true;
            Analytics.start();
            Analytics.trackFirstStart();
        }
        Analytics.trackPageView(page);
    }

    static void stopTracking() {
        if (tracking) {
            tracking = false;
            Analytics.stop();
        }
    }
}
