package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.app.BaseActivity;

/**
 * The home screen: the search form and the trips.
 */
public class HomeActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }
}
