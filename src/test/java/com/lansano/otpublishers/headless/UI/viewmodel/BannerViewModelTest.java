/*
 * Builds BannerViewModel through its factory, first with no banner data stored and then after
 * storing banner JSON through OTPublishersHeadlessSDK.setBannerData. It checks the UI properties,
 * link URL, colours and layout weight the model derives in configureBanner. Finally it saves
 * consent and reads it back through a new SDK instance. Data goes from the stored JSON into the
 * model's getBannerData LiveData and its getters.
 */
package com.lansano.otpublishers.headless.UI.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerViewModelTest {

    private static BannerViewModel create(Application app) {
        return new BannerViewModel.BannerViewModelFactory(app).create(BannerViewModel.class);
    }

    @Test
    public void configuresTheBannerFromTheSdkDataAndSavesConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BannerViewModel model = create(app);
        model.configureBanner(1);
        // Without stored data the LiveData holds null, the link URL is empty and the layout weight
        // is a full 1.0.
        assertNull(model.getBannerData().getValue());
        assertEquals("", model.getBannerLinkUrl());
        assertEquals(1.0, model.getLayoutWeight(), 0);

        new OTPublishersHeadlessSDK(app).setBannerData(new JSONObject()
                .put("IsIabEnabled", true).put("BannerIABPartnersLink", "Our partners")
                .put("BannerLinkText", "Privacy policy").put("BannerLink", "[policy]")
                .put("UrlsByLanguage", new JSONObject().put("policy", "https://example.org/privacy"))
                .put("ButtonColor", "#112233").put("TextColor", "#445566")
                .put("bannerUIProperties", new JSONObject().put("default", new JSONObject()
                        .put("bannerHeightRatio", "one_half")
                        .put("closeLink", new JSONObject().put("show", true).put("text", "Close"))
                        .put("allowAllButton", new JSONObject().put("color", "#00FF00")))));
        // A new model is built, so configureBanner runs against the data just stored.
        model = create(app);
        model.configureBanner(1);

        BannerUIProperty ui = model.getBannerData().getValue().getBannerUIProperty();
        assertEquals(View.VISIBLE, ui.getCloseLinkProperty().getVisibility());
        assertEquals("Our partners", ui.getVendorListProperty().getLinkTextProperty().getText());
        assertEquals(View.VISIBLE, ui.getVendorListProperty().getLinkTextProperty().getVisibility());
        assertEquals("Privacy policy", ui.getPolicyLinkProperty().getLinkTextProperty().getText());
        // The policy link keeps the raw bracketed key "[policy]", while getBannerLinkUrl gives the
        // URL found under "policy" in UrlsByLanguage.
        assertEquals("[policy]", ui.getPolicyLinkProperty().getUrl());
        assertEquals("https://example.org/privacy", model.getBannerLinkUrl());
        // The banner's own colour wins over the banner-wide one; an unset one falls back to it.
        assertEquals("#00FF00", model.getAllowAllText());
        assertEquals("#112233", model.getVendorsListText());
        // A bannerHeightRatio of "one_half" gives a weight of 0.5, which counts as not one third.
        assertEquals(0.5, model.getLayoutWeight(), 0);
        assertTrue(model.isNotOneThirdLayout());
        assertFalse(model.isOneThirdLayout());

        model.saveConsent(OTPublishersHeadlessSDK.CONSENT_ACCEPT_ALL);
        // A new SDK instance reads back the consent type, which shows that saveConsent stored it
        // outside the model.
        assertEquals(OTPublishersHeadlessSDK.CONSENT_ACCEPT_ALL, new OTPublishersHeadlessSDK(app).getConsentType());
    }
}
