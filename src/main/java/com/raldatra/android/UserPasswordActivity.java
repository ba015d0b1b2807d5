/*
 * Changes a local user's password through a UserPasswordFragment, whose user id comes from the
 * USER_ID intent extra. Done calls the fragment's submit, Discard finishes, and activity results
 * are forwarded to the fragment.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.widget.DiscardDoneBar;

public class UserPasswordActivity extends BaseActivity {

    private UserPasswordFragment fragment;

    public static Intent createIntent(Context context, String localUserId) {
        return new Intent(context, UserPasswordActivity.class)
                .putExtra("com.raldatra.android.extra.USER_ID", localUserId);
    }

    @Override
    public void onDiscard(DiscardDoneBar discardDoneBar) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed straight to the fragment and not to the base activity.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayMode(2, 6);

        String localUserId = getIntent().getStringExtra("com.raldatra.android.extra.USER_ID");
        // With no user id, no fragment is added and the field stays null, so Done and forwarded
        // results do nothing.
        if (TextUtils.isEmpty(localUserId)) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation this finds the restored fragment, which Done and onActivityResult then
        // use.
        fragment = (UserPasswordFragment) fm.findFragmentByTag("fragment:userPassword");

        if (fm.findFragmentByTag("fragment:userPassword") == null) {
            fragment = UserPasswordFragment.newInstance(localUserId);
            fm.beginTransaction().add(R.id.content, fragment, "fragment:userPassword").commit();
        }
    }

    @Override
    public void onDone(DiscardDoneBar discardDoneBar) {
        if (fragment != null) {
            fragment.submit();
        }
    }
}
