/*
 * Full-screen promo banner screen with a background image and up to four buttons. createIntent
 * wraps a TLPromoBannerModel into the intent. onCreate binds the views, unwraps the model and
 * hands it to TLPromoBannerPresenter, which calls back through the TLPromoBannerView methods to
 * set the background, show buttons or finish. Taps are turned into button indexes 0 to 3 and
 * forwarded to the presenter.
 */
package com.raldatra.android.feature.tl_promo_banner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.R;
import com.raldatra.android.analytics.leanplum.LeanplumComponent;
import com.raldatra.android.analytics.leanplum.LeanplumTracker;

import org.parceler.Parcels;

public class TLPromoBannerActivity extends AppCompatActivity implements TLPromoBannerView {

    /**
     * Key under which createIntent stores the wrapped model and onCreate reads it back.
     */
    private static final String EXTRA_BANNER_MODEL = "Extra.bannerModel";

    ViewGroup root;
    Button button0;
    Button button1;
    Button button2;
    Button button3;
    ImageView backgroundView;

    /**
     * Stays null until onCreate has bound every view, because the presenter starts calling the
     * view from its constructor.
     */
    TLPromoBannerActions presenter;

    /**
     * Maps each button's view id to its index; clicks from any other view are ignored.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tl_promo_banner_button_0:
                    presenter.onButtonClick(0);
                    break;

                case R.id.tl_promo_banner_button_1:
                    presenter.onButtonClick(1);
                    break;

                case R.id.tl_promo_banner_button_2:
                    presenter.onButtonClick(2);
                    break;

                case R.id.tl_promo_banner_button_3:
                    presenter.onButtonClick(3);
                    break;
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context such as the
     * application.
     */
    public static Intent createIntent(Context context, TLPromoBannerModel model) {
        Intent intent = new Intent(context, TLPromoBannerActivity.class);
        final Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_BANNER_MODEL, Parcels.wrap(model));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(arguments);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks to portrait only when the portrait_only resource is true for the current
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.leanplum_tl_promo_banner);

        // A transparent background and match-parent size leave the layout alone to decide what is
        // drawn across the whole window.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        root = (ViewGroup) findViewById(R.id.tl_promo_banner_root);
        button0 = (Button) findViewById(R.id.tl_promo_banner_button_0);
        button1 = (Button) findViewById(R.id.tl_promo_banner_button_1);
        button2 = (Button) findViewById(R.id.tl_promo_banner_button_2);
        button3 = (Button) findViewById(R.id.tl_promo_banner_button_3);
        backgroundView = (ImageView) findViewById(R.id.tl_promo_banner_background);
        button0.setOnClickListener(buttonClickListener);
        button1.setOnClickListener(buttonClickListener);
        button2.setOnClickListener(buttonClickListener);
        button3.setOnClickListener(buttonClickListener);

        // An intent without extras throws NullPointerException here; createIntent always supplies
        // them.
        TLPromoBannerModel model = Parcels.unwrap(getIntent().getExtras().getParcelable(EXTRA_BANNER_MODEL));

        // Built last because the constructor already calls setBackgroundImage, showButton or
        // dismiss on this activity.
        presenter = new TLPromoBannerPresenter(
                this,
                new LeanplumTracker(LeanplumComponent.from((CaptainApplication) getApplication()).getLeanplumClient()),
                model
        );
    }

    /**
     * -1 means keep the layout's colour. As an int it equals opaque white 0xFFFFFFFF, so that
     * colour is skipped too.
     */
    private void setButtonBackgroundColor(Button button, int color) {
        if (color != -1) {
            button.setBackgroundColor(color);
        }
    }

    /**
     * Same -1 rule as setButtonBackgroundColor, applied to the text colour.
     */
    private void setButtonTextColor(Button button, int color) {
        if (color != -1) {
            button.setTextColor(color);
        }
    }

    /**
     * Returns null for positions outside 0 to 3, which the show methods treat as a no-op.
     */
    private Button getButton(int position) {
        Button button = null;
        switch (position) {
            case 0:
                button = button0;
                break;

            case 1:
                button = button1;
                break;

            case 2:
                button = button2;
                break;

            case 3:
                button = button3;
                break;
        }

        return button;
    }

    /**
     * Filled button: colours come from the model unless -1, text size is 18 sp, then the button is
     * made visible.
     */
    @Override
    public void showButton(int position, String text, int textColor, int backgroundColor) {
        Button button = getButton(position);
        if (button != null) {
            button.setText(text);
            setButtonTextColor(button, textColor);
            setButtonBackgroundColor(button, backgroundColor);
            button.setTextSize(18);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Link style ignores the model's colours and uses underlined gray 14 sp text on a transparent
     * background.
     */
    @Override
    public void showLinkButton(int position, String text) {
        Button button = getButton(position);
        if (button != null) {
            button.setText(text);
            button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.GRAY);
            button.setTextSize(14);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes the activity. The presenter calls this when the background is missing or a non-link
     * action has run.
     */
    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void setBackgroundImage(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }
}
