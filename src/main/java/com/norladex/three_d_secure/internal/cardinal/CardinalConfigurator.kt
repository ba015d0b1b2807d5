/*
 * Builds the parameter object that configures the Cardinal SDK. It takes the environment, logging
 * flag and UI customisation from SdkConfiguration and adds fixed settings for timeouts, DF sync,
 * UI type and the accepted challenge render types. CardinalSdkWrapper.initialise asks for a new
 * object before every init.
 */
package com.norladex.three_d_secure.internal.cardinal

import android.content.Context
import com.norladex.three_d_secure.Environment
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.cardinal.uicustomisation.UiCustomisationConverter
import com.solretix.cardinalmobilesdk.enums.CardinalEnvironment
import com.solretix.cardinalmobilesdk.enums.CardinalRenderType
import com.solretix.cardinalmobilesdk.enums.CardinalUiType
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters
import org.json.JSONArray

internal class CardinalConfigurator(
    private val sdkConfiguration: SdkConfiguration,
    private val uiCustomisationProvider: UiCustomisationConverter
) {
    companion object {
        fun create(context: Context, sdkConfiguration: SdkConfiguration) =
            CardinalConfigurator(
                sdkConfiguration = sdkConfiguration,
                uiCustomisationProvider = UiCustomisationConverter.create(context)
            )
    }

    /**
     * This when over Environment is an expression, so adding an Environment value without a branch
     * here stops compilation.
     */
    private fun resolveEnvironment() = when (sdkConfiguration.environmentType) {
        Environment.PRODUCTION -> CardinalEnvironment.PRODUCTION
        Environment.STAGING -> CardinalEnvironment.STAGING
    }

    /**
     * Nothing is cached; each call allocates and fills a fresh object, reading sdkConfiguration as
     * it is at that moment.
     */
    fun createCardinalConfig(): CardinalConfigurationParameters {
        val cardinalConfigParams = CardinalConfigurationParameters()

        cardinalConfigParams.setEnvironment(resolveEnvironment())
        // Both timeouts are fixed literals, not read from SdkConfiguration, so changing them
        // affects every environment.
        cardinalConfigParams.setRequestTimeout(8000)
        cardinalConfigParams.setChallengeTimeout(5)
        cardinalConfigParams.setEnableDFSync(true)
        cardinalConfigParams.setEnableLogging(sdkConfiguration.isLoggingEnabled)
        cardinalConfigParams.setUiType(CardinalUiType.BOTH)
        // Every listed value is sent together as one JSON array; removing an entry drops it from
        // what is passed to setRenderType.
        val enabledDFReferenceId = JSONArray()
        enabledDFReferenceId.put(CardinalRenderType.OTP)
        enabledDFReferenceId.put(CardinalRenderType.SINGLE_SELECT)
        enabledDFReferenceId.put(CardinalRenderType.MULTI_SELECT)
        enabledDFReferenceId.put(CardinalRenderType.OOB)
        enabledDFReferenceId.put(CardinalRenderType.HTML)
        cardinalConfigParams.setRenderType(enabledDFReferenceId)
        // The UI customisation is converted again on every call by UiCustomisationConverter.
        cardinalConfigParams.setUICustomization(uiCustomisationProvider.map(sdkConfiguration.uiCustomisation))

        return cardinalConfigParams
    }
}
