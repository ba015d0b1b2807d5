/*
 * Handles entering a promo code, possibly from a deep link. onCreate parses the intent data; a
 * code given to a logged-out user is sent to sign-in instead. Otherwise a PromoCodeFragment is
 * shown, seeded with any parsed code. Done submits through the fragment, and its result listener
 * opens the confirmation screen or returns home.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.promo.PromoCodeConfirmationActivity;
import com.raldatra.android.util.uri.PromoCodeUriParser;
import com.raldatra.android.widget.DiscardDoneBar;

public class UserGodparentActivity extends BaseActivity {

    private PromoCodeFragment fragment;

    private final PromoCodeFragment.PromoResultListener promoListener = new PromoCodeFragment.PromoResultListener() {
        @Override
        public void onPromoResult(PromoCode promoCode) {
            // A null promo code means no code to confirm, so the user goes back to HomeActivity
            // with CLEAR_TOP instead.
            if (promoCode != null) {
                startActivity(PromoCodeConfirmationActivity.createIntent(UserGodparentActivity.this, promoCode));
            } else {
                startActivity(HomeActivity.createIntent(UserGodparentActivity.this, true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, UserGodparentActivity.class);
    }

    @Override
    public void onDiscard(DiscardDoneBar discardDoneBar) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayMode(2, 6);

        Intent intent = getIntent();
        PromoCodeUriParser deeplinkParser = new PromoCodeUriParser();
        // An empty PromoCodeResult is the fallback passed to parseOrDefault, and its promoCode is
        // what the next check reads.
        PromoCodeUriParser.PromoCodeResult result = deeplinkParser.parseOrDefault(intent.getData(), new PromoCodeUriParser.PromoCodeResult());
        // A linked code needs a signed-in account, so a logged-out user is sent to sign-in with
        // the code and this activity finishes before building any UI.
        if (result.promoCode != null && !getAccount().isLoggedIn()) {
            startActivity(AuthenticatorActivity.createPromoIntent(this, result.promoCode).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }

        fragment = (PromoCodeFragment) getSupportFragmentManager().findFragmentByTag("fragment:userGodparent");
        if (fragment == null) {
            fragment = PromoCodeFragment.newInstance(result.promoCode);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "fragment:userGodparent").commit();
        }

        // Set on every onCreate, whether the fragment was just made or restored, so results reach
        // the current activity.
        fragment.setListener(promoListener);
    }

    @Override
    public void onDone(DiscardDoneBar discardDoneBar) {
        // Null only if onCreate returned early for sign-in, in which case Done does nothing.
        if (fragment != null) {
            fragment.submitPromoCode();
        }
    }
}
