/*
 * Runs the game under Robolectric on a 480x800 dp screen with ads on, waits for the banner's ad
 * page to load, then hands a paid unlock to the progress and checks the same banner layout is only
 * hidden.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.PlayerProfiles;
import com.miterix.api.ads.AdServer;
import com.miterix.api.ads.MiterixAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** With ads on, the game shows the stand-in's ad in a banner at the bottom until the unlock hides it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BannerTest {

    @After
    public void withAds() {
        Main.adsEnabled = true; // statics outlive the test
        GameLevel.unlockFlags = 0;
    }

    @Test
    public void bannerAtTheBottomUntilTheUnlock() throws Exception {
        // Called first as well, so a flag left by another test in the same JVM cannot start this
        // one with ads off or the game unlocked.
        withAds();
        GameLauncher.start();
        PlayerProfiles.add("Ann");
        // The second start finds a profile, so the game opens past name entry.
        GameLauncher.start();
        GameLauncher.frames(25);
        LinearLayout banner = Main.adLayout;
        View box = banner.getChildAt(0);
        // The ad view sits in a box one level inside the banner layout.
        MiterixAdView ad = (MiterixAdView) ((ViewGroup) box).getChildAt(0);
        ShopTest.until(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
        assertTrue(AdServer.lastRequest, AdServer.lastRequest.contains("clientRequestWVBannerOnly?aid=YOUR_MITERIX_APP_ID&"));
        assertEquals(AdServer.page(AdServer.lastRequest), shadowOf(ad).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(box.getHeight() > 0);
        // The box's bottom equals the banner's inner bottom, so it sits at the bottom edge.
        assertEquals(banner.getHeight() - banner.getPaddingBottom(), box.getBottom());

        GameProgress.instance.onPurchaseStateChanged(0, 0); // the paid unlock, as the store hands it on
        GameLauncher.frames(2);
        assertSame(banner, Main.adLayout);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
