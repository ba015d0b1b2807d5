/*
 * Hosts the option picker screen. newIntent packs the tracking context, title, options and current
 * value into extras. onCreate reads them back, sets the title and adds a ListOptionsFragment to
 * the content area. The fragment is looked up by tag first, so it is only added when none exists,
 * and not again when the activity is recreated and the fragment manager restores the existing one.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.util.tracking.TrackingContext;

import java.util.ArrayList;
import java.util.List;

public class ListOptionsActivity extends BaseActivity {

  public static Intent newIntent(Context context, TrackingContext trackingContext, String title,
      List<LabelValue> options, String value) {

    Intent intent = new Intent(context, ListOptionsActivity.class);
    // Copied into an ArrayList because putParcelableArrayListExtra takes that type, which also
    // requires LabelValue to be Parcelable.
    intent.putParcelableArrayListExtra("com.raldatra.android.extra.select_option",
        new ArrayList<>(options));
    intent.putExtra("com.raldatra.android.extra.label", title);
    intent.putExtra("com.raldatra.android.extra.source_tracking", trackingContext);
    intent.putExtra("com.raldatra.android.extra.select_value", value);
    return intent;
  }

  @Override
  protected int getNavigationMode() {
    return 2;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The layout must provide R.id.content, the container the fragment is added to below.
    setContentView(R.layout.activity_base);

    Intent intent = getIntent();
    String title = intent.getStringExtra("com.raldatra.android.extra.label");
    setTitle(title);

    FragmentManager fm = getSupportFragmentManager();

    Fragment optionsFragment = fm.findFragmentByTag("fragment:fragment_list_kind_picker");
    if (optionsFragment == null) {
      optionsFragment =
          ListOptionsFragment
              .newInstance((TrackingContext) intent.getParcelableExtra(
                  "com.raldatra.android.extra.source_tracking"),
              title,
              intent.<LabelValue>getParcelableArrayListExtra(
                  "com.raldatra.android.extra.select_option"),
              intent.getStringExtra("com.raldatra.android.extra.select_value"));
      fm
          .beginTransaction()
          .add(R.id.content, optionsFragment, "fragment:fragment_list_kind_picker")
          .commit();
    }
  }
}
