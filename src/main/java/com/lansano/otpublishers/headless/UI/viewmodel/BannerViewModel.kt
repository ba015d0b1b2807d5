/*
 * Builds the consent banner's display model from the SDK's banner JSON and hands it to the UI
 * through LiveData. configureBanner merges that JSON, the saved banner position and
 * language-specific UI properties, fills empty link fields from JSON keys, and publishes one
 * UIDataModel. Each getter then reads the published value, preferring a field of its banner UI
 * property and falling back to a model-level value when that field is null or empty. Until a model
 * is published, the getters return null or their fixed defaults. The nested factory supplies a new
 * SDK instance and a preference store.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansano.otpublishers.headless.Internal.Preferences.OTConfigStore
import com.lansano.otpublishers.headless.Internal.Preferences.OTSharedPreference
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.UIDataModel
import com.lansano.otpublishers.headless.UI.DataModels.UIDataModelMapper
import com.lansano.otpublishers.headless.UI.Helper.UiHelper
import com.lansano.otpublishers.headless.UI.UIProperty.OTBannerData
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyProvider
import com.lansano.otpublishers.headless.UI.extensions.StringUtils

internal class BannerViewModel(
    application: Application,
    private val sdk: OTPublishersHeadlessSDK,
    private val sharedPreferences: SharedPreferences
) : AndroidViewModel(application) {
    /**
     * Only configureBanner writes this holder, and every getter reads its current value.
     */
    private val mutableBannerData = MutableLiveData<UIDataModel>()
    /**
     * Read-only view of the same LiveData, returned by getBannerData so observers cannot publish
     * values.
     */
    private val bannerData: LiveData<UIDataModel> = mutableBannerData

    /**
     * Must run on the main thread, because it ends by assigning LiveData.value directly.
     */
    fun configureBanner(languageId: Int) {
        val jsonBannerObject = sdk.getBannerData()
        UiHelper.updateBannerJson(jsonBannerObject, true)
        // A missing saved position becomes an empty string before the banner data is built.
        val selectedBannerPosition = sharedPreferences.getString("OTT_BANNER_POSITION", "")
        val otBannerUIData = OTBannerData.getOTBannerData(jsonBannerObject, selectedBannerPosition ?: "")
        val uiPropertyProvider = UIPropertyProvider(getApplication(), languageId)
        val uiProperty = uiPropertyProvider.getOTBannerProperty(otBannerUIData)
        val logoProperty = uiPropertyProvider.logoProperty

        // Show the close link only when it is enabled and has text
        uiProperty.closeLinkProperty.run {
            if (shouldShow() && !text.isNullOrEmpty()) {
                setVisibility(View.VISIBLE)
            } else {
                setVisibility(View.GONE)
            }
        }

        // With no banner JSON, nothing is published. Observers and getters keep any earlier model,
        // and only the close-link visibility above has been applied.
        jsonBannerObject ?: return

        // Configure IAB Partner link
        val iabLabelProperty = uiProperty.vendorListProperty.linkTextProperty
        val oneTrustStore = OTConfigStore(getApplication())
        // If IsIabEnabled is true and the label is empty, the label takes BannerIABPartnersLink as
        // its text and shows only if that text is non-empty. With IAB disabled, it shows only when
        // vendor settings allow the vendor list and the label already has text. Otherwise it is
        // hidden.
        val isVisible = when {
            jsonBannerObject.optBoolean("IsIabEnabled") -> {
                if (iabLabelProperty.text.isNullOrEmpty()) {
                    iabLabelProperty.setText(jsonBannerObject.optString("BannerIABPartnersLink"))
                }
                !iabLabelProperty.text.isNullOrEmpty()
            }
            oneTrustStore.vendorSettings.shouldShowVendorList() -> !iabLabelProperty.text.isNullOrEmpty()
            else -> false
        }
        iabLabelProperty.setVisibility(if (isVisible) View.VISIBLE else View.GONE)

        // Configure privacy policy label
        if (uiProperty.policyLinkProperty.linkTextProperty.text.isNullOrEmpty()) {
            uiProperty.policyLinkProperty.linkTextProperty.setText(jsonBannerObject.optString("BannerLinkText"))
        }

        // Configure privacy policy link
        with(uiProperty.policyLinkProperty) {
            if (url.isNullOrEmpty()) setUrl(jsonBannerObject.optString("BannerLink"))
        }

        // Stores the label back after its text and visibility were set above.
        uiProperty.vendorListProperty.setLinkTextProperty(iabLabelProperty)
        // Unlike the link fields, these three values are always taken from the JSON, replacing
        // whatever was set before.
        uiProperty.closeButtonProperty.setText(jsonBannerObject.optString("BannerCloseButtonText"))
        uiProperty.logoProperty.setAriaLabel(jsonBannerObject.optString("BannerLogoAriaLabel"))
        uiProperty.policyLinkProperty.setAriaLabel(jsonBannerObject.optString("PCPrivacyLinkActionAriaLabel"))

        // Publishes the finished model. Observers of getBannerData receive it, and the getters
        // read it from here on.
        mutableBannerData.value = UIDataModelMapper.createUIDataModel(jsonBannerObject, uiProperty, logoProperty)
    }

    /**
     * Forwards the consent type to the SDK held by this model and leaves the banner data
     * unchanged.
     */
    fun saveConsent(consentType: String) {
        sdk.saveConsent(consentType)
    }

    /**
     * Returns the title text color of the banner property, or the model's titleTextColor when that
     * color is null or empty.
     */
    fun getBannerTitle(): String? {
        return mutableBannerData.value?.bannerUIProperty?.titleTextProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.titleTextColor
    }

    /**
     * Returns the message text font size, falling back to the model's fontSize.
     */
    fun getBannerDescription(): String? {
        return mutableBannerData.value?.bannerUIProperty?.messageTextProperty?.fontSize?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.fontSize
    }

    /**
     * Returns the message text color, falling back to the model's textColor.
     */
    fun getPrivacyPolicyText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.messageTextProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.textColor
    }

    /**
     * Returns the close link color or buttonColor. getRejectAllText reads the same pair.
     */
    fun getAcceptButtonText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeLinkProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the close button color or buttonColor, the same pair getPreferenceText reads.
     */
    fun getRejectButtonText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }


    /**
     * Also true when no model exists, since a null ratio never equals one_third.
     * isNotOneThirdBanner gives the same result.
     */
    fun isNotOneThirdLayout(): Boolean {
        return "one_third" != mutableBannerData.value?.bannerUIProperty?.bannerHeightRatio
    }

    /**
     * Maps the height ratio to a weight: one_third gives 0.33, one_half 0.5 and two_third 0.66.
     * Any other value, an empty string or no model gives 1.0.
     */
    fun getLayoutWeight(): Double {
        return mutableBannerData.value?.bannerUIProperty?.bannerHeightRatio?.takeIf { it.isNotEmpty() }?.let { layout ->
            when (layout) {
                "one_third" -> 0.33
                "one_half" -> 0.5
                "two_third" -> 0.66
                else -> 1.0
            }
        } ?: 1.0
    }
    /**
     * Returns the vendors-list button color or buttonColor.
     */
    fun getVendorsListText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.vendorsListButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the cookie-settings button color or buttonColor.
     */
    fun getCookieSettingsText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.cookieSettingsButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the banner property's background color, falling back to the model's backgroundColor.
     */
    fun getBannerHeader(): String? {
        return mutableBannerData.value?.bannerUIProperty?.backgroundColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.backgroundColor
    }

    /**
     * Returns the additional text color, falling back to textColor.
     */
    fun getPrivacyPolicyTitle(): String? {
        return mutableBannerData.value?.bannerUIProperty?.additionalTextProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.textColor
    }

    /**
     * Returns the preference-center button color or buttonColor.
     */
    fun getPreferenceCenterTitle(): String? {
        return mutableBannerData.value?.bannerUIProperty?.preferenceCenterButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    fun getRejectAllText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeLinkProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the allow-all button color or buttonColor.
     */
    fun getAllowAllText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.allowAllButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the font size of the close button's text property, falling back to fontSize.
     */
    fun getSubtitleText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.textProperty?.fontSize?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.fontSize
    }

    /**
     * Tries three values in order: the close button's text-property color, then the close button's
     * own text color, then textColor. An empty string is skipped just like null.
     */
    fun getFallbackText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.textProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.textColor
    }

    fun getPreferenceText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Prefers the model's logo property color, then the close button text color, then buttonColor.
     */
    fun getPcButtonText(): String? {
        return mutableBannerData.value?.logoProperty?.color?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.bannerUIProperty?.closeButtonProperty?.textColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.buttonColor
    }

    /**
     * Returns the title font size, falling back to titleFontSize.
     */
    fun getFooterText(): String? {
        return mutableBannerData.value?.bannerUIProperty?.titleTextProperty?.fontSize?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.titleFontSize
    }

    /**
     * Returns the additional text font size, falling back to fontSize.
     */
    fun getLogoUrl(): String? {
        return mutableBannerData.value?.bannerUIProperty?.additionalTextProperty?.fontSize?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.fontSize
    }

    /**
     * Returns the title highlight color, falling back to titleTextColor.
     */
    fun getLinkAriaLabel(): String? {
        return mutableBannerData.value?.bannerUIProperty?.titleTextProperty?.highlightColor?.takeIf { it.isNotEmpty() }
            ?: mutableBannerData.value?.titleTextColor
    }

    /**
     * False when no model has been published.
     */
    fun isOneThirdLayout(): Boolean {
        return "one_third" == mutableBannerData.value?.bannerUIProperty?.bannerHeightRatio
    }

    fun getBannerData(): LiveData<UIDataModel> {
        return bannerData
    }

    /**
     * Returns the same SDK instance that saveConsent uses.
     */
    fun getSdk(): OTPublishersHeadlessSDK {
        return sdk
    }

    /**
     * Returns an empty string when no model exists or rawLinkUrl is null. Otherwise a\/b becomes
     * a/b and is returned as it is, while a value that starts with [ or ends with ] goes through
     * the model's resolveUrl.
     */
    fun getBannerLinkUrl(): String? {
        val bannerData = mutableBannerData.value ?: return ""
        val linkUrl = bannerData.rawLinkUrl ?: return ""
        return if (StringUtils.isNotNullOrEmpty(mutableBannerData.value?.rawLinkUrl)) {
            mutableBannerData.value?.rawLinkUrl!!.replace("\\/", "/")
                .run {
                    if (!startsWith("[") && !endsWith("]")) this
                    else mutableBannerData.value?.resolveUrl(this)
                }
        } else {
            // Reached when rawLinkUrl is non-null but StringUtils does not report it as non-empty,
            // and resolveUrl receives that raw value.
            mutableBannerData.value?.resolveUrl(linkUrl)
        }
    }

    fun isNotOneThirdBanner(): Boolean {
        return "one_third" != mutableBannerData.value?.bannerUIProperty?.bannerHeightRatio
    }

    /**
     * modelClass is never checked, so create always returns a BannerViewModel cast to T.
     */
    internal class BannerViewModelFactory(private val application: Application) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Uses preferences stored under OTT_DEFAULT_USER. The !! below throws a
            // NullPointerException if this store yields none.
            val preferences = OTSharedPreference(application, "OTT_DEFAULT_USER").sharedPreferences
            // Every create call constructs a separate SDK instance for the new model.
            val publishersHeadlessSDK = OTPublishersHeadlessSDK(application)
            return BannerViewModel(application, publishersHeadlessSDK, preferences!!) as T
        }
    }

}
