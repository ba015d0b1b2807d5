/*
 * Runs sign-up, sign-in, password reset and a sign-up/sign-in switch screen as tagged fragments in
 * one content container, then returns the signed-in account to the caller. Static factories encode
 * launch options as intent extras, and onCreate reads them to pick the first screen, load the
 * newest PNRs with no user id and re-wire listeners on restored fragments. Fragment listeners
 * funnel into completeSignInWithPromo, which enqueues FCM registration, imports those orders and
 * finishes with an account result. Action-bar state is recomputed through a posted runnable after
 * fragment changes. finish answers any pending account-authenticator response.
 */
package com.raldatra.android;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.FcmRegistrationService;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.feature.order_visitor.OrderVisitorFactory;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.model.TextTriplet;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.promo.PromoCodeConfirmationActivity;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.DeepLinkFilters;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.StringListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;

public class AuthenticatorActivity extends BaseActivity {
   private static final Pattern PASSWORD_PATTERN = Pattern.compile("/password/(.*)");
   /**
    * Read from the intent only on the switch-screen path of onCreate; finish answers it once and
    * then clears it.
    */
   private AccountAuthenticatorResponse accountAuthenticatorResponse;
   /**
    * Null until updateActionBar first runs, so the first visible fragment always applies its
    * up-button state; after that it suppresses repeated calls for the same state.
    */
   private Boolean backButtonShown;
   private ForgottenPasswordFragment forgottenPasswordFragment;
   private TextTriplet lastUser;
   /**
    * Null until loadLastUser runs; the fragment builders count null as zero PNRs, and
    * completeSignInWithPromo imports these ids when the list is non-empty.
    */
   private List<String> pnrIds;
   private String promoCode;
   /**
    * Extras of the result intent from finishWithResult; finish treats null as a cancel.
    */
   private Bundle resultBundle;
   private NewPasswordFragment newPasswordFragment;
   private Intent signInSuccessIntent;
   private SignInFragment signInFragment;
   private Subscription subscription;
   private SignUpFragment signUpFragment;
   private SignUpSwitchFragment signUpInSwitchFragment;
   /**
    * On every back-stack change the bar is recomputed and the keyboard hidden, except when the
    * forgotten-password screen is now on top.
    */
   private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
         AuthenticatorActivity.this.scheduleActionBarUpdate();
         if (!"fragment:forgottenPassword".equals(this.topBackStackName())) {
            Activity activity = AuthenticatorActivity.this;
            KeyboardUtils.hideKeyboard(activity, activity.getWindow().getDecorView());
         }

      }

      // commitFragment names each back-stack entry after its fragment tag, so this is the tag of
      // the newest entry, or null when the stack is empty.
      public String topBackStackName() {
         FragmentManager fragmentManager = AuthenticatorActivity.this.getSupportFragmentManager();
         int count = fragmentManager.getBackStackEntryCount();
         String name;
         if (count <= 0) {
            name = null;
         } else {
            name = fragmentManager.getBackStackEntryAt(count - 1).getName();
         }

         return name;
      }
   };
   private final ForgottenPasswordFragment.OnPasswordResetListener forgottenPasswordListener = new ForgottenPasswordFragment.OnPasswordResetListener() {
      @Override
      public void onPasswordResetSent() {
      }
   };
   private final NewPasswordFragment.Listener newPasswordListener = new NewPasswordFragment.Listener() {
      @Override
      public void onFinished() {
         AuthenticatorActivity.this.completeSignIn();
      }
   };
   private final SignInFragment.SignInListener signInListener = new SignInFragment.SignInListener() {
      @Override
      public void onSignedIn() {
         AuthenticatorActivity.this.completeSignIn();
      }

      // The sign-in fragment's connecting state decides whether up is shown, so the bar must be
      // recomputed.
      @Override
      public void onViewStateChanged() {
         AuthenticatorActivity.this.scheduleActionBarUpdate();
      }

      @Override
      public void onPasswordLost() {
         AuthenticatorActivity.this.showForgottenPassword();
      }
   };
   private final SignUpFragment.SignUpListener signUpListener = new SignUpFragment.SignUpListener() {
      @Override
      public void onSignedUp(PromoCode promoCode) {
         AuthenticatorActivity.this.completeSignInWithPromo(promoCode);
      }

      @Override
      public void onLoadingStateChanged() {
         AuthenticatorActivity.this.scheduleActionBarUpdate();
      }
   };
   private final SignUpSwitchFragment.Listener switchListener = new SignUpSwitchFragment.Listener() {
      @Override
      public void onSignUp() {
         AuthenticatorActivity.this.showSignUp();
      }

      @Override
      public void onVisitor() {
         // Enters the home screen without signing in, building the home activity's parent back
         // stack first.
         TaskStackBuilder.create(AuthenticatorActivity.this).addNextIntentWithParentStack(HomeActivity.createIntent(AuthenticatorActivity.this)).startActivities();
      }

      @Override
      public void onSyncSucceeded() {
         AuthenticatorActivity.this.completeSignIn();
      }

      @Override
      public void onSignIn() {
         AuthenticatorActivity.this.showSignIn((String)null);
      }
   };
   /**
    * One shared instance, so scheduleActionBarUpdate can remove a pending post of it before
    * posting again.
    */
   private final Runnable updateActionBarRunnable = new Runnable() {
      @Override
      public void run() {
         AuthenticatorActivity.this.updateActionBar();
      }
   };

   /**
    * Keeps the extras for finish to pass to the authenticator response and sets RESULT_OK (-1). It
    * then starts one next screen: the promo confirmation when a code is given, otherwise home with
    * its parent stack when no success intent was supplied. Otherwise it starts the success intent
    * with its flags replaced by CLEAR_TOP, which closes the activities above an existing instance
    * of that target.
    */
   private void finishWithResult(Intent result, PromoCode promoCode) {
      this.resultBundle = result.getExtras();
      this.setResult(-1, result);
      if (promoCode != null) {
         this.startActivity(PromoCodeConfirmationActivity.createIntent(this, promoCode));
      } else if (this.signInSuccessIntent == null) {
         TaskStackBuilder.create(this).addNextIntentWithParentStack(HomeActivity.createIntent(this)).startActivities();
      } else {
         this.startActivity(this.signInSuccessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }

      this.finish();
   }

   /**
    * authAccount, accountType and authtoken are AccountManager's standard result keys, read by the
    * caller or by finish through resultBundle.
    */
   private void finishWithAccount(PromoCode promoCode) {
      Account2 account = this.getAccount();
      AccountInfo info = account.getInfo();
      this.finishWithResult((new Intent()).putExtra("authAccount", info.getAccountName()).putExtra("accountType", info.getAccountType()).putExtra("authtoken", account.getAuthToken()), promoCode);
   }

   /**
    * errorCode and errorMessage are AccountManager's error keys, and 6 is its
    * unsupported-operation code. The path still runs through finishWithResult, so the home stack
    * is started and finish reports this bundle.
    */
   private void finishWithError(String message) {
      this.finishWithResult((new Intent()).putExtra("errorCode", 6).putExtra("errorMessage", message), (PromoCode)null);
   }

   /**
    * Returns whatever follows "/password/" in the deep-link path, but only when the intent matches
    * the password deep-link filter. Because find is used and (.*) is greedy,
    * "/x/password/tok/more" gives "tok/more". A missing URI, an empty path or no match gives null.
    */
   private String getResetTokenFromIntent() {
      Intent intent = this.getIntent();
      if (DeepLinkFilters.passwordFilter.match(this.getContentResolver(), intent, false, (String)null) > 0) {
         Uri data = intent.getData();
         if (data != null) {
            String path = data.getPath();
            if (!TextUtils.isEmpty(path)) {
               Matcher matcher = PASSWORD_PATTERN.matcher(path);
               if (matcher.find()) {
                  return matcher.group(1);
               }
            }
         }
      }

      return null;
   }

   /**
    * Reads PNRs with no user id, newest sort date first. The first row supplies the last user's
    * email, first name and last name. pnrIds is built from the pnr_order_id column. When
    * moveToFirst reports no row, there is no last user and the id list is empty.
    */
   private void loadLastUser() {
      Cursor cursor = this.getContentResolver().query(ProviderContract.Pnrs.pnrsUri, AuthenticatorActivity.PnrColumns.columns, "pnr_user_id IS NULL", (String[])null, "pnr_sort_date DESC");

      try {
         if (CursorUtils2.moveToFirst(cursor)) {
            this.lastUser = new TextTriplet(cursor.getString(1), cursor.getString(2), cursor.getString(3));
            this.pnrIds = CursorQuery.from(cursor).getStrings(0);
         } else {
            this.lastUser = null;
            this.pnrIds = Collections.emptyList();
         }
      } finally {
         CursorUtils2.close(cursor);
      }

   }

   /**
    * Carries no launch flags and no first-account flag, so onCreate takes the switch-screen path
    * and, with a non-empty name, opens sign-in pre-filled with that name. A later success starts
    * successIntent.
    */
   public static Intent createSignInIntent(Context context, String accountName, Intent successIntent) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, accountName, successIntent, false, AuthenticatorActivity.Mode.CONNECT, false, false, (String)null);
   }

   public static Intent createConnectIntent(Context context) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, (String)null, (Intent)null, false, AuthenticatorActivity.Mode.CONNECT, false, false, (String)null);
   }

   /**
    * The Boolean first-account flag is written only when non-null, and onCreate reads it as true
    * when absent. MODE is stored by enum name for Mode.valueOf. The remaining booleans and the
    * promo code are always written, the promo code possibly as null.
    */
   private static Intent createIntent(Context context, Boolean isCreatingFirstAccount, AccountAuthenticatorResponse response, String accountName, Intent successIntent, boolean fromSignOut, AuthenticatorActivity.Mode mode, boolean launchSignUp, boolean launchSignIn, String promoCode) {
      Intent intent = new Intent(context, AuthenticatorActivity.class);
      if (isCreatingFirstAccount != null) {
         intent.putExtra("com.raldatra.android.extra.IS_CREATING_FIRST_ACCOUNT", isCreatingFirstAccount);
      }

      if (accountName != null) {
         intent.putExtra("com.raldatra.android.extra.ACCOUNT_NAME", accountName);
      }

      if (response != null) {
         intent.putExtra("accountAuthenticatorResponse", response);
      }

      if (successIntent != null) {
         intent.putExtra("com.raldatra.android.extra.SIGN_IN_SUCCESS_INTENT", successIntent);
      }

      intent.putExtra("com.raldatra.android.extra.MODE", mode.toString());
      intent.putExtra("com.raldatra.android.extra.FROM_SIGN_OUT", fromSignOut);
      intent.putExtra("com.raldatra.android.extra.LAUNCH_SIGN_UP", launchSignUp);
      intent.putExtra("com.raldatra.android.extra.LAUNCH_SIGN_IN", launchSignIn);
      intent.putExtra("com.raldatra.android.extra.PROMO_CODE", promoCode);
      return intent;
   }

   /**
    * Passing false here with an empty account name makes onCreate refuse with the
    * no-multiple-accounts message and error code 6.
    */
   public static Intent createAccountIntent(Context context, boolean isCreatingFirstAccount, AccountAuthenticatorResponse response, String accountName) {
      return createIntent(context, isCreatingFirstAccount, response, accountName, (Intent)null, false, AuthenticatorActivity.Mode.CONNECT, false, false, (String)null);
   }

   /**
    * FROM_SIGN_OUT and DEFAULT mode reach only the switch fragment, because no launch flag is set.
    */
   public static Intent createSignOutIntent(Context context) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, (String)null, (Intent)null, true, AuthenticatorActivity.Mode.DEFAULT, false, false, (String)null);
   }

   public static Intent createSignInLaunchIntent(Context context) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, (String)null, (Intent)null, false, AuthenticatorActivity.Mode.DEFAULT, false, true, (String)null);
   }

   public static Intent createSignUpLaunchIntent(Context context) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, (String)null, (Intent)null, false, AuthenticatorActivity.Mode.DEFAULT, true, false, (String)null);
   }

   /**
    * Opens sign-up as the root screen, and its fragment is built with this code;
    * hasPendingPromoCode reports true while the code is non-null.
    */
   public static Intent createPromoIntent(Context context, String promoCode) {
      return createIntent(context, (Boolean)null, (AccountAuthenticatorResponse)null, (String)null, (Intent)null, false, AuthenticatorActivity.Mode.DEFAULT, true, false, promoCode);
   }

   private void completeSignIn() {
      this.completeSignInWithPromo((PromoCode)null);
   }

   /**
    * Common end of every success path. getAccount must return a signed-in account here, since its
    * info, token and preferences are read without null checks. FCM registration for the user id is
    * enqueued only when Play Services are available, passing level 2. The session store is then
    * cleared before the result is built.
    */
   private void completeSignInWithPromo(PromoCode promoCode) {
      Account2 account = this.getAccount();
      if (PlayServicesUtils.isAvailable(this)) {
         FcmRegistrationService.enqueueRegistration(this, FcmRegistrationService.createRegistrationIntentForLevel(this, account.getUserId(), 2));
      }

      SessionStore.getInstance().clear();
      // Any anonymous PNRs make the Tickets tab selected; a restricted (pro) account skips the
      // order visit and still finishes.
      if (!StringListUtils.isEmpty(this.pnrIds)) {
         account.getPreferences().edit().putString("prefs:homeSelectedTabTag", "Tickets").commit();
         if (!account.isPro()) {
            // Kept so onDestroy can unsubscribe it. finishWithAccount runs right after, without
            // waiting for the import to complete.
            this.subscription = OrderVisitorFactory.Companion.create(this).importOrders(this.pnrIds);
         }
      }

      this.finishWithAccount(promoCode);
   }

   /**
    * Removing before posting collapses several requests made before the next main-thread pass into
    * one updateActionBar run.
    */
   private void scheduleActionBarUpdate() {
      View decorView = this.getWindow().getDecorView();
      decorView.removeCallbacks(this.updateActionBarRunnable);
      decorView.post(this.updateActionBarRunnable);
   }

   /**
    * Reuses one fragment instance and, when the sign-in screen exists, pre-fills it with whatever
    * getEmailOrNull returns there.
    */
   private void showForgottenPassword() {
      if (this.forgottenPasswordFragment == null) {
         this.forgottenPasswordFragment = ForgottenPasswordFragment.newInstance();
         this.forgottenPasswordFragment.setListener(this.forgottenPasswordListener);
      }

      SignInFragment signIn = this.signInFragment;
      if (signIn != null) {
         this.forgottenPasswordFragment.setEmail(signIn.getEmailOrNull());
      }

      this.showFragment("fragment:forgottenPassword", this.forgottenPasswordFragment);
   }

   private void showFragment(String tag, Fragment fragment) {
      this.commitFragment(tag, fragment, false);
   }

   /**
    * Root commits go ahead even when isFragmentTransactionAllowed is false; onCreate is their only
    * caller. A non-root request is dropped entirely when transactions aren't allowed, including
    * the bar update. A tag already in the manager is never replaced again. Non-root screens join
    * the back stack under their tag, which topBackStackName reads. 4097 is TRANSIT_FRAGMENT_OPEN.
    */
   private void commitFragment(String tag, Fragment fragment, boolean isRoot) {
      if (this.isFragmentTransactionAllowed() || isRoot) {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!isRoot) {
               transaction.addToBackStack(tag);
            }

            transaction.setTransition(4097).replace(R.id.content, fragment, tag).commit();
         }

         this.scheduleActionBarUpdate();
      }
   }

   private void showSignIn(String accountName) {
      this.showSignInFragment(accountName, false);
   }

   /**
    * The PNR count is fixed when the fragment is first built. On the LAUNCH_SIGN_IN path
    * loadLastUser hasn't run, so the count is 0. setEmail runs on every call, so the switch
    * screen's showSignIn(null) passes null to it.
    */
   private void showSignInFragment(String accountName, boolean isRoot) {
      if (this.signInFragment == null) {
         List<String> ids = this.pnrIds;
         int pnrCount;
         if (ids != null) {
            pnrCount = ids.size();
         } else {
            pnrCount = 0;
         }

         this.signInFragment = SignInFragment.newInstance(pnrCount);
         this.signInFragment.setListener(this.signInListener);
      }

      this.signInFragment.setEmail(accountName);
      this.commitFragment("fragment:signIn", this.signInFragment, isRoot);
   }

   private void showSignUp() {
      this.showSignUpFragment(false);
   }

   /**
    * pnrIds, lastUser and promoCode are read only at first build. On the LAUNCH_SIGN_UP path
    * loadLastUser hasn't run, so the fragment gets a count of 0, a null last user and only the
    * promo code.
    */
   private void showSignUpFragment(boolean isRoot) {
      if (this.signUpFragment == null) {
         List<String> ids = this.pnrIds;
         int pnrCount;
         if (ids != null) {
            pnrCount = ids.size();
         } else {
            pnrCount = 0;
         }

         this.signUpFragment = SignUpFragment.newInstance(pnrCount, this.lastUser, this.promoCode);
         this.signUpFragment.setListener(this.signUpListener);
      }

      this.commitFragment("fragment:signUp", this.signUpFragment, isRoot);
   }

   /**
    * Walks fragments from the end of the list toward the start without stopping at the first
    * match. Each visible fragment with a known tag applies its back-button, title and status-bar
    * settings in turn, and fragments with other tags are skipped.
    */
   private void updateActionBar() {
      List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
      if (fragments == null) {
         return;
      }

      for(int index = fragments.size() - 1; index >= 0; --index) {
         Fragment fragment = fragments.get(index);
         if (fragment != null && fragment.isVisible()) {
            String tag = fragment.getTag();
            boolean showBack = false;
            int titleRes;
            if ("fragment:forgottenPassword".equals(tag)) {
               titleRes = R.string.ui_authentication_signIn_forgottenPassword;
            } else if ("fragment:newPassword".equals(tag)) {
               titleRes = R.string.ui_authentication_newPassword;
            } else if ("fragment:signUpInSwitch".equals(tag)) {
               // -1 marks a screen without a title: the toolbar slides away and the status bar
               // turns white.
               titleRes = -1;
            } else if ("fragment:signIn".equals(tag)) {
               // Up is offered only while the fragment reports it isn't connecting.
               showBack = !((SignInFragment)fragment).isConnecting();
               titleRes = R.string.ui_authentication_signIn_signIn;
            } else {
               if (!"fragment:signUp".equals(tag)) {
                  continue;
               }

               showBack = !((SignUpFragment)fragment).isConnecting();
               titleRes = R.string.ui_authentication_signUp_signUp;
            }

            Boolean shown = this.backButtonShown;
            // Display options change only when the computed state differs from the last one
            // applied, so onBackButtonShown or onBackButtonHidden fires once per change.
            if (shown == null || shown != showBack) {
               this.backButtonShown = showBack;
               if (showBack) {
                  this.setActionBarDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                  this.onBackButtonShown();
               } else {
                  this.setActionBarDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
                  this.onBackButtonHidden();
               }
            }

            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
               View toolbar = this.getToolbarView();
               // Real resource ids are positive, so only the -1 from the switch screen takes the
               // hide branch.
               if (titleRes > 0) {
                  if (!actionBar.isShowing()) {
                     actionBar.show();
                     // Starting one toolbar height above and animating to 0 slides it in over 133
                     // ms; setListener(null) drops any animator listener left from an earlier
                     // animation on this view.
                     toolbar.setTranslationY((float)(-toolbar.getHeight()));
                     toolbar.animate().translationY(0.0F).setDuration(133L).setListener(null).start();
                  }

                  this.getStatusBarHelper().setColor(ThemeColors.getPrimaryColor(this), true);
                  // 11 is DISPLAY_SHOW_TITLE | DISPLAY_SHOW_HOME | DISPLAY_USE_LOGO. The mask
                  // leaves out DISPLAY_HOME_AS_UP, so the up state set above stays as it is.
                  actionBar.setDisplayOptions(11, 11);
                  actionBar.setTitle(titleRes);
               } else {
                  if (actionBar.isShowing()) {
                     // The toolbar first slides up by its height, and hide runs only when that
                     // animation ends.
                     toolbar.animate().translationY((float)(-toolbar.getHeight())).setDuration(133L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                           actionBar.hide();
                        }
                     }).start();
                  }

                  this.getStatusBarHelper().setColor(ContextCompat.getColor(this, R.color.ct_white), true);
                  actionBar.setDisplayOptions(0, 11);
               }
            }
         }
      }

   }

   @Override
   protected int getNavigationMode() {
      return 2;
   }

   @Override
   protected boolean hasPendingPromoCode() {
      return this.promoCode != null;
   }

   @Override
   public boolean onUpNavigation() {
      this.setResult(131203);
      return super.onUpNavigation();
   }

   /**
    * Answers a waiting authenticator response exactly once: with the bundle from finishWithResult,
    * or with error 4, AccountManager's canceled code, when no result was stored. Clearing the
    * field stops a second finish call from answering again.
    */
   @Override
   public void finish() {
      AccountAuthenticatorResponse response = this.accountAuthenticatorResponse;
      if (response != null) {
         Bundle result = this.resultBundle;
         if (result != null) {
            response.onResult(result);
         } else {
            response.onError(4, "canceled");
         }

         this.accountAuthenticatorResponse = null;
      }

      super.finish();
   }

   /**
    * Routes results by request code. 4369 and 8738 go to the switch fragment, 13107 goes to each
    * present new-password, sign-in and sign-up fragment, and 51966 goes only to a sign-in or
    * sign-up fragment that is mid-connect. Other codes are not forwarded. The casts require
    * fragments under these tags to be BaseFragment2, and sign-in/sign-up ones to be
    * SocialConnectFragment.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      if (requestCode != 4369 && requestCode != 8738) {
         if (requestCode == 13107) {
            for (String tag : Arrays.asList("fragment:newPassword", "fragment:signIn", "fragment:signUp")) {
               BaseFragment2 fragment = (BaseFragment2)fragmentManager.findFragmentByTag(tag);
               if (fragment != null) {
                  fragment.onActivityResult(requestCode, resultCode, data);
               }
            }
         } else {
            for (String tag : Arrays.asList("fragment:signIn", "fragment:signUp")) {
               if (requestCode == 51966) {
                  SocialConnectFragment fragment = (SocialConnectFragment)fragmentManager.findFragmentByTag(tag);
                  if (fragment != null && fragment.isConnecting()) {
                     fragment.onActivityResult(requestCode, resultCode, data);
                  }
               }
            }
         }
      } else {
         SignUpSwitchFragment switchFragment = (SignUpSwitchFragment)fragmentManager.findFragmentByTag("fragment:signUpInSwitch");
         if (switchFragment != null) {
            switchFragment.onActivityResult(requestCode, resultCode, data);
         }
      }

   }

   /**
    * Picks the first screen in priority order: the sign-up launch flag, then the sign-in launch
    * flag, then a password-reset deep link, and finally the switch screen. Only that last path
    * reads the authenticator response, success intent and last user, and re-wires listeners on
    * restored fragments.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_authenticator);
      this.getSupportActionBar();
      Intent intent = this.getIntent();
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      fragmentManager.addOnBackStackChangedListener(this.backStackListener);
      this.configureWindow(-2, 1);
      this.promoCode = intent.getStringExtra("com.raldatra.android.extra.PROMO_CODE");
      if (intent.getBooleanExtra("com.raldatra.android.extra.LAUNCH_SIGN_UP", false)) {
         this.showSignUpFragment(true);
      } else if (intent.getBooleanExtra("com.raldatra.android.extra.LAUNCH_SIGN_IN", false)) {
         this.showSignInFragment((String)null, true);
      } else {
         String resetToken = this.getResetTokenFromIntent();
         if (!TextUtils.isEmpty(resetToken)) {
            // After recreation the restored fragment is reused and only its listener is set again.
            this.newPasswordFragment = (NewPasswordFragment)fragmentManager.findFragmentByTag("fragment:newPassword");
            if (this.newPasswordFragment == null) {
               this.newPasswordFragment = NewPasswordFragment.newInstance(resetToken);
               fragmentManager.beginTransaction().add(R.id.content, this.newPasswordFragment, "fragment:newPassword").commit();
            }

            this.newPasswordFragment.setListener(this.newPasswordListener);
         } else {
            // onRequestContinued tells the AccountManager caller that the request is still in
            // progress while the user works through these screens.
            this.accountAuthenticatorResponse = (AccountAuthenticatorResponse)intent.getParcelableExtra("accountAuthenticatorResponse");
            AccountAuthenticatorResponse response = this.accountAuthenticatorResponse;
            if (response != null) {
               response.onRequestContinued();
            }

            String accountName = intent.getStringExtra("com.raldatra.android.extra.ACCOUNT_NAME");
            // The first-account flag defaults to true, so only an explicit false with an empty
            // name refuses. For example, createAccountIntent(context, false, response, null) ends
            // here with error code 6.
            if (!intent.getBooleanExtra("com.raldatra.android.extra.IS_CREATING_FIRST_ACCOUNT", true) && TextUtils.isEmpty(accountName)) {
               String message = this.getString(R.string.ui_authentication_noMultipleAccountsSupport);
               Toast.makeText(this, message, 1).show();
               this.finishWithError(message);
            } else {
               this.signInSuccessIntent = (Intent)intent.getParcelableExtra("com.raldatra.android.extra.SIGN_IN_SUCCESS_INTENT");
               // Must run before any sign-in or sign-up fragment is built here, so they get the
               // PNR count and last user.
               this.loadLastUser();
               this.signUpInSwitchFragment = (SignUpSwitchFragment)fragmentManager.findFragmentByTag("fragment:signUpInSwitch");
               if (this.signUpInSwitchFragment == null) {
                  // When present, the MODE extra must hold a Mode name; valueOf throws on an unknown
                  // value. Every createIntent path sets it, and a launch without it uses DEFAULT.
                  String modeName = intent.getStringExtra("com.raldatra.android.extra.MODE");
                  this.signUpInSwitchFragment = SignUpSwitchFragment.newInstance(intent.getBooleanExtra("com.raldatra.android.extra.FROM_SIGN_OUT", false), modeName != null ? AuthenticatorActivity.Mode.valueOf(modeName) : AuthenticatorActivity.Mode.DEFAULT);
                  fragmentManager.beginTransaction().add(R.id.content, this.signUpInSwitchFragment, "fragment:signUpInSwitch").commit();
               }

               this.signUpInSwitchFragment.setListener(this.switchListener);
               // Each fragment that the manager restored under its tag gets this activity's
               // listener; onDestroy clears them again.
               this.signInFragment = (SignInFragment)fragmentManager.findFragmentByTag("fragment:signIn");
               SignInFragment signIn = this.signInFragment;
               if (signIn != null) {
                  signIn.setEmail(accountName);
                  this.signInFragment.setListener(this.signInListener);
               }

               this.signUpFragment = (SignUpFragment)fragmentManager.findFragmentByTag("fragment:signUp");
               SignUpFragment signUp = this.signUpFragment;
               if (signUp != null) {
                  signUp.setListener(this.signUpListener);
               }

               this.forgottenPasswordFragment = (ForgottenPasswordFragment)fragmentManager.findFragmentByTag("fragment:forgottenPassword");
               ForgottenPasswordFragment forgottenPassword = this.forgottenPasswordFragment;
               if (forgottenPassword != null) {
                  forgottenPassword.setListener(this.forgottenPasswordListener);
               }

               // A non-empty name opens sign-in on the back stack above the switch screen, so up
               // returns to the switch.
               if (!TextUtils.isEmpty(accountName)) {
                  this.showSignIn(accountName);
               }

            }
         }
      }
   }

   /**
    * Clears the listener on every fragment this activity holds, since those callbacks reference
    * it, and unsubscribes an order import that is still running.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      SignUpSwitchFragment switchFragment = this.signUpInSwitchFragment;
      if (switchFragment != null) {
         switchFragment.setListener((SignUpSwitchFragment.Listener)null);
      }

      SignInFragment signIn = this.signInFragment;
      if (signIn != null) {
         signIn.setListener((SignInFragment.SignInListener)null);
      }

      SignUpFragment signUp = this.signUpFragment;
      if (signUp != null) {
         signUp.setListener((SignUpFragment.SignUpListener)null);
      }

      ForgottenPasswordFragment forgottenPassword = this.forgottenPasswordFragment;
      if (forgottenPassword != null) {
         forgottenPassword.setListener((ForgottenPasswordFragment.OnPasswordResetListener)null);
      }

      NewPasswordFragment newPassword = this.newPasswordFragment;
      if (newPassword != null) {
         newPassword.setListener((NewPasswordFragment.Listener)null);
      }

      Subscription currentSubscription = this.subscription;
      if (currentSubscription != null && !currentSubscription.isUnsubscribed()) {
         this.subscription.unsubscribe();
      }

   }

   /**
    * Home pops one back-stack level and finishes only from the root screen.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      } else {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         if (fragmentManager.getBackStackEntryCount() == 0) {
            this.finish();
         } else {
            fragmentManager.popBackStack();
         }

         return true;
      }
   }

   @Override
   protected void onResumeFragments() {
      super.onResumeFragments();
      this.scheduleActionBarUpdate();
   }

   /**
    * Each mode carries three tour pages, and its name travels in the MODE extra. subtitleRes is an
    * Integer so that a page can have none, as DEFAULT's third page does.
    */
   public enum Mode {
      DEFAULT(new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_default_title1, R.string.ui_tour_default_subtitle1, R.drawable.ic_tour_default_1), new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_default_title2, R.string.ui_tour_default_subtitle2, R.drawable.ic_tour_default_2), new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_default_title3, (Integer)null, R.drawable.ic_tour_default_3)),
      CONNECT(new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_connect_title1, R.string.ui_tour_connect_subtitle1, R.drawable.ic_tour_connect_1), new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_connect_title2, R.string.ui_tour_connect_subtitle2, R.drawable.ic_tour_connect_2), new AuthenticatorActivity.Mode.TourPage(R.string.ui_tour_connect_title3, R.string.ui_tour_connect_subtitle3, R.drawable.ic_tour_connect_3));

      public final List<AuthenticatorActivity.Mode.TourPage> pages;

      Mode(AuthenticatorActivity.Mode.TourPage... tourPages) {
         this.pages = ListUtils.unmodifiableListOf(tourPages);
      }

      public static final class TourPage {
         public final int imageRes;
         public final Integer subtitleRes;
         public final int titleRes;

         public TourPage(int titleRes, Integer subtitleRes, int imageRes) {
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.imageRes = imageRes;
         }
      }
   }

   /**
    * The order matters: loadLastUser reads index 0 as the order id and indexes 1 to 3 as the
    * email, first name and last name.
    */
   private interface PnrColumns {
      String[] columns = new String[]{"pnr_order_id", "order_email", "order_first_name", "order_last_name"};
   }
}
