/*
 * Shows a dialog-styled list of whole ages from an inclusive range and reports the one chosen.
 * newInstance checks the range and packs it into arguments. onViewCreated builds AgeAdapter from
 * those arguments, wires the list and buttons, and applies the initial selection. The adapter's
 * selected age is the shared state: row taps and selectAge change it, confirm reads it for the
 * listener, and onSaveInstanceState stores it so onActivityCreated can put it back. Tapping the
 * selected row again, or pressing OK, reports the age and dismisses; Cancel dismisses without
 * reporting.
 */
package com.raldatra.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.support.widget.ListViewCompat;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.TextViewHelper;

public final class AgePickerFragment extends BaseFragment {
    /**
     * Argument keys are written by newInstance and read in onCreate and onViewCreated; -1 under
     * ARG_SELECTED_AGE means nothing is selected.
     */
    private static final String ARG_MIN_AGE = "arg:minAge";
    private static final String ARG_MAX_AGE = "arg:maxAge";
    private static final String ARG_SELECTED_AGE = "arg:selectedAge";
    private static final String ARG_SUBTITLE = "arg:subtitle";
    private static final String ARG_TITLE = "arg:title";
    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";

    /**
     * Holds the adapter's selected age across recreation, -1 included.
     */
    private static final String STATE_SELECTED_AGE = "state:selectedAge";

    /**
     * Created in onViewCreated and not cleared in onDestroyView, unlike the view fields below.
     */
    private AgeAdapter adapter;
    private View cancelButton;
    private View divider;
    private ListView listView;
    private View okButton;
    private TrackingContext sourceTracking;

