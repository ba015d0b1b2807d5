/*
 * Implements MigrationInteractor from the account held by the context. The context must be an
 * AccountChangeListener with a non-null account, or getAccount throws. Tokens are fetched
 * synchronously: the auth token is read and sent on the io scheduler while the calling thread
 * blocks, and any error becomes null.
 */
package com.raldatra.android.provider.migration

import android.content.Context
import com.raldatra.android.accounts.Account2
import com.raldatra.android.app.AccountChangeListener
import com.raldatra.android.http.SsoClient
import com.raldatra.android.http.model.request.UserMigrationRequest
import com.raldatra.android.util.scheduler.SchedulerProvider
import rx.Single

class SsoMigrationTokenProvider(
    private val ssoClientFactory: SsoClientFactory,
    private val scheduler: SchedulerProvider
) : MigrationInteractor {

    /**
     * Created on the first fetch with that moment's user id, then reused even if the account
     * changes.
     */
    private var ssoClient: SsoClient? = null

    override fun getUserEmail(context: Context): String? {
        return getAccount(context).user?.email
    }

    override fun canMigrate(context: Context): Boolean {
        val user = getAccount(context).user

        // True only when a user is present and has no organization.
        return user != null && !user.hasOrganization()
    }

    override fun fetchMigrationToken(context: Context): String? {

        if (ssoClient == null) {
            val userId = getAccount(context).getUserId()
            ssoClient = ssoClientFactory.createSsoClient(context, userId)
        }

        return Single
            .fromCallable { getAccount(context).authToken }
            .map { UserMigrationRequest(authToken = it) }
            .flatMap { request -> ssoClient!!.requestMigrationToken(request) }
            .onErrorReturn { null }
            .subscribeOn(scheduler.io())
            .toBlocking()

            // Blocks until the token is received or the request fails
            .value()
    }

    fun getAccount(context: Context): Account2 = (context as AccountChangeListener).account!!

}
