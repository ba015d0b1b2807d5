/*
 * Decides what the promo banner shows and what a tap does. The constructor immediately resolves
 * the background image through the tracker and either dismisses the view or binds the four button
 * slots. The model is kept only on that success path, and onButtonClick uses it to run the slot's
 * action and close the banner for non-link buttons.
 */
package com.raldatra.android.feature.tl_promo_banner;

import android.graphics.Bitmap;

import com.raldatra.android.analytics.leanplum.LeanplumTracker;

public class TLPromoBannerPresenter implements TLPromoBannerActions {

    private final LeanplumTracker analytics;
    private final TLPromoBannerView view;

    /**
     * Stays null when the banner was dismissed in showModel, so later clicks are ignored.
     */
    private TLPromoBannerModel model;

    public TLPromoBannerPresenter(TLPromoBannerView view, LeanplumTracker analyticsDriver, TLPromoBannerModel model) {
        this.view = view;
        analytics = analyticsDriver;
        showModel(model);
    }

    private void showModel(TLPromoBannerModel m) {
        if (m.backgroundImageFileName != null) {
            // getImage returning null also dismisses, so the banner never shows without its
            // background.
            Bitmap background = analytics.getImage(m.backgroundImageFileName);
            if (background != null) {
                view.setBackgroundImage(background);
                bindButtons(m);
            } else {
                view.dismiss();
            }
        } else {
            view.dismiss();
        }
    }

    private void showButtonIfText(int buttonPosition, String text, boolean isLink, int textColor, int bgColor) {
        // Blank labels and the literal text "null" leave the button hidden
        if (text == null || text.isEmpty() || "null".equalsIgnoreCase(text))
            return;

        // Non-link buttons carry the model's colours; link buttons use fixed styling in the view.
        if (!isLink) {
            view.showButton(buttonPosition, text, textColor, bgColor);
        } else {
            view.showLinkButton(buttonPosition, text);
        }
    }

    /**
     * Slots are bound in order 0 to 3, and each decides its own visibility.
     */
    private void bindButtons(TLPromoBannerModel m) {
        this.model = m;

        showButtonIfText(0, model.button0text, model.button0isLink, model.button0textColor, model.button0BackgroundColor);
        showButtonIfText(1, model.button1text, model.button1isLink, model.button1textColor, model.button1BackgroundColor);
        showButtonIfText(2, model.button2text, model.button2isLink, model.button2textColor, model.button2BackgroundColor);
        showButtonIfText(3, model.button3text, model.button3isLink, model.button3textColor, model.button3BackgroundColor);
    }

    @Override
    public void onButtonClick(int position) {
        if (model == null)
            return;

        String action = null;
        boolean isLink = false;
        // Positions outside 0 to 3 leave action null, so nothing runs.
        switch (position) {
            case 0:
                action = model.button0action;
                isLink = model.button0isLink;
                break;

            case 1:
                action = model.button1action;
                isLink = model.button1isLink;
                break;

            case 2:
                action = model.button2action;
                isLink = model.button2isLink;
                break;

            case 3:
                action = model.button3action;
                isLink = model.button3isLink;
                break;
        }

        if (action != null) {
            analytics.runAction(action);

            // Link actions keep the banner open; other actions close it after running.
            if (!isLink) {
                view.dismiss();
            }
        }
    }
}
