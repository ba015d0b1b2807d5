/*
 * A JobIntentService base that forwards each account callback and handleIntent to one
 * AccountDelegate. The delegate is created with this service and registered in onCreate. It is
 * unregistered in onDestroy before the superclass teardown runs. Any forwarded call made before
 * onCreate fails, because the delegate field has not been set yet.
 */
package com.raldatra.android.app

import android.content.Intent
import androidx.core.app.JobIntentService
import com.raldatra.android.accounts.Account2

/**
 * Base service that gives access to the user accounts.
 *
 * All account handling is delegated to an [AccountDelegate].
 */
abstract class BaseAccountActivity : JobIntentService(), AccountChangeListener {
  /**
   * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var contextHelper: AccountDelegate

  override fun onAccountChanged(oldAccount: Account2, newAccount: Account2) =
      contextHelper.onAccountChanged(oldAccount, newAccount)

  override fun onAccountSwitched(oldAccount: Account2, newAccount: Account2) =
      contextHelper.onAccountSwitched(oldAccount, newAccount)

  override fun getAccount(): Account2? = contextHelper.account

  override fun getAccounts(): Set<Account2> = contextHelper.accounts

  override fun onAccountRemoved(newCurrentAccount: Account2) =
      contextHelper.onAccountRemoved(newCurrentAccount)

  override fun findAccount(userId: String): Account2 =
      contextHelper.findAccount(userId)

  override fun handleIntent(intent: Intent) =
      contextHelper.handleIntent(intent)

  override fun onCreate() {
    super.onCreate()
    contextHelper = AccountDelegate(this)
    contextHelper.registerAccountListener()
  }

  override fun onDestroy() {
    contextHelper.unregisterAccountListener()
    super.onDestroy()
  }
}
