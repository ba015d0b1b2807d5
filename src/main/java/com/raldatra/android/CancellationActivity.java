/*
 * Screen that hosts a CancellationFragment for the booking identified by a PNR id. The intent
 * factories store the PNR id and tracking context, and optionally a start point and a toolbar
 * colour. onCreate reuses the fragment restored under its tag or builds a new one from those
 * extras. On first creation, if a colour was supplied and BuildVersion.isSupported allows it, a
 * toolbar animation plays from the start point. When the activity is finishing, the fragment is
 * told to cancel its pending task.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.animation.SourceToolbarAnimator;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.tracking.TrackingContext;

public final class CancellationActivity extends BaseActivity {
    private CancellationFragment cancellationFragment;

    public static Intent createIntent(Context context, TrackingContext source, String pnrId) {
        // Passes no point or colour, so no colour extra is stored and no toolbar animation plays.
        return createIntentWithOptions(context, source, pnrId, null, null);
    }

    public static Intent createIntentWithOptions(Context context,
                                                 TrackingContext source,
                                                 String pnrId,
                                                 Point point,
                                                 Integer color) {

        // The point extra is written even when it is null.
        final Intent intent = new Intent(context, CancellationActivity.class)
                .putExtra("com.raldatra.android.extra.EXTRA_ANIMATION_STARTING_POINT", point)
                .putExtra("com.raldatra.android.extra.PNR_ID", pnrId)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", source);

        // The colour extra is written only when it is non-null, and its presence alone triggers
        // the animation in startStartingPointAnimation.
        if (color != null) {
            intent.putExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR", color.intValue());
        }

        return intent;
    }

    private void startStartingPointAnimation(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // The null savedInstanceState check limits the animation to the first creation, so it does
        // not replay when the activity is recreated.
        if (savedInstanceState == null && intent.hasExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR")) {
            SourceToolbarAnimator.start(this,
                    intent.getIntExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR", Color.BLACK),
                    intent.getParcelableExtra("com.raldatra.android.extra.EXTRA_ANIMATION_STARTING_POINT"));
        }
    }

    @Override
    protected int getNavigationMode() {
        return NAVIGATION_UP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancellation);

        final Intent intent = getIntent();
        final FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first lets a recreated activity reuse the fragment
        // restored by the FragmentManager instead of adding a second one.
        cancellationFragment = (CancellationFragment) fm.findFragmentByTag("fragment:cancellation");
        if (cancellationFragment == null) {
            final String pnrId = intent.getStringExtra("com.raldatra.android.extra.PNR_ID");
            cancellationFragment = CancellationFragment.newInstance(
                    intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING"), pnrId);
            fm.beginTransaction().add(R.id.content, cancellationFragment, "fragment:cancellation").commit();
        }

        if (BuildVersion.isSupported()) {
            startStartingPointAnimation(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing tells a real close apart from a destroy for recreation, so the pending task
        // survives recreation and is cancelled only when the screen goes away.
        if (isFinishing()) {
            cancellationFragment.cancelPendingTask();
        }
        super.onDestroy();
    }
}
