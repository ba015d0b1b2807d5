/*
 * Shows a settings screen that lists legal documents as clickable rows. When the view is created,
 * the list view gets a PreferenceAdapter as both its adapter and its item click listener, and the
 * adapter is filled with the four rows built by createLegalItems. Three rows open a web address
 * taken from a string resource through an ACTION_VIEW intent, and the fourth starts
 * LicensesActivity. The list view reference is held only between onViewCreated and onDestroyView.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.preference.Preference;
import com.raldatra.android.preference.PreferenceAdapter;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LegalNoticesFragment extends BaseFragment2 {

    public static LegalNoticesFragment newInstance() {
        return new LegalNoticesFragment();
    }

    /**
     * Uses the activity as the context for every row, so call it only while the fragment is
     * attached, as onViewCreated does. Rows appear in the order they are added, and the returned
     * list cannot be modified.
     */
    private List<Preference> createLegalItems() {
        Context context = getActivity();

        List<Preference> items = new ArrayList<>();

        Preference termsAndConditions = new Preference(context);
        termsAndConditions.setTitle(R.string.ui_settings_legalNotices_termsAndConditions_title);
        termsAndConditions.setClickListener(
                new UrlClickListener(R.string.ui_settings_legalNotices_termsAndConditions_url));
        items.add(termsAndConditions);

        Preference privacyPolicy = new Preference(context);
        privacyPolicy.setTitle(R.string.ui_settings_legalNotices_privacyPolicy_title);
        privacyPolicy.setClickListener(
                new UrlClickListener(R.string.ui_settings_legalNotices_privacyPolicy_url));
        items.add(privacyPolicy);

        Preference legalInfo = new Preference(context);
        legalInfo.setTitle(R.string.ui_settings_legalNotices_legalInformation_title);
        legalInfo.setClickListener(
                new UrlClickListener(R.string.ui_settings_legalNotices_legalInformation_url));
        items.add(legalInfo);

        Preference licenses = new Preference(context);
        licenses.setTitle(R.string.ui_settings_legalNotices_openSourceLicenses_title);
        // Opens the licenses screen inside the app instead of going through a URL like the other
        // rows.
        licenses.setClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public void onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), LicensesActivity.class));
            }
        });
        items.add(licenses);

        return Collections.unmodifiableList(items);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings", "legalNotices");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legal_notices, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the reference so the fragment does not keep the destroyed view hierarchy alive.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PreferenceAdapter adapter = new PreferenceAdapter(getActivity());

        listView = (ListView) view.findViewById(android.R.id.list);
        // The same adapter is the click listener, so row clicks are routed by the adapter and not
        // by this fragment.
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);

        adapter.setItems(createLegalItems());
    }

    /**
     * Keeps only the resource id and resolves the URL with getString at click time, which needs
     * the fragment to be attached when the row is clicked.
     */
    private final class UrlClickListener implements Preference.OnPreferenceClickListener {
        private final int urlResId;

        public UrlClickListener(int urlResId) {
            this.urlResId = urlResId;
        }

        @Override
        public void onPreferenceClick(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(getString(urlResId)));

            // Hands the intent to ActivityUtils with the current activity instead of calling
            // startActivity directly, unlike the licenses row.
            ActivityUtils.launchActivity(getActivity(), intent);
        }
    }

    private ListView listView;
}
