/*
 * Lets the user pick one passenger profile from the sessions held by the shared SessionStore,
 * shown as a radio list with an empty-state row. A SectionAdapter stacks a never-enabled
 * empty-state adapter above the profile adapter, and updateEmptyState enables only one of them,
 * depending on whether the store has sessions. The pick lives in pickedProfile, is saved as its id
 * across recreation, and is cleared when the store no longer contains it. Picks, item clicks and
 * the start of scrolling are reported to an optional PickerListener.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.EmptyCursorAdapter;
import com.raldatra.android.widget.BaseItemAdapter;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.RadioButton;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.graphics.drawable.InsetColorDrawable;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.app.BaseFragment2;

import java.util.List;

public final class ProfilePickerFragment extends BaseFragment2 {

    /**
     * Registered in onCreate and removed in onDestroy, so it can fire while there is no view;
     * updateEmptyState checks for that.
     */
    private final DataSetObserver profilesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Reset the picked profile if it is no longer in the store.
            if (pickedProfile != null && !profileStore.containsSession(pickedProfile)) {
                setPickedProfile(null);
            }

            updateEmptyState();
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Passenger item = (Passenger) profileAdapter.getItem(position);
            // Picks before notifying, so the listener receives onProfilePicked before
            // onProfileClicked.
            setPickedProfile(item);

            if (listener != null) {
                listener.onProfileClicked();
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new ListView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires on every change out of idle, touch scroll and fling alike, so one gesture can
            // call onScrollStarted more than once.
            if (listener != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                listener.onScrollStarted();
            }
        }
    };

    private TrackingContext sourceTracking;
    private PickerListener listener;

    private SessionStore profileStore;
    private Passenger pickedProfile;

    private ListView listView;
    private SectionAdapter adapter;
    private ProfileAdapter profileAdapter;
    private EmptyStateAdapter emptyAdapter;

    public static ProfilePickerFragment newInstance(TrackingContext sourceTracking) {
        ProfilePickerFragment f = new ProfilePickerFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg:sourceTracking", sourceTracking);
        f.setArguments(args);

        return f;
    }

    private void setPickedProfile(Passenger profile) {
        // Picking the current profile again does nothing, so onProfilePicked is called only on a
        // real change, including a change to null.
        if (!ObjectUtils.equals(pickedProfile, profile)) {
            pickedProfile = profile;

            if (adapter != null) {
                // Redraws the rows so each radio button's checked state is bound again from
                // pickedProfile.
                adapter.notifyDataSetChanged();
            }

            if (listener != null) {
                listener.onProfilePicked(profile);
            }
        }
    }

    private void updateEmptyState() {
        if (getView() == null) {
            // No view yet, nothing to update.
            return;
        }

        // Reloads the whole profile list from the store on each call, not only the enabled flags.
        List<Passenger> profiles = profileStore.getSessions();
        profileAdapter.setItems(profiles);

        boolean isProfilesEmpty = StringListUtils.isEmpty(profiles);
        // With profiles [a, b] the profile section is enabled and the empty row is not; with no
        // profiles only the empty row is enabled.
        adapter.setChildEnabled(profileAdapter, !isProfilesEmpty);
        adapter.setChildEnabled(emptyAdapter, isProfilesEmpty);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return sourceTracking.getPath().append("profilePicker");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First fill of the list once the view exists; later fills come from the store observer.
        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance, because getArguments() is null for a fragment
        // created without them.
        sourceTracking = getArguments().getParcelable("arg:sourceTracking");

        profileStore = SessionStore.getInstance();
        profileStore.registerObserver(profilesObserver);

        if (savedInstanceState != null) {
            // Only the id was saved, so the profile is looked up again in the store, which may
            // have changed in the meantime.
            pickedProfile = profileStore.getSession(savedInstanceState.getString(STATE_PICKED_PROFILE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_picker, container, false);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; the store is shared, so a left-over observer
        // would keep this fragment reachable.
        profileStore.unregisterObserver(profilesObserver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // listView is null after onDestroyView, so the view check also guards the refresh.
        if (getView() != null && !hidden) {
            listView.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pickedProfile != null) {
            // Nothing is saved when no profile is picked, so on restore onCreate passes getSession
            // a null id.
            outState.putString(STATE_PICKED_PROFILE, pickedProfile.id);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(new InsetColorDrawable(getActivity()));

        emptyAdapter = new EmptyStateAdapter(getActivity());

        profileAdapter = new ProfileAdapter(getActivity());

        adapter = new SectionAdapter();
        // Append order sets the row order: the empty-state row comes before the profile rows in
        // the combined list.
        adapter.appendAdapter(emptyAdapter, false);
        adapter.appendAdapter(profileAdapter, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setFooterEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * onProfilePicked receives null when the pick is cleared because the profile left the store.
     */
    public interface PickerListener {
        void onScrollStarted();
        void onProfilePicked(Passenger profile);
        void onProfileClicked();
    }

    private static class ViewHolder {
        RadioButton radioButton;
        TextView textView;
    }

    private static final class EmptyStateAdapter extends EmptyCursorAdapter {
        public EmptyStateAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // Nothing to do.
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_pickable_profiles_empty, parent, false);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Always disabled, so the empty-state row cannot be clicked or picked.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    private final class ProfileAdapter extends BaseItemAdapter<Passenger> {
        public ProfileAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            Passenger profile = (Passenger) getItem(position);

            // Builds the styled subtitle first so it keeps its text appearance when placed into
            // the outer placeholder text.
            Spanned description = new SpannedBuilder()
                    .openSpan(new TextAppearanceSpan(context, R.style.TextAppearance_ItemView_Subtitle))
                    .append(PlaceholderText.fromResource(context, R.string.ui_cui_passengerDescription)
                            .put("description", profile.description.format(context))
                            .format())
                    .closeSpan()
                    .build();

            // Numbers rows from one: position 0 is shown with order 1.
            viewHolder.textView.setText(PlaceholderText.fromResource(context, R.string.ui_cui_passengerX)
                    .put("order", position + 1)
                    .put("description", description)
                    .format());

            // The checked state is read from pickedProfile on every bind, so reused views show the
            // current pick after notifyDataSetChanged.
            viewHolder.radioButton.setChecked(pickedProfile != null && pickedProfile.equals(profile));
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_radioable_passenger, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            viewHolder.textView = (TextView) view.findViewById(R.id.text);

            // Stores the holder as the tag so bindView can reuse the views found here without
            // looking them up again.
            view.setTag(viewHolder);

            return view;
        }

        @Override
        public View createItemView(Context context, int position, ViewGroup parent) {
            View view = super.createItemView(context, position, parent);
            // Removes whatever background the base item view carries.
            view.setBackground(null);
            return view;
        }
    }

    /**
     * Key under which onSaveInstanceState stores the picked profile's id and onCreate reads it
     * back.
     */
    private static final String STATE_PICKED_PROFILE = "state:pickedProfileId";
}
