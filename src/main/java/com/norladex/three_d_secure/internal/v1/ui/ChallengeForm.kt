/*
 * Turns a challenge response into a self-submitting HTML page that POSTs PaReq, TermUrl and MD to
 * the ACS URL, and tells the presenter when a finished page is the TermUrl.
 */
package com.norladex.three_d_secure.internal.v1.ui

import com.norladex.three_d_secure.internal.v1.ChallengeResponse

internal class ChallengeForm(private val challengeResponse: ChallengeResponse) {

    /**
     * Exact string equality, so a URL with a trailing slash or an extra query gives false.
     */
    fun isReturnUrl(url: String): Boolean {
        return url == challengeResponse.termUrl
    }

    // language=HTML
    val html = """
            <html>
                <body>
                    <form name='payerAuthForm' action='${challengeResponse.acsUrl}' method='POST'>
                        <input type='hidden' name='PaReq' value='${challengeResponse.paReq}'>
                        <input type='hidden' name='TermUrl' value='${challengeResponse.termUrl}'>
                        <input type='hidden' name='MD' value='${challengeResponse.md}'>
                    </form>
                </body>
                <script>
                    document.payerAuthForm.submit();
                </script>
            </html>
        """
}
