/*
 * Inflates the announcement layout and wires its one button. A click first stores the
 * acknowledgement flag and only then finishes the hosting activity, so the flag is written before
 * the screen goes away.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldatra.android.content.AppPreferences;

/**
 * The rebranding announcement: its button marks the announcement as acknowledged (the flag that
 * AppPreferences adds on upgrade) and closes the screen.
 */
public final class RebrandingFragment extends Fragment {

    public static RebrandingFragment newInstance() {
        return new RebrandingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebranding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rebranding_ok).setOnClickListener(v -> {
            // The key is a plain literal here, so it has to stay the same as the flag's key
            // wherever else the flag is set or read; a different spelling would leave the
            // announcement unacknowledged.
            AppPreferences.getInstance(requireContext()).edit()
                    .putBoolean("prefs:isRebrandingAcknowledged", true).apply();
            requireActivity().finish();
        });
    }
}
