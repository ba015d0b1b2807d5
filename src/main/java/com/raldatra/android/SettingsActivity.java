/*
 * Hosts the settings fragment and turns its click callbacks into navigation. Profile, password,
 * payment cards, legal notices and the ambassador screen open directly, currency selection opens
 * for a result, and privacy opens a consent preference center. Currency helpers built in onCreate
 * let a successful currency result rewrite the clicked row's label in place. A broadcast receiver
 * registered when the preference center opens maps its event status onto the analytics opt-out,
 * then unregisters itself.
 */
package com.raldatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.multi_currency.CurrencyLabelMapper;
import com.raldatra.android.feature.multi_currency.CurrencySelectorActivity;
import com.raldatra.android.feature.multi_currency.CurrencySymbolFunction;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.preference.Preference;
import com.raldatra.android.widget.ListView;
import com.google.gson.Gson;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/**
 * An {@link android.app.Activity activity} to display the application settings.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Both are captured in onCurrencyClick so refreshSelectedCurrency can find the clicked row
     * after the selector returns; they stay null until the first currency click.
     */
    private ListView listView;
    private Preference selectedPreference;

    private CurrencyStoreImpl currencyInteractor;
    private CurrencyLabelMapper currencyFormatter;

    private SettingsFragment settingsFragment;

    /**
     * A status of 0 opts out of analytics; any other value, including the -1 default for a missing
     * extra, sets opt-out to false. The receiver unregisters after its first event, so each
     * preference-center opening registers it again.
     */
    private BroadcastReceiver ottReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int eventStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1);
            boolean shouldOptOut = eventStatus == 0;

            GoogleAnalyticsTracker.getInstance(context).setOptOut(shouldOptOut);
            unregisterReceiver(ottReceiver);
        }
    };

    private void showPreferenceCenter() {
        OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(this);
        otPublishersHeadlessSDK.showPreferenceCenterUI(this);

        // Android 13 added the export flag; RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // to this receiver, while older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ottReceiver, new IntentFilter("C0002"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ottReceiver, new IntentFilter("C0002"));
        }
    }

    private final SettingsFragment.SettingsListener listener = new SettingsFragment.SettingsListener() {

        @Override
        public void onProfileClick() {
            // Each account screen receives the current account's user id from getAccount().
            startActivity(UserProfileActivity.createIntent(SettingsActivity.this, getAccount().getUserId()));
        }

        @Override
        public void onPasswordClick() {
            startActivity(UserPasswordActivity.createIntent(SettingsActivity.this, getAccount().getUserId()));
        }

        @Override
        public void onPaymentCardsClick() {
            startActivity(PaymentCardsActivity.paymentCardsIntent(SettingsActivity.this, getAccount().getUserId()));
        }

        @Override
        public void onLegalNoticesClick() {
            startActivity(LegalNoticesActivity.legalNoticesIntent(SettingsActivity.this));
        }

        @Override
        public void onAmbassadorClick() {
            startActivity(UserGodparentActivity.createIntent(SettingsActivity.this));
        }

        @Override
        public void onCurrencyClick(Preference pref, ListView listView) {
            SettingsActivity.this.listView = listView;
            SettingsActivity.this.selectedPreference = pref;
            // Request code 100 is the value onActivityResult checks before refreshing the currency
            // label.
            startActivityForResult(CurrencySelectorActivity.createIntent(SettingsActivity.this), 100);
        }

        @Override
        public void onPrivacyClick() {
            showPreferenceCenter();
        }
    };

    public static Intent settingsIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected int getNavigationMode() {
        return 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the currency selector refreshes the label; a cancelled selection
        // leaves the row as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshSelectedCurrency();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Currency state is read from the app preferences and deserialized with Gson;
        // currencyInteractor supplies the base currency, and currencyFormatter turns it into the
        // label shown in the row.
        PreferencesCurrencySettings settings = new PreferencesCurrencySettings(AppPreferences.getInstance(this), new Gson());
        currencyInteractor = new CurrencyStoreImpl(settings, new StoredCurrencyMapper());
        currencyFormatter = new CurrencyLabelMapper(new CurrencySymbolFunction());

        FragmentManager fragmentManager = getSupportFragmentManager();

        settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag("fragment:settings");
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.content, settingsFragment, "fragment:settings")
                    .commit();
        }
        // Set on both the new and the restored path, so clicks reach this activity instance.
        settingsFragment.setListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingsFragment.setListener(null);
    }

    /**
     * Updates only the clicked row instead of rebuilding the list. It scans the visible positions
     * and compares each item by reference with the stored preference. For example, with positions
     * 4 to 9 visible and the currency preference at 6, the child is getChildAt(2), because
     * children are indexed from the first visible position. If the row has scrolled out of view,
     * nothing changes.
     */
    private void refreshSelectedCurrency() {
        // No currency click has happened in this activity instance, so there is no row to update.
        if (listView == null) {
            return;
        }

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            if (selectedPreference == listView.getItemAtPosition(i)) {
                View child = listView.getChildAt(i - first);
                ((TextView) child.findViewById(R.id.pref_selected_value)).setText(
                        currencyFormatter.call(currencyInteractor.getBaseCurrency()));
                break;
            }
        }
    }


}
