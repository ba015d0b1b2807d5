/*
 * Gson-deserialized session payload holding an id, the session's links and an sdk object.
 */
package com.norladex.three_d_secure.internal.cardinal

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal data class CardinalSessionDTO(
    @SerializedName("id") val id: String,
    @SerializedName("links") val links: List<SessionLink>,
    @SerializedName("sdk") val sdk: CardinalSdkDto
)
