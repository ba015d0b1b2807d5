/*
 * Edits a local user's profile through a UserProfileFragment, whose user id comes from the USER_ID
 * intent extra. Done calls the fragment's save, Discard asks the fragment to close the screen, and
 * activity results are forwarded to it.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.widget.DiscardDoneBar;

public class UserProfileActivity extends BaseActivity {

    private UserProfileFragment fragment;

    public static Intent createIntent(Context context, String localUserId) {
        return new Intent(context, UserProfileActivity.class)
                .putExtra("com.raldatra.android.extra.USER_ID", localUserId);
    }

    @Override
    public void onDiscard(DiscardDoneBar discardDoneBar) {
        // Closing is left to the fragment rather than calling finish here; with no fragment,
        // Discard does nothing.
        if (fragment != null) {
            fragment.closeScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayMode(2, 6);

        String localUserId = getIntent().getStringExtra("com.raldatra.android.extra.USER_ID");
        // An empty or missing user id leaves fragment null, so Done, Discard and forwarded results
        // all do nothing.
        if (TextUtils.isEmpty(localUserId)) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        fragment = (UserProfileFragment) fm.findFragmentByTag("fragment:userProfile");

        // A fragment restored under this tag is reused so edits in progress survive recreation.
        if (fragment == null) {
            fragment = UserProfileFragment.newInstance(localUserId);
            fm.beginTransaction().add(R.id.content, fragment, "fragment:userProfile").commit();
        }
    }

    @Override
    public void onDone(DiscardDoneBar discardDoneBar) {
        if (fragment != null) {
            fragment.save();
        }
    }
}
