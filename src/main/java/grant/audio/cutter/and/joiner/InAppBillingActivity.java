package grant.audio.cutter.and.joiner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.BillingService;

/**
 * Buys the remove-ads item from the store, tells the user the outcome and closes.
 */
public class InAppBillingActivity extends Activity {

    static final String REMOVE_ADS = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean bought = BillingService.purchase(REMOVE_ADS);
        keep(this, bought);

        Toast.makeText(this, bought ? "Ads are removed. Thank you!" : "The purchase was not made.",
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Asks the store whether the remove-ads item is owned and keeps its answer for showAd.
     */
    public static void VerifyAdPurchase(Context context) {
        keep(context, BillingService.isOwned(REMOVE_ADS));
    }

    /**
     * True until a purchase of the remove-ads item has been verified.
     */
    public static boolean showAd(Context context) {
        return !prefs(context).getBoolean(REMOVE_ADS, false);
    }

    private static void keep(Context context, boolean owned) {
        prefs(context).edit().putBoolean(REMOVE_ADS, owned).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("billing", MODE_PRIVATE);
    }
}
