/*
 * Hosts the currency selector fragment; createIntent builds the intent that opens this screen.
 */
package com.raldatra.android.feature.multi_currency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;

public class CurrencySelectorActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CurrencySelectorActivity.class);
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = "fragment:currencySelector";

        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is added only when none exists. Without this check, two selectors would stack in the
        // content container.
        CurrencySelectorFragment fragment = (CurrencySelectorFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = CurrencySelectorFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content, fragment, tag).commit();
        }
    }
}
