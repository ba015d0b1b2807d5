/*
 * Lists the stored passenger profiles with their travel cards. The user can add profiles by age
 * category and delete them, and each refresh is passed to a ProfilesListener when one is set. The
 * SessionStore singleton is the shared state: menu picks, the age picker and the row delete
 * buttons write to it. profilesObserver, registered from onCreate to onDestroy, calls
 * refreshProfiles to rebuild the list, the empty state, the add button's activation and the
 * listener callbacks. The type popup is built lazily against the add button; whether it is open is
 * saved and it reopens after the next layout on recreation. On phones, a tour overlay pointing at
 * the add-card button shows until the user hides it.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatra.android.animation.AnimationHelper;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.graphics.drawable.InsetColorDrawable;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.style.ScaledImageSpan;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewHotspots;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.view.menu.MenuMeasureUtils;
import com.raldatra.android.widget.BaseItemAdapter;
import com.raldatra.android.widget.CardsLayout;
import com.raldatra.android.widget.CheckThisOutView;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.StatefulView;

import java.util.ArrayList;
import java.util.List;

public final class ProfilesFragment extends BaseFragment2 {
    /**
     * The listener for {@link com.raldatra.android.model.Passenger} and
     * {@link com.raldatra.android.http.model.TravelCard} change events.
     */
    public interface ProfilesListener {
        /**
         * Called when profiles have changed.
         *
         * @param passengers The list of profiles.
         */
        void onProfilesChanged(List<Passenger> passengers);

        /**
         * Called when cards have changed.
         *
         * @param cards The list of cards.
         */
        void onCardsChanged(List<TravelCard> cards);
    }

    /**
     * A {@link BaseAdapter} implementation used to display profile types.
     */
    private static final class ProfileTypeAdapter extends BaseAdapter {
        /**
         * Fixed menu order: senior, adult, youth. Popup positions index straight into this list,
         * and typeMenuItemClickListener switches on these same three values.
         */
        private static final List<Passenger.PassengerAgeCategory> passengerTypes = ListUtils.unmodifiableListOf(
                Passenger.PassengerAgeCategory.SENIOR, Passenger.PassengerAgeCategory.ADULT, Passenger.PassengerAgeCategory.YOUTH
        );

        private final Context context;

        public ProfileTypeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return passengerTypes.size();
        }

        @Override
        public Passenger.PassengerAgeCategory getItem(int position) {
            return passengerTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position itself, which stays stable because the list never
            // changes.
            return position;
        }

        /**
         * Inflates and pads a row only when no recycled view is given. A recycled row keeps its
         * padding and only gets new text. The cast requires the drop-down layout's root to be a
         * TextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_text_spinner_drop_down, parent, false
                );

                final int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_large);
                ViewUtils.setPaddingStart(convertView, spacing);
                ViewUtils.setPaddingEnd(convertView, spacing);
            }

            ((TextView) convertView).setText(getItem(position).getLabel(context));

            return convertView;
        }
    }

    /**
     * A {@link com.raldatra.android.model.Passenger} data binding helper.
     */
    private static class ProfileViewHolder {
        View addCardButton;
        CardsLayout cardsLayout;
        View deleteButton;
        TextView labelView;
    }

    /**
     * An adapter able to display profiles.
     */
    private final class ProfileListAdapter extends BaseItemAdapter<com.raldatra.android.model.Passenger> {
        private final View.OnClickListener openCardAddListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses any visible tour overlay before leaving for the card screen.
                if (tourCardView != null) {
                    tourCardView.dismiss();
                }

                // Finds the row that holds the tapped button. INVALID_POSITION means the view no
                // longer maps to a list row, and the tap is ignored.
                final int position = listView.getPositionForView(view);

                if (position != AdapterView.INVALID_POSITION) {
                    final Passenger passenger = (Passenger) getItem(position);

                    // Opens the card add screen for this passenger's id and passes the current
                    // screen tracker along.
                    getFragment().startActivity(
                            CardAddEditActivity.createCardIntent(getContext(), passenger.id, getScreenTracker())
                    );
                }
            }
        };

        private final View.OnClickListener deleteProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = listView.getPositionForView(view);

                if (position != AdapterView.INVALID_POSITION) {
                    // Only removes the profile from the store. The list itself is rebuilt by
                    // profilesObserver when the store reports the change.
                    profileStore.removeSession((Passenger) getItem(position));
                }
            }
        };

        public ProfileListAdapter(Context context) {
            super(context);
        }

        /**
         * Together with isEnabled returning false, this makes rows unselectable as a whole. Only
         * the add-card and delete buttons inside each row react to taps.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_profile, parent, false
            );

            final ProfileViewHolder holder = new ProfileViewHolder();
            holder.addCardButton = view.findViewById(R.id.add_card);
            holder.cardsLayout = (CardsLayout) view.findViewById(R.id.cards);
            holder.deleteButton = view.findViewById(R.id.delete);
            holder.labelView = (TextView) view.findViewById(R.id.label);

            // Listeners are attached when the row is created, not in bindView. The two shared
            // listeners work out the row from the clicked view at tap time, so they fit any
            // position.
            holder.addCardButton.setOnClickListener(openCardAddListener);
            holder.deleteButton.setOnClickListener(deleteProfileListener);
            holder.addCardButton.addOnLayoutChangeListener(ViewHotspots.hotspotListener);
            holder.deleteButton.addOnLayoutChangeListener(ViewHotspots.hotspotListener);

            view.setTag(holder);
            return view;
        }

        @Override
        public View createItemView(Context context, int position, ViewGroup parent) {
            final View view = super.createItemView(context, position, parent);
            // Removes the background set by the base item view, so rows have no background of
            // their own.
            view.setBackground(null);

            return view;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            final ProfileViewHolder holder = (ProfileViewHolder) view.getTag();

            final Passenger passenger = (Passenger) getItem(position);
            holder.labelView.setText(passenger.getDisplayName(context));

            final List<TravelCard> cards = profileStore.getBookings(passenger);
            // Clears the cards before adding, so a reused row never shows the previous passenger's
            // cards. With no bookings the row ends up with none.
            holder.cardsLayout.clearCards();
            for (TravelCard card : cards) {
                holder.cardsLayout.addCard(card);
            }
        }

        /**
         * Gives the adapter's listeners the enclosing fragment to start activities from.
         */
        final ProfilesFragment getFragment() {
            return ProfilesFragment.this;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * A click listener for the add profile action.
     */
    private final View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        // One listener serves both views. A tap on the empty-state view shakes the add button with
        // strength 4.0. A tap on the add button opens the type menu, or shows a toast once the
        // five-profile limit is reached.
        @Override
        public void onClick(View view) {
            if (stateView == view) {
                AnimationHelper.createShakeAnimator(addProfileButton, 4.0F).start();
            } else if (addProfileButton == view) {
                if (canAddProfile()) {
                    showTypeMenu();
                } else {
                    Toast.makeText(getContext(), R.string.ui_profiles_error_tooManyProfiles, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * A callback for the tour dismiss events.
     */
    private final CheckThisOutView.CheckThisOutListener tourDismissListener = new CheckThisOutView.CheckThisOutListenerAdapter() {
        @Override
        public void onHidden(CheckThisOutView view) {
            // Removes the overlay from the window and clears the field so later checks see no
            // tour. It also stores the done flag that onHiddenChanged reads, so the tour is not
            // shown again.
            ViewUtils.removeFromParent(view);
            tourCardView = null;
            getAccount().getPreferences().edit().putBoolean("prefs:tourCardDone", true).apply();
        }
    };

    /**
     * A data observer for profiles and bookings changes.
     */
    private final DataSetObserver profilesObserver = new DataSetObserver() {
        // Stays registered for the fragment's whole life, so it can fire while no view exists;
        // refreshProfiles checks for that case.
        @Override
        public void onChanged() {
            refreshProfiles();
        }
    };

    /**
     * A layout change listener for a first profile type picker opening.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // One-shot listener. It opens the menu after the first layout, when the add button has a
        // real height for the vertical offset. It then removes itself so later layouts do not
        // reopen the menu.
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            showTypeMenu();
            view.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * A click listener for profile type selection.
     */
    private final AdapterView.OnItemClickListener typeMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismisses the popup before acting, so it is closed even when the age picker dialog
            // opens next.
            typeMenu.dismiss();

            final Passenger.PassengerAgeCategory type = typeMenuAdapter.getItem(position);

            // Adult and senior profiles are saved at once, while youth needs an age first. The
            // default branch runs only if ProfileTypeAdapter gains a category that is not handled
            // here.
            switch (type) {
                case ADULT:
                    profileStore.saveSession(Passenger.adult());
                    break;

                case SENIOR:
                    profileStore.saveSession(Passenger.senior());
                    break;

                case YOUTH:
                    // The initial age is half the gap between the category bounds: for example,
                    // minAge 12 and maxAge 26 give 7. The dialog tag must match the lookup in
                    // onActivityCreated that re-attaches the listener after recreation.
                    final AgePickerFragment pickerFragment = AgePickerFragment.newInstance(
                            getString(R.string.ui_profiles_ageTitle),
                            getString(R.string.ui_profiles_ageDescription),
                            type.minAge,
                            type.maxAge,
                            (type.maxAge - type.minAge) / 2,
                            getScreenTracker()
                    );
                    pickerFragment.setOnAgeSelectedListener(agePickerListener);
                    pickerFragment.show(getChildFragmentManager(), "fragment:agePicker");
                    break;

                default:
                    throw new IllegalArgumentException("We do not manage " + type.name() + " in this menu");
            }
        }
    };

    /**
     * An age picker dialog listener for custom age profile creation.
     */
    private final AgePickerFragment.OnAgeSelectedListener agePickerListener = new AgePickerFragment.OnAgeSelectedListener() {
        @Override
        public void onAgeSelected(int age) {
            // Saves a profile built from the chosen age; the list then refreshes through
            // profilesObserver.
            profileStore.saveSession(Passenger.ofAge(age));
        }
    };

    /**
     * Registered profiles listener.
     */
    private ProfilesListener profilesListener;

    /**
     * The profile store service.
     */
    private SessionStore profileStore;

    /**
     * The views.
     */
    private StatefulView stateView;
    /**
     * Non-null only while the tour overlay is attached; onHidden clears it.
     */
    private CheckThisOutView tourCardView;
    private View addProfileButton;
    private ProfileListAdapter profilesAdapter;
    private ProfileTypeAdapter typeMenuAdapter;
    private ListView listView;
    /**
     * Created lazily by showTypeMenu and dropped in onDestroyView, so a new view gets a fresh
     * popup anchored to its own add button.
     */
    private androidx.appcompat.widget.ListPopupWindow typeMenu;

    /**
     * Fills the "icon" placeholder of the empty subtitle. The fill is a non-breaking space, then a
     * '+' covered by a scaled add-passenger image span, then a trailing space. The non-breaking
     * space keeps the icon on the same line as the word before it.
     */
    private CharSequence buildEmptySubtitle() {
        final Context context = getContext();

        return PlaceholderText.fromResource(context, R.string.ui_profiles_noProfilesSubtitle)
                .put("icon", new SpannedBuilder()
                        .appendChar('\u00a0')
                        .openSpan(new ScaledImageSpan(context, R.drawable.ic_hint_add_passenger, 1))
                        .appendChar('+')
                        .closeSpan()
                        .appendChar(' ')
                        .build())
                .build();
    }

    /**
     * Allows adding only while fewer than five profiles exist: four profiles give true, five give
     * false. The same check sets the add button's activated state.
     */
    private boolean canAddProfile() {
        return profileStore.getSessions().size() < 5;
    }

    /**
     * Creates a new instance of {@link ProfilesFragment}.
     */
    public static ProfilesFragment newInstance() {
        return new ProfilesFragment();
    }

    /**
     * Dismisses the tour overlay tip if it is displayed.
     *
     * @return {@code true} if a tour was displayed or {@code false} otherwise.
     */
    public boolean dismissTour() {
        // Returns true as soon as dismissal starts; the field is cleared in onHidden, not here.
        if (tourCardView != null) {
            tourCardView.dismiss();
            return true;
        }

        return false;
    }

    private void refreshProfiles() {
        // The observer can call this after onDestroyView, when the view fields are null.
        if (getView() == null) {
            return;
        }

        final List<Passenger> profiles = profileStore.getSessions();

        profilesAdapter.setItems(profiles);
        // Switches the state view between its empty and data states depending on whether any
        // profile exists.
        stateView.setState(profiles.isEmpty() ? 667 : 666);

        addProfileButton.setActivated(canAddProfile());

        // Gathers the cards of all profiles, in profile order, into one list for the listener.
        final List<TravelCard> cards = new ArrayList<>();
        for (Passenger profile : profiles) {
            cards.addAll(profileStore.getBookings(profile));
        }

        if (profilesListener != null) {
            profilesListener.onProfilesChanged(profiles);
            profilesListener.onCardsChanged(cards);
        }
    }

    private void showTour() {
        if (LocaleUtils.isTablet(getActivity())) {
            return;
        }

        // Inflated without a parent and added to the activity window with both dimensions at -1
        // (MATCH_PARENT). It therefore covers the whole window above the fragment.
        tourCardView = (CheckThisOutView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.check_this_out_view, null);
        tourCardView.setHighlightedViewId(R.id.add_card);
        tourCardView.setOnCheckThisOutViewListener(tourDismissListener);
        tourCardView.setTitle(R.string.ui_card_profilesTour_title);
        tourCardView.setSubtitle(R.string.ui_card_profilesTour_subtitle);

        getActivity().getWindow().addContentView(tourCardView, new ViewGroup.LayoutParams(-1, -1));
        // Shows the overlay after 333 ms. The null check skips this if the tour was hidden and
        // cleared in the meantime.
        tourCardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tourCardView != null) {
                    tourCardView.show();
                }
            }
        }, 333L);
    }

    /**
     * Shows the profile type chooser menu.
     */
    private void showTypeMenu() {
        // Built once per view and reused; later calls only show it.
        if (typeMenu == null) {
            final Context context = getContext();
            typeMenuAdapter = new ProfileTypeAdapter(context);

            typeMenu = new androidx.appcompat.widget.ListPopupWindow(context);
            typeMenu.setAdapter(typeMenuAdapter);
            typeMenu.setAnchorView(addProfileButton);
            typeMenu.setAnimationStyle(0);
            typeMenu.setDropDownGravity(Gravity.BOTTOM | Gravity.RIGHT);
            typeMenu.setModal(true);
            typeMenu.setOnItemClickListener(typeMenuItemClickListener);
            // The sign of the offset depends on BuildVersion.isModern. Both branches read the
            // button height, which is zero before layout; this is why the menu waits for a layout
            // pass when restored.
            if (BuildVersion.isModern()) {
                typeMenu.setVerticalOffset(addProfileButton.getHeight());
            } else {
                typeMenu.setVerticalOffset(-addProfileButton.getHeight());
            }

            // The content width comes from measuring the adapter's items, with half the screen
            // width as the last argument. For example, a 1080 px wide screen passes 540.
            final int width = MenuMeasureUtils.measureMaxItemWidth(
                    typeMenuAdapter,
                    null,
                    context,
                    getResources().getDisplayMetrics().widthPixels / 2
            );
            typeMenu.setContentWidth(width);
        }

        typeMenu.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored age picker dialog comes back without its listener, because listener objects
        // are not saved with fragment state. The listener is re-attached here.
        final AgePickerFragment dialogFragment = (AgePickerFragment) getChildFragmentManager().findFragmentByTag(
                "fragment:agePicker"
        );
        if (dialogFragment != null) {
            dialogFragment.setOnAgeSelectedListener(agePickerListener);
        }

        // This flag is set only when the popup existed and was showing at save time.
        if (savedInstanceState != null && savedInstanceState.getBoolean("state:profileTypesPickerShown")) {
            // Wait for the add button to be laid out before displaying the menu
            getView().addOnLayoutChangeListener(layoutChangeListener);
        }

        // Fills the list initially; later updates arrive through profilesObserver.
        refreshProfiles();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("search", "profiles");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with the unregistration in onDestroy.
        profileStore = SessionStore.getInstance();
        profileStore.registerObserver(profilesObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profiles, container, false);
    }

    @Override
    public void onDestroy() {
        profileStore.unregisterObserver(profilesObserver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The popup is dropped along with its anchor view, so the next view builds a new one.
        listView = null;
        stateView = null;
        addProfileButton = null;
        typeMenu = null;

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Shows the tour when the fragment becomes visible and the done flag is not yet stored.
        if (!hidden && !getAccount().getPreferences().getBoolean("prefs:tourCardDone", false)) {
            showTour();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved when the popup was never built, so onActivityCreated then reads false.
        if (typeMenu != null) {
            outState.putBoolean("state:profileTypesPickerShown", typeMenu.isShowing());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(new InsetColorDrawable(getActivity()));

        profilesAdapter = new ProfileListAdapter(getContext());
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setFooterEnabled(false);
        listView.setAdapter(profilesAdapter);

        // Leaves room below the last row for the floating add button: its size plus twice the
        // large spacing. For example, a 56 px button and 16 px spacing give 88 px.
        ViewUtils.setBottomPadding(listView,
                getResources().getDimensionPixelOffset(R.dimen.fab_size) +
                        getResources().getDimensionPixelOffset(R.dimen.spacing_large) * 2
        );

        stateView = (StatefulView) view.findViewById(R.id.state);
        stateView.setEmptyImageResource(R.drawable.ic_empty_profiles);
        stateView.setEmptyTitle(R.string.ui_profiles_noProfiles);
        stateView.setEmptySubtitle(buildEmptySubtitle());
        // The state view switches between the list, as its data view, and the empty content. Its
        // click listener is the same one the add button uses.
        stateView.setDataView(listView);
        stateView.setOnClickListener(addButtonClickListener);

        addProfileButton = view.findViewById(R.id.fab);
        addProfileButton.setOnClickListener(addButtonClickListener);
    }

    /**
     * Sets a new {@link com.raldatra.android.ProfilesFragment.ProfilesListener} instance
     * for state changes.
     *
     * @param listener The new state listener.
     */
    public void setProfilesListener(ProfilesListener listener) {
        profilesListener = listener;
    }
}
