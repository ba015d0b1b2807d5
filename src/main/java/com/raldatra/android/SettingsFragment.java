/*
 * Shows the settings screen as a list of Preference rows in a ListView fed by PreferenceAdapter.
 * buildPreferences assembles the rows from the account. Signed-in users get general and account
 * rows, anonymous users get only currency and privacy, and every user gets the about rows. A row's
 * click either forwards to the host's SettingsListener, writes one boolean user column through the
 * content resolver, toggles the account's sync controller, or opens the store. onUserUpdated
 * rebuilds the list on every user change except the one caused by this fragment's own write, which
 * the ignoreNextUpdate flag skips. The currency objects made in onCreate must exist before
 * onViewCreated builds the list.
 */
package com.raldatra.android;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.multi_currency.CurrencyLabelMapper;
import com.raldatra.android.feature.multi_currency.CurrencySymbolFunction;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.http.model.AuthenticationScheme;
import com.raldatra.android.http.model.User;
import com.raldatra.android.preference.ColoredPreference;
import com.raldatra.android.preference.Preference;
import com.raldatra.android.preference.PreferenceAdapter;
import com.raldatra.android.preference.SwitchPreference;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.NetworkUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsFragment extends BaseFragment2 {

    /**
     * This may be null, and every forwarding handler checks it, so without a host listener those
     * taps do nothing.
     */
    private SettingsListener listener;

    private PreferenceAdapter adapter;
    private ListView listView;

    /**
     * updateUserPreference sets this, and the next onUserUpdated call consumes it.
     */
    private boolean ignoreNextUpdate;

    /**
     * These are created in onCreate and read by addCurrencyPreference, so buildPreferences can
     * only run after onCreate.
     */
    private CurrencyStoreImpl currencyInteractor;
    private CurrencyLabelMapper currencyHelper;

    private void addNewsletterPreference(List<Preference> items, User user) {
        final SwitchPreference preference = new SwitchPreference(getContext());
        preference.setKey(R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_newsletter_title);
        preference.setSummary(R.string.ui_settings_newsletter_summary);
        // Boolean.TRUE.equals treats a null flag as unchecked.
        preference.setChecked(Boolean.TRUE.equals(user.wantsNewsletter));
        preference.setClickListener(this::onNewsletterToggled);
        items.add(preference);
    }

    private void addPaymentCardsPreference(List<Preference> preferences) {
        final Preference preference = new Preference(getContext());
        preference.setKey(R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_paymentCards_title);
        preference.setClickListener(this::onPaymentCardsClick);
        preferences.add(preference);
    }

    private void addPrivacyPreference(List<Preference> preferences, boolean anonymous) {
        final Preference preference = new Preference(getContext());
        // Anonymous users have no account section, so this row is keyed to the screen title
        // instead.
        preference.setKey(anonymous ? R.string.ui_settings_title : R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_privacyChoices_title);
        preference.setClickListener(this::onPrivacyClick);
        preferences.add(preference);
    }

    private void addProofsOfPurchasePreference(List<Preference> items, User user) {
        // Users with an organization get no proofs-of-purchase switch.
        if (!user.hasOrganization()) {
            final SwitchPreference preference = new SwitchPreference(getContext());
            preference.setKey(R.string.ui_settings_sections_account);
            preference.setTitle(R.string.ui_settings_proofsOfPurchase_title);
            preference.setSummary(R.string.ui_settings_proofsOfPurchase_summary);
            preference.setChecked(Boolean.TRUE.equals(user.wantsProofOfTravel));
            preference.setClickListener(this::onProofsOfPurchaseToggled);
            items.add(preference);
        }
    }

    private void addPasswordPreference(List<Preference> items, User user) {
        // The password row appears only when the user's authentication schemes include PASSWORD.
        if (user.authenticationSchemes.contains(AuthenticationScheme.PASSWORD)) {
            final Preference preference = new Preference(getContext());
            preference.setKey(R.string.ui_settings_sections_account);
            preference.setTitle(R.string.ui_settings_password_title);
            preference.setClickListener(this::onPasswordClick);
            items.add(preference);
        }
    }

    private void addVersionPreference(List<Preference> p) {
        final Preference preference = new Preference(this.getContext());
        preference.setKey(R.string.ui_settings_sections_about);
        preference.setTitle(R.string.ui_settings_version_title);
        // The summary is a fixed literal, and taps on this row go to a VersionTapListener that
        // counts quick successive taps.
        preference.setSummary("87 (8701)");
        preference.setClickListener(new VersionTapListener());
        p.add(preference);
    }

    /**
     * The order of the calls below sets the order of the rows, and the returned list is
     * unmodifiable, so adding to it throws UnsupportedOperationException.
     */
    private List<Preference> buildPreferences(Account2 account) {
        final List<Preference> items = new ArrayList<>();

        if (!account.isAnonymous()) {
            final User user = account.getUser();

            // general
            addTravelNotificationsPreference(items, account);

            // account
            addProfilePreference(items, user);
            addPasswordPreference(items, user);
            addAmbassadorPreference(items, user);
            addPaymentCardsPreference(items);
            addCurrencyPreference(items, false);
            addPrivacyPreference(items, false);
            addNewsletterPreference(items, user);
            addCalendarsPreference(items, user);
            addProofsOfPurchasePreference(items, user);
        } else {
            // Anonymous users get just these two rows, both keyed to the screen title, followed by
            // the about rows.
            addCurrencyPreference(items, true);
            addPrivacyPreference(items, true);
        }

        // about
        addRatePreference(items);
        addVersionPreference(items);
        addLegalNoticesPreference(items);

        return Collections.unmodifiableList(items);
    }

    private void openStore(Preference preference) {
        // createStoreIntent can return null, and then the tap does nothing.
        final Intent intent = NetworkUtils.createStoreIntent(getContext());
        if (intent != null) {
            ActivityUtils.launchActivityForResult(getActivity(), intent);
        }
    }

    private void onProfileClick(Preference p) {
        if (listener != null) {
            listener.onProfileClick();
        }
    }

    private void onCalendarsToggled(Preference preference) {
        updateUserPreference("user_wants_ics", ((SwitchPreference) preference).isChecked());
    }

    /**
     * preference is the currency row captured by the lambda in addCurrencyPreference, and p is the
     * clicked row, which goes unused; listView is null once the view is destroyed.
     */
    private void onCurrencyClick(Preference preference, Preference p) {
        if (listener != null) {
            listener.onCurrencyClick(preference, listView);
        }
    }

    private void onAmbassadorClick(Preference p) {
        if (listener != null) {
            listener.onAmbassadorClick();
        }
    }

    /**
     * This is static and works on the account captured when the list was built. It switches sync
     * directly without a content write, so ignoreNextUpdate is left alone.
     */
    private static void onTravelNotificationsToggled(Account2 account, Preference preference) {
        final SwitchPreference pref = (SwitchPreference) preference;
        account.getSyncController().setEnabled(pref.isChecked());
    }

    private void onLegalNoticesClick(Preference p) {
        if (listener != null) {
            listener.onLegalNoticesClick();
        }
    }

    private void onNewsletterToggled(Preference preference) {
        updateUserPreference("user_wants_newsletter", ((SwitchPreference) preference).isChecked());
    }

    private void onPaymentCardsClick(Preference p) {
        if (listener != null) {
            listener.onPaymentCardsClick();
        }
    }

    private void onPrivacyClick(Preference p) {
        if (listener != null) {
            listener.onPrivacyClick();
        }
    }

    private void onProofsOfPurchaseToggled(Preference preference) {
        updateUserPreference("user_wants_proof_of_travel", ((SwitchPreference) preference).isChecked());
    }

    private void onPasswordClick(Preference p) {
        if (listener != null) {
            listener.onPasswordClick();
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * The method returns without writing when no user is signed in or the user id is empty.
     */
    private void updateUserPreference(String column, boolean value) {
        final Account2 account = getAccount();
        if (!account.isSignedIn()) {
            return;
        }

        final String userId = account.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put(column, value);

        // the resulting user update comes from this change, so the list is not rebuilt for it
        ignoreNextUpdate = true;

        // This updates only the given column on this user's row, through a URI wrapped by
        // withNeedSyncToNetwork; getActivity() requires the fragment to be attached.
        getActivity().getContentResolver().update(
                ProviderContract.withNeedSyncToNetwork(ProviderContract.Users.forId(userId)), values, null, null
        );
    }

    private void addRatePreference(List<Preference> items) {
        final Preference preference = new Preference(getContext());
        preference.setKey(R.string.ui_settings_sections_about);
        preference.setTitle(R.string.ui_settings_rate_title);
        preference.setSummary(R.string.ui_settings_rate_summary);
        preference.setClickListener(this::openStore);
        items.add(preference);
    }

    private void addProfilePreference(List<Preference> items, User user) {
        final Preference preference;
        // Only an explicit false shows the orange warning summary, while null or true gives a
        // plain row.
        if (user.isConfirmed == Boolean.FALSE) {
            final ColoredPreference coloredPreference = new ColoredPreference(getContext());
            coloredPreference.setSummaryColor(ContextCompat.getColor(getActivity(), R.color.ct_orange));
            coloredPreference.setSummary(R.string.ui_settings_profile_warning);
            preference = coloredPreference;
        } else {
            preference = new Preference(getContext());
        }

        preference.setKey(R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_profile_title);
        preference.setClickListener(this::onProfileClick);
        items.add(preference);
    }

    private void addCalendarsPreference(List<Preference> items, User user) {
        final SwitchPreference preference = new SwitchPreference(getContext());
        preference.setKey(R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_calendars_title);
        preference.setSummary(R.string.ui_settings_calendars_summary);
        preference.setChecked(Boolean.TRUE.equals(user.wantsIcs));
        preference.setClickListener(this::onCalendarsToggled);
        items.add(preference);
    }

    private void addCurrencyPreference(List<Preference> items, boolean anonymous) {
        final Preference preference = new Preference(getContext());
        preference.setKey(anonymous ? R.string.ui_settings_title : R.string.ui_settings_sections_account);
        preference.setTitle(R.string.ui_settings_currency_title);

        // The selected value is the label that CurrencyLabelMapper makes from the stored base
        // currency, so it is read fresh every time the list is rebuilt.
        preference.setSelectedValue(currencyHelper.call(currencyInteractor.getBaseCurrency()));
        // The lambda captures this row, so the listener always receives the currency row itself.
        preference.setClickListener((p) -> onCurrencyClick(preference, p));

        items.add(preference);
    }

    private void addAmbassadorPreference(List<Preference> items, User user) {
        // Like proofs of purchase, the ambassador row is hidden for users with an organization.
        if (!user.hasOrganization()) {
            final Preference preference = new Preference(getContext());
            preference.setKey(R.string.ui_settings_sections_account);
            preference.setTitle(R.string.ui_settings_ambassador_title);
            preference.setClickListener(this::onAmbassadorClick);
            items.add(preference);
        }
    }

    private void addTravelNotificationsPreference(List<Preference> items, Account2 account) {
        final SwitchPreference preference = new SwitchPreference(getContext());
        preference.setKey(R.string.ui_settings_sections_general);
        preference.setTitle(R.string.ui_settings_travelNotifications_title);
        preference.setClickListener((p) -> onTravelNotificationsToggled(account, p));
        // The checked state comes from the sync controller rather than from the user record.
        preference.setChecked(account.getSyncController().isEnabled());
        items.add(preference);
    }

    private void addLegalNoticesPreference(List<Preference> items) {
        final Preference preference = new Preference(getContext());
        preference.setKey(R.string.ui_settings_sections_about);
        preference.setTitle(R.string.ui_settings_legalNotices_title);
        preference.setClickListener(this::onLegalNoticesClick);
        items.add(preference);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings");
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);

        // The flag is one-shot: the first update after a write of our own is skipped, and the one
        // after that rebuilds again.
        if (ignoreNextUpdate) {
            ignoreNextUpdate = false;
        } else {
            // Rebuilding from the current account makes the switches and the currency label show
            // the latest values.
            adapter.setItems(buildPreferences(getAccount()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Currency settings are kept in the app preferences and go through Gson, and this must run
        // before onViewCreated reads the base currency.
        PreferencesCurrencySettings settings = new PreferencesCurrencySettings(AppPreferences.getInstance(getContext()), new Gson());
        currencyInteractor = new CurrencyStoreImpl(settings, new StoredCurrencyMapper());
        currencyHelper = new CurrencyLabelMapper(new CurrencySymbolFunction());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        // Once this is cleared, onCurrencyClick passes null until a new view is created.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same adapter is both the list's data source and its item click listener, so the
        // object holding the rows also handles taps on them.
        adapter = new PreferenceAdapter(getContext());

        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);

        // The list is built only after listView and adapter are set, because the currency row's
        // click passes listView along.
        adapter.setItems(buildPreferences(getAccount()));
    }

    /**
     * Opens EvolutionActivity after three taps, each coming within the double-tap timeout of the
     * one before it.
     */
    private final class VersionTapListener implements Preference.OnPreferenceClickListener {

        /**
         * The no-argument Handler binds to the looper of the thread that builds the list.
         */
        private final Handler handler = new Handler();
        private final Runnable resetRunnable = this::resetTapCount;

        private int tapCount;

        private void openEvolution() {
            startActivity(EvolutionActivity.createIntent(getContext()));
        }

        private void resetTapCount() {
            tapCount = 0;
        }

        @Override
        public void onPreferenceClick(Preference preference) {
            // Cancelling the pending reset makes each tap restart the timeout window. For example,
            // with a 300 ms timeout, taps at 0, 200 and 400 ms reach a count of 3 and open the
            // screen. A gap longer than 300 ms resets the count to 0, so the next tap counts as 1.
            handler.removeCallbacks(resetRunnable);

            tapCount++;
            if (tapCount >= 3) {
                openEvolution();
                resetTapCount();
            } else {
                handler.postDelayed(resetRunnable, ViewConfiguration.getDoubleTapTimeout());
            }
        }
    }

    /**
     * The host implements these callbacks and sets them through setListener, and the rows' click
     * handlers forward to them.
     */
    public interface SettingsListener {
        void onAmbassadorClick();

        void onCurrencyClick(Preference preference, ListView listView);

        void onLegalNoticesClick();

        void onPaymentCardsClick();

        void onPasswordClick();

        void onPrivacyClick();

        void onProfileClick();
    }
}