    /**
     * May stay null, in which case confirm only dismisses.
     */
    private OnAgeSelectedListener listener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                dismiss();
            } else if (v == okButton) {
                confirm();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A second tap on the row that is already selected confirms it, so a double tap acts
            // as pick-and-OK. A tap on any other row only moves the selection, without scrolling,
            // since that row is already on screen.
            final int selected = adapter.getSelectedAge();
            final int age = adapter.getItem(position);
            if (selected == age) {
                confirm();
            } else {
                selectAge(age, false);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The divider is visible only while ListViewCompat.canScroll reports that the list can
            // still move in direction 1, and is hidden once it cannot.
            divider.setVisibility(ListViewCompat.canScroll(listView, 1) ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * Pass selectedAge -1 for no selection. For example, 18, 99, -1 is accepted; 18, 99, 17
     * throws; 18, 18 throws, so the list always has at least two rows.
     */
    public static AgePickerFragment newInstance(String title, String subtitle, int minAge, int maxAge, int selectedAge, TrackingContext sourceTracking) {
        if (minAge < 0 || maxAge < 0) {
            throw new IllegalArgumentException("minAge & maxAge should be positive");
        }

        if (minAge >= maxAge) {
            throw new IllegalArgumentException("minAge should be strictly lower than maxAge");
        }

        if (selectedAge != -1 && (selectedAge < minAge || selectedAge > maxAge)) {
            throw new IllegalArgumentException("selected age should be bounded by minAge & maxAge");
        }

        final AgePickerFragment fragment = new AgePickerFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_MIN_AGE, minAge);
        args.putInt(ARG_MAX_AGE, maxAge);
        args.putInt(ARG_SELECTED_AGE, selectedAge);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putString(ARG_TITLE, title);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports whatever the adapter holds. From the OK button this is never -1, because selectAge
     * disables the button in that case, and a row tap always confirms a real age.
     */
    private void confirm() {
        if (listener != null) {
            listener.onAgeSelected(adapter.getSelectedAge());
        }

        dismiss();
    }

    /**
     * scrollTo is used on first show and on restore. The list scrolls so that the row above the
     * selected one sits at the top. With minAge 18 and age 30 the position is 12, so setSelection
     * gets 11; age 18 gives max(-1, 0) = 0.
     */
    private void selectAge(int age, boolean scrollTo) {
        adapter.setSelectedAge(age);

        if (scrollTo && age != -1) {
            listView.setSelection(Math.max(adapter.getPositionForAge(age) - 1, 0));
        }

        // OK stays disabled while nothing is selected.
        okButton.setEnabled(adapter.getSelectedAge() != -1);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // sourceTracking is set in onCreate, so both tracking getters rely on onCreate having run.
        return sourceTracking.getPath().append("agePicker");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    public void setOnAgeSelectedListener(OnAgeSelectedListener l) {
        listener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onViewCreated has rebuilt the adapter and applied the argument
        // selection, so the saved age replaces it; without this step the pick made before
        // recreation would be lost.
        if (savedInstanceState != null) {
            selectAge(savedInstanceState.getInt(STATE_SELECTED_AGE), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_picker, container, false);
    }

    @Override
    public void onDestroyView() {
        // Only view references are released; the adapter and its selection stay until the next
        // onViewCreated replaces them.
        divider = null;
        listView = null;
        cancelButton = null;
        okButton = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the adapter, which exists only once onViewCreated has run.
        outState.putInt(STATE_SELECTED_AGE, adapter.getSelectedAge());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();

        // A new adapter is created each time the view is, so its selection is -1 until selectAge
        // runs below.
        adapter = new AgeAdapter(getActivity(), args.getInt(ARG_MIN_AGE), args.getInt(ARG_MAX_AGE));
        TextViewHelper.setTextOrHide((TextView) view.findViewById(R.id.title), args.getString(ARG_TITLE));
        TextViewHelper.setTextOrHide((TextView) view.findViewById(R.id.subtitle), args.getString(ARG_SUBTITLE));

        divider = view.findViewById(R.id.divider);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);

        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(clickListener);

        okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(clickListener);

        // Must come after okButton and listView are assigned, because selectAge uses both.
        selectAge(args.getInt(ARG_SELECTED_AGE), true);
    }

    /**
     * Ages minAge..maxAge are consecutive rows, so position and age differ by minAge. The adapter
     * remembers one selected age and draws it with the selected text appearance.
     */
    private static final class AgeAdapter extends BaseAdapter {
        private final Context context;
        private final int minAge;
        private final int maxAge;

        private int selectedAge = -1;

        public AgeAdapter(Context context, int minAge, int maxAge) {
            this.context = context;
            this.minAge = minAge;
            this.maxAge = maxAge;
        }

        private void bindView(View view, Context context, int position) {
            final TextView label = (TextView) view;
            final Integer item = getItem(position);

            // Formats with the locale from LocaleUtils, so the digits follow that locale.
            label.setText(String.format(LocaleUtils.getLocale(context), "%d", item));
            // The appearance is reapplied on every bind, so a recycled row drops an old highlight.
            androidx.core.widget.TextViewCompat.setTextAppearance(label, item == selectedAge ? R.style
                    .TextAppearance_Dialog_Item_Selected : R.style.TextAppearance_Dialog_Item);
        }

        private View createItemView(Context context, int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.fragment_age_picker_item, parent, false);
        }

        @Override
        public Integer getItem(int position) {
            return minAge + position;
        }

        @Override
        public int getCount() {
            // The count is inclusive: 18 to 99 gives 82 rows.
            return maxAge - minAge + 1;
        }

        @Override
        public long getItemId(int position) {
            // The age itself serves as the row id.
            return getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createItemView(context, position, parent);
            }

            bindView(view, context, position);
            return view;
        }

        public int getPositionForAge(int age) {
            // Returns -1 for ages outside the range, including -1 itself.
            return age >= minAge && age <= maxAge ? age - minAge : -1;
        }

        public int getSelectedAge() {
            return selectedAge;
        }

        public void setSelectedAge(int selectedAge) {
            // Redraws only on a real change; notifyDataSetChanged rebinds the visible rows so the
            // highlight moves.
            if (this.selectedAge != selectedAge) {
                this.selectedAge = selectedAge;
                notifyDataSetChanged();
            }
        }
    }

    public interface OnAgeSelectedListener {
        void onAgeSelected(int age);
    }
}
