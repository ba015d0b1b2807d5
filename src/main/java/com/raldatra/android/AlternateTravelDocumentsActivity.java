/*
 * Shows a single alternate-travel-documents fragment for one PNR id. createIntent packs the id and
 * a source tracking context into extras, and onCreate reads them back to build the fragment. The
 * fragment is added only when none with its tag exists yet, so a recreated activity keeps the one
 * the fragment manager restored. The up/home item just finishes.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.tracking.TrackingContext;

public final class AlternateTravelDocumentsActivity extends BaseActivity {
   public static Intent createIntent(Context context, String pnrId, TrackingContext sourceTracking) {
      return (new Intent(context, AlternateTravelDocumentsActivity.class)).putExtra("com.raldatra.android.extra.PNR_ID", pnrId).putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
   }

   @Override
   protected int getNavigationMode() {
      return NAVIGATION_UP;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      // Once the fragment manager has restored a fragment under this tag after recreation, adding
      // another would stack two copies in the content view.
      if (fragmentManager.findFragmentByTag("fragment:alternateTravelDocuments") == null) {
         Intent intent = this.getIntent();
         AlternateTravelDocumentsFragment fragment = AlternateTravelDocumentsFragment.newInstance(intent.getStringExtra("com.raldatra.android.extra.PNR_ID"), (TrackingContext)intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING"));
         fragmentManager.beginTransaction().add(R.id.content, fragment, "fragment:alternateTravelDocuments").commit();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the home/up item is handled here, and every other item falls through to BaseActivity.
      if (item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      } else {
         this.finish();
         return true;
      }
   }
}
