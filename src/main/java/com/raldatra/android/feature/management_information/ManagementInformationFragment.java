/*
 * Hosts the management-information form inside a booking flow. It reads the field descriptions
 * from the search-results fragment tagged "fragment:dataSearchResult" and hands them to a
 * presenter that renders controls into the section container. On a valid submit it passes the
 * resulting key/value pairs to its listener. Option lists open as ListOptionsActivity for a
 * result, which comes back through onActivityResult to the presenter. The error text and scroll
 * padding switch together between the error and normal states. The activity's progress indicator
 * and done bar follow the search fragment's booking state, and the instance is retained across
 * configuration changes while its views and controls are rebuilt.
 */
package com.raldatra.android.feature.management_information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.SearchResultsFragment;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.management_information.form.DelegatingFieldFactory;
import com.raldatra.android.feature.management_information.form.FormRenderer;
import com.raldatra.android.feature.management_information.list_options.ListOptionsActivity;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.http.model.request.KeyValuePair;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.ScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagementInformationFragment extends BaseFragment2 implements ManagementInformationView {

  private static String ARG_ORGANIZATION_NAME = "arg:organizationName";
  private static String ARG_ORGANIZATION_ID = "arg:organizationId";
  private SearchResultsFragment dataSearchFragment;
  private ManagementInformationPresenter presenter;
  private LinearLayout sectionContainer;
  private ScrollView scrollView;
  private TextView errorView;
  /**
   * Total number of booking requests and the zero-based index of this one; together they drive the
   * "n/total" progress title.
   */
  private int bookingReqCount;
  private int bookingReqPosition;
  private TrackingContext sourceTracking;
  private ManagementInformationListener listener = null;
  private String organizationName;
  private String organizationId;

  /**
   * The first int is stored as the booking request count and the second as the position, and
   * onCreate reads both back under those keys.
   */
  public static ManagementInformationFragment newInstance(int minPosition, int maxPosition, TrackingContext sourceTracking, String organizationName, String organizationId) {
    ManagementInformationFragment result = new ManagementInformationFragment();
    Bundle args = new Bundle();
    args.putParcelable("arg:sourceTracking", sourceTracking);
    args.putInt("arg:bookingReqCount", minPosition);
    args.putInt("arg:bookingReqPosition", maxPosition);
    args.putString(ARG_ORGANIZATION_NAME, organizationName);
    args.putString(ARG_ORGANIZATION_ID, organizationId);

    result.setArguments(args);
    return result;
  }

  /**
   * Error states pass 0 padding and VISIBLE; a successful submit restores spacing_large padding
   * and GONE.
   */
  private void applyErrorState(int bottomPadding, int visibility) {
    ViewUtils.setBottomPadding(scrollView, bottomPadding);
    errorView.setVisibility(visibility);
  }

  /**
   * Returns early when there is no view yet; otherwise mirrors the booking-in-progress state on
   * the activity and, when this fragment is displayed, on the done bar, whose OK it enables (the
   * form checks its own fields).
   */
  private void updateLoadingState() {
    if (getView() == null) {
      return;
    }

    // dataSearchFragment is set by findDataSearchFragment, which getFieldDescriptions calls during
    // loadControls, so this relies on the form having loaded first.
    boolean loading = dataSearchFragment.isBookingInProgress();
    BaseActivity activity = getCaptainActivity();

    if (loading) {
      activity.showProgress();
    } else {
      activity.hideProgress();
    }

    DiscardDoneBar discardDoneBar = activity.getDiscardDoneBar();

    if (discardDoneBar != null && this.isDisplayed()) {
      discardDoneBar.setLoading(loading);
      discardDoneBar.setDoneEnabled(true);
    }
  }

  @Override
  public void setUserVisible(boolean visible) {
    super.setUserVisible(visible);
    if (visible) {
      updateLoadingState();
    } else {
      // Leaving the screen hides any open keyboard for this fragment's view.
      KeyboardUtils.hideKeyboard(getActivity(), getView());
    }
  }

  @Override
  public FormField[] getFieldDescriptions() {
    findDataSearchFragment();
    return dataSearchFragment.getPassengers();
  }

  @Override
  public TrackingPath getTrackingScreen() {
    // Extends the caller's tracking path, so this screen is tracked under the flow it was opened
    // from.
    return sourceTracking.getPath().append("management information");
  }

  @Override
  public void showValidationError() {
    applyErrorState(0, View.VISIBLE);
    errorView.setText(R.string.ui_managementInfo_error_input_validation);
  }

  @Override
  public void showRequiredError() {
    applyErrorState(0, View.VISIBLE);
    errorView.setText(R.string.ui_managementInfo_error_input_required);
  }

  @Override
  public void onFieldsSubmitted(List<KeyValuePair> requestFields) {
    // Without a listener the fields are dropped, but the loading state and error view are still
    // reset.
    if (listener != null) {
      listener.onResult(requestFields);
    }

    updateLoadingState();
    applyErrorState(getResources().getDimensionPixelSize(R.dimen.spacing_large), View.GONE);
  }

  @Override
  public String getTrackingLabel() {
    return sourceTracking.getLabel();
  }

  public void onSubmitClicked() {
    presenter.submit();
  }

  @Override
  public void openOptionList(String label, List<LabelValue> options, int requestCode, String value) {
    Intent intent = ListOptionsActivity.newIntent(getContext(), sourceTracking, label, options, value);
    // requestCode comes from the control that asked for the list and is handed back to the
    // presenter in onActivityResult.
    startActivityForResult(intent, requestCode);
  }

  public void findDataSearchFragment() {
    SearchResultsFragment frag = (SearchResultsFragment) getFragmentManager().findFragmentByTag("fragment:dataSearchResult");
    // The reference is refreshed on each lookup, so a re-created search fragment replaces the old
    // one.
    if (dataSearchFragment != frag) {
      dataSearchFragment = frag;
    }
  }

  public void setListener(ManagementInformationListener listener) {
    this.listener = listener;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    updateLoadingState();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled picks are ignored and data is read only on RESULT_OK, where the picked label and
    // value are passed with the request code to every control.
    if (resultCode == Activity.RESULT_OK) {
      String label = data.getStringExtra("extra: label");
      String value = data.getStringExtra("extra: value");
      presenter.onOptionSelected(requestCode, label, value);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained, so onCreate and onDestroy run once across rotations while the view callbacks run
    // on each rotation.
    setRetainInstance(true);

    Bundle args = getArguments();
    sourceTracking = args.getParcelable("arg:sourceTracking");
    bookingReqCount = getArguments().getInt("arg:bookingReqCount");
    bookingReqPosition = getArguments().getInt("arg:bookingReqPosition");
    organizationName = getArguments().getString(ARG_ORGANIZATION_NAME);
    organizationId = getArguments().getString(ARG_ORGANIZATION_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_management_information, container, false);

    scrollView = (ScrollView) layout.findViewById(R.id.container);
    sectionContainer = (LinearLayout) layout.findViewById(R.id.section_container);
    errorView = (TextView) layout.findViewById(R.id.error_view);

    if (bookingReqCount > 1) {
      layout.findViewById(R.id.mi_tile).setVisibility(View.VISIBLE);
      TextView progressTxt = (TextView) layout.findViewById(R.id.mi_title_progress);
      // The position is zero-based, so position 1 of 3 shows "2/3".
      progressTxt.setText((bookingReqPosition + 1) + "/" + bookingReqCount);
    } else {
      layout.findViewById(R.id.mi_tile).setVisibility(View.VISIBLE);
    }

    // A new presenter is made with each view, and loadControls fills the section container
    // straight away.
    DelegatingFieldFactory fieldFactory = new DelegatingFieldFactory(new FormRenderer(sectionContainer));
    presenter = new ManagementInformationPresenterImpl(this, new RequestFieldMapper(), fieldFactory);
    presenter.loadControls();

    updateLoadingState();
    return layout;
  }

  @Override
  public void onDestroy() {
    // Drops the search fragment reference and organization strings when the retained instance is
    // finally destroyed.
    dataSearchFragment = null;
    organizationName = null;
    organizationId = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Views and presenter controls are dropped together, so the next onCreateView starts from an
    // empty container.
    sectionContainer.removeAllViews();
    sectionContainer = null;
    presenter.clearControls();
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The view exists from this point, so the loading state can be applied to it.
    updateLoadingState();
  }

  @Override
  public Map<Integer, String> getTitles() {
    // Keys 12 and 40 are used as given; key 40 joins the organization name and id with "|".
    Map<Integer, String> result = new HashMap<>();
    result.put(12, "sme");
    result.put(40, DelimitedStringBuilder.of("|")
        .append(organizationName)
        .append(organizationId)
        .toString());
    return result;
  }

  /**
   * Receives the submitted key/value pairs from onFieldsSubmitted.
   */
  public interface ManagementInformationListener {
    void onResult(List<KeyValuePair> fields);
  }
}
