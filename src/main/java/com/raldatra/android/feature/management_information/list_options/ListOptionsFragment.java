/*
 * Lets the user pick one LabelValue from a list passed in the arguments. onCreate copies the
 * options into an OptionsAdapter along with the current value. Each edit of the filter field
 * drives adapter.filterBy, and a tap reaches selectionListener, which sets RESULT_OK with the
 * label and value extras on the host activity and finishes it. Tracking reuses the caller's
 * TrackingContext, with "options" appended to its path.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * The option picker of a list field: a filter field over the options; picking one returns its
 * label and value to the form as "extra: label" and "extra: value".
 */
public class ListOptionsFragment extends BaseFragment2 {

  /**
   * Bundle keys written by newInstance and read back in onCreate and onViewCreated, so a
   * re-created fragment rebuilds itself from its arguments.
   */
  private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
  private static final String ARG_TITLE = "arg:title";
  private static final String ARG_OPTIONS = "arg:options";
  private static final String ARG_VALUE = "arg:value";

  /**
   * Restored from the arguments in onCreate; both tracking methods dereference it, so they rely on
   * onCreate having run first.
   */
  private TrackingContext sourceTracking;
  /**
   * Created in onCreate, before onViewCreated attaches it to the list and before the filter
   * watcher can call into it.
   */
  private OptionsAdapter adapter;

  /**
   * title becomes the filter field's hint, and value is handed to the adapter as the option
   * currently chosen.
   */
  public static ListOptionsFragment newInstance(TrackingContext sourceTracking, String title,
      ArrayList<LabelValue> options, String value) {
    ListOptionsFragment fragment = new ListOptionsFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
    args.putString(ARG_TITLE, title);
    args.putParcelableArrayList(ARG_OPTIONS, options);
    args.putString(ARG_VALUE, value);
    fragment.setArguments(args);
    return fragment;
  }

  private final Action1<LabelValue> selectionListener = new Action1<LabelValue>() {
    @Override
    public void call(LabelValue option) {
      // The callback can fire after the fragment is detached; with no activity there is nowhere to
      // deliver the result, so the tap is dropped.
      FragmentActivity activity = getActivity();
      if (activity == null) {
        return;
      }
      // The extra keys contain a colon and a space, so the receiver must read exactly "extra:
      // label" and "extra: value".
      Intent result = new Intent();
      result.putExtra("extra: label", option.label);
      result.putExtra("extra: value", option.value);
      activity.setResult(Activity.RESULT_OK, result);
      // Finishing the host closes the picker, and the result set just before goes back to whatever
      // started that activity for a result.
      activity.finish();
    }
  };

  private final TextWatcher filterWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs after every edit, so each keystroke filters again; clearing the field passes an empty
      // string.
      adapter.filterBy(s.toString());
    }
  };

  @Override
  public TrackingPath getTrackingScreen() {
    return sourceTracking.getPath().append("options");
  }

  @Override
  public String getTrackingLabel() {
    return sourceTracking.getLabel();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    sourceTracking = args.getParcelable(ARG_SOURCE_TRACKING);
    // An absent options argument falls back to an empty list, so the adapter never receives null.
    ArrayList<LabelValue> options = args.getParcelableArrayList(ARG_OPTIONS);
    // The adapter's list is filtered in place, so it gets its own copy.
    adapter = new OptionsAdapter(new ArrayList<>(options != null ? options : new ArrayList<LabelValue>()),
        args.getString(ARG_VALUE));
    adapter.setSelectionListener(selectionListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_list_options, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EditText filterField = view.findViewById(R.id.options_filter);
    // Because the title is only a hint, it disappears as soon as the user types a filter.
    filterField.setHint(getArguments().getString(ARG_TITLE));
    filterField.addTextChangedListener(filterWatcher);
    RecyclerView list = view.findViewById(R.id.options_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
  }
}
