package com.raldatra.android.feature.soft_prompt.criteria

import com.raldatra.android.analytics.leanplum.LeanplumVariables

/**
 * Satisfied exactly when the Leanplum variable activeSoftPushDialogEnabled currently reads true.
 */
internal class DialogEnabledCriteria : SoftPromptCriteria {

    override fun isSatisfied(): Boolean = LeanplumVariables.activeSoftPushDialogEnabled.value()

}
