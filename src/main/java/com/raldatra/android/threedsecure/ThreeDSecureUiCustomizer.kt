/*
 * Produces the challenge screen styling handed to the 3-D Secure client. The v2 part holds a
 * toolbar, three button styles, a text box and a label; the v1 part holds a title and two colours.
 * Every value comes from app resources through string, colour and dimension resolvers, which
 * create() binds to a Context. The internal constructor lets other resolvers be supplied within
 * the same module.
 */
package com.raldatra.android.threedsecure

import android.content.Context
import com.raldatra.android.R
import com.raldatra.android.util.color_resource.ColorResolver
import com.raldatra.android.util.color_resource.ContextColorResolver
import com.raldatra.android.util.dimen_resource.ContextDimenResolver
import com.raldatra.android.util.dimen_resource.DimenResolver
import com.raldatra.android.util.string_resource.AndroidStringResolver
import com.raldatra.android.util.string_resource.StringResolver
import com.norladex.three_d_secure.uicustomisation.UiCustomisation
import com.norladex.three_d_secure.uicustomisation.v1challenge.V1ChallengeUiCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.ButtonCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.LabelCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.TextBoxCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.ToolbarCustomisation
import com.norladex.three_d_secure.uicustomisation.v2challenge.V2ChallengeUiCustomisation

class ThreeDSecureUiCustomizer internal constructor(
    private val strings: StringResolver,
    private val colors: ColorResolver,
    private val dimens: DimenResolver) {

  /**
   * Resolves every resource again and returns a new UiCustomisation on each call.
   * ThreeDSecureLauncher.Builder.build calls it once per client build.
   */
  fun buildCustomisation(): UiCustomisation {
    // The arguments are positional: the three ButtonCustomisation instances are the primary,
    // secondary and toolbar styles, in the order their comments mark. Only the primary style sets
    // a background colour (mint), and all three share one corner radius dimension.
    val v2Customisation = V2ChallengeUiCustomisation(
        ToolbarCustomisation(
            textColor = colors.getColor(R.color.ct_text_primary),
            title = strings.getString(R.string.payment_security)
        ),
        ButtonCustomisation(
            // primary button style
            textSize = dimens.getDimen(R.dimen.three_d_secure_v2_primary_button_text_size),
            textColor = colors.getColor(R.color.ct_white),
            backgroundColor = colors.getColor(R.color.ct_mint),
            cornerRadius = dimens.getDimen(R.dimen.three_d_secure_button_corner_radius)
        ),
        ButtonCustomisation(
            // secondary button style
            textSize = dimens.getDimen(R.dimen.three_d_secure_v2_secondary_button_text_size),
            textColor = colors.getColor(R.color.ct_navy),
            cornerRadius = dimens.getDimen(R.dimen.three_d_secure_button_corner_radius)
        ),
        ButtonCustomisation(
            // button style for a button in the toolbar
            textSize = dimens.getDimen(R.dimen.three_d_secure_toolbar_button_text_size),
            textColor = colors.getColor(R.color.ct_white),
            cornerRadius = dimens.getDimen(R.dimen.three_d_secure_button_corner_radius)
        ),
        TextBoxCustomisation(
            textColor = colors.getColor(R.color.ct_text_primary),
            borderColor = colors.getColor(R.color.ct_mint),
            borderWidth = dimens.getDimen(R.dimen.three_d_secure_border_width)
        ),
        LabelCustomisation(
            textColor = colors.getColor(R.color.ct_text_primary),
            headingTextColor = colors.getColor(R.color.ct_text_primary)
        )
    )
    // The v1 challenge reuses the payment security title from the v2 toolbar, followed by white
    // and navy colours whose roles follow the SDK's parameter order.
    val v1Customisation = V1ChallengeUiCustomisation(
        strings.getString(R.string.payment_security),
        colors.getColor(R.color.ct_white),
        colors.getColor(R.color.ct_navy)
    )

    return UiCustomisation(v2Customisation, v1Customisation)
  }

  companion object {

    /**
     * Binds all three resolvers to the given Context; the launcher passes its Builder's Context
     * here rather than the application context.
     */
    fun create(context: Context): ThreeDSecureUiCustomizer =
        ThreeDSecureUiCustomizer(
            AndroidStringResolver(context),
            ContextColorResolver(context),
            ContextDimenResolver(context)
        )
  }
}
