/*
 * Task that hides the ad layout held by Main by making it invisible; the stored GameProgress is
 * kept but never read.
 */
import android.view.View;

final class HideViewTask implements Runnable {
    private GameProgress owner;

    HideViewTask(GameProgress owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Main.adLayout.setVisibility(View.INVISIBLE);
    }
}
