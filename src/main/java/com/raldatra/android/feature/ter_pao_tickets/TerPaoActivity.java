/*
 * Hosts a single TerPaoFragment for a travel document. newIntent packs the document id, target
 * tickets, extension and title as extras, and onCreate unpacks them, adds the fragment once and
 * applies the title.
 */
package com.raldatra.android.feature.ter_pao_tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;

public class TerPaoActivity extends BaseActivity {

    public static Intent newIntent(Context context, String travelDocumentIds,
                                   String targetTickets,
                                   String extension, String title) {
        Intent intent = new Intent(context, TerPaoActivity.class);
        intent.putExtra("travel_document_id", travelDocumentIds);
        // The targetTickets value is stored under the cache_file_type key, and onCreate reads it
        // back with that same key.
        intent.putExtra("cache_file_type", targetTickets);
        intent.putExtra("extension", extension);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getNavigationItemId() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ter_pao_ticket);
        Intent intent = getIntent();

        // On recreation the fragment manager restores the tagged fragment, so adding it only when
        // absent avoids a second copy in R.id.content.
        if (getSupportFragmentManager().findFragmentByTag("TerPaoFragment") == null) {
            String travelDocumentId = intent.getStringExtra("travel_document_id");
            String targetTickets = intent.getStringExtra("cache_file_type");
            String extension = intent.getStringExtra("extension");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, TerPaoFragment.newInstance
                    (travelDocumentId, targetTickets, extension), "TerPaoFragment");
            transaction.commit();
        }
        String title = intent.getStringExtra("title");
        // A missing or empty title leaves the activity's default title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
}
