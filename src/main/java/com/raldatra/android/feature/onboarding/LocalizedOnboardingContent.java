/*
 * Turns a locale into the onboarding screen's content: a title, a plural subtitle and up to three
 * carrier logos with pixel insets. The title comes from an exact-locale lookup with a default
 * fallback, and the carriers come from CarriersByLocale. OnboardingPresenter uses it as an Rx map
 * function, so call runs on the stream's io scheduler and must not touch views.
 */
package com.raldatra.android.feature.onboarding;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.util.string_resource.StringResolver;

import rx.functions.Func1;

/**
 * Provides the content that will be displayed on the onboarding screen, for a given locale.
 */
class LocalizedOnboardingContent implements Func1<Locale, OnboardingContent> {

    /**
     * Keys are language-only locales, so a locale that also has a country, such as fr_FR, finds no
     * entry and gets the default title.
     */
    private static final Map<Locale, Integer> TITLE_RES_BY_LOCALE = new HashMap<Locale, Integer>() {{
        put(Locale.FRENCH, R.string.ui_onboarding_title_region_fr);
        put(Locale.ITALIAN, R.string.ui_onboarding_title_region_it);
        put(Locale.GERMAN, R.string.ui_onboarding_title_region_de);
        put(new Locale("es"), R.string.ui_onboarding_title_region_es);
    }};

    /**
     * Each array holds dimension resource ids in left, top, right, bottom order, and 0 marks a
     * side with no inset; carriers with no entry get no insets at all.
     */
    private static final Map<Carrier, int[]> CARRIER_INSETS = new HashMap<Carrier, int[]>() {{
        put(Carrier.OUIBUS, new int[]{0, 0, 0, R.dimen.onboarding_carrier_logo_inset});
        put(Carrier.SNCF, new int[]{0, 0, R.dimen.onboarding_carrier_logo_inset, 0});
    }};

    private final Resources resources;
    private final StringResolver stringResolver;
    private final CarriersByLocale carriersByLocale;

    LocalizedOnboardingContent(Resources resources,
                               StringResolver stringResolver,
                               CarriersByLocale carriersByLocale) {
        this.resources = resources;
        this.stringResolver = stringResolver;
        this.carriersByLocale = carriersByLocale;
    }

    private List<CarrierLogo> buildCarriers(Locale locale) {
        List<Carrier> carriers = carriersByLocale.call(locale);
        List<CarrierLogo> result = new ArrayList<>(3);
        // Only the first three carriers of the locale's list are shown; a shorter list gives fewer
        // logos and an empty list gives none.
        for (int i = 0; i < carriers.size() && i < 3; i++) {
            Carrier carrier = carriers.get(i);
            int logo = Carrier.getMessagingIconRes(carrier);
            int insetLeft = 0;
            int insetTop = 0;
            int insetRight = 0;
            int insetBottom = 0;
            int[] insets = CARRIER_INSETS.get(carrier);
            if (insets != null) {
                // Only positive ids are turned into pixels, so each 0 side stays at zero; for
                // example, SNCF ends up with just a right inset and OUIBUS with just a bottom
                // inset.
                if (insets[0] > 0) {
                    insetLeft = resources.getDimensionPixelSize(insets[0]);
                }
                if (insets[1] > 0) {
                    insetTop = resources.getDimensionPixelSize(insets[1]);
                }
                if (insets[2] > 0) {
                    insetRight = resources.getDimensionPixelSize(insets[2]);
                }
                if (insets[3] > 0) {
                    insetBottom = resources.getDimensionPixelSize(insets[3]);
                }
            }
            result.add(new CarrierLogo(logo, insetLeft, insetTop, insetRight, insetBottom));
        }
        return result;
    }

    private String titleFor(Locale locale) {
        Integer titleRes = TITLE_RES_BY_LOCALE.get(locale);
        titleRes = titleRes != null ? titleRes : R.string.ui_onboarding_title_default;
        return stringResolver.getString(titleRes);
    }

    @Override
    public OnboardingContent call(Locale locale) {
        String title = titleFor(locale);
        // The same 18 is passed both as the plural quantity that picks the string form and as the
        // value of the "count" placeholder.
        String subtitle =
                stringResolver.formatQuantityString(R.plurals.ui_onboarding_subtitle,
                        18,
                        Collections.singletonMap("count", 18));
        List<CarrierLogo> carriers = buildCarriers(locale);

        return new OnboardingContent(title, subtitle, carriers);
    }
}
