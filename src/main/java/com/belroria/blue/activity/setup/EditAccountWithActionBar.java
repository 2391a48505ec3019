/*
 * Hosts an EditAccountFragment in the edit-account layout's container and controls the action bar
 * above it. Callers either start it for result with request code 9, build the intent themselves,
 * or launch it without a result. Each path puts the account uuid under "account" and the
 * disable_remove flag. Back presses, up presses, activity results and legacy dialog callbacks all
 * go to the fragment.
 */
package com.belroria.blue.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.fragment.EditAccountFragment;

import unnamed.Account;
import unnamed.AppHelper;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Show the {@link EditAccountFragment}. This activity controls the action bar above the fragment.
 */
public class EditAccountWithActionBar extends BlueActivity
{
  /**
   * Null only if the lookup after recreation finds nothing; back then finishes the screen.
   */
  public EditAccountFragment accountFragment;

  /**
   * Opens with request code 9. account must be non-null because its uuid is read here.
   * disable_remove is passed to the screen as given.
   */
  public static void startEditAccountForResult(Activity activityContext, Account account, boolean disableRemove)
  {
    Intent i = new Intent(activityContext, EditAccountWithActionBar.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.putExtra("account", account.getUuid());
    i.putExtra("disable_remove", disableRemove);
    activityContext.startActivityForResult(i, 9);
    activityContext.overridePendingTransition(0, 0);
  }

  /**
   * Same extras as startEditAccountForResult, for callers that start the activity themselves;
   * account must be non-null.
   */
  public static Intent createEditAccountIntent(Context context, Account account,
      boolean disableRemove)
  {
    Intent i = new Intent(context, EditAccountWithActionBar.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.putExtra("account", account.getUuid());
    i.putExtra("disable_remove", disableRemove);
    return i;
  }

  /**
   * Plain startActivity, so the caller gets no result back.
   */
  public static void launchEditAccount(Context context,
      Account account, boolean disableRemove)
  {
    context.startActivity(createEditAccountIntent(context, account, disableRemove));
  }

  public static void startEditAccount(Activity activityContext, Account account)
  {
    // Removal stays enabled on this path.
    startEditAccountForResult(activityContext, account, false);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (accountFragment != null)
    {
      accountFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onBackPressed()
  {
    boolean shouldFinishActivity;
    if (accountFragment != null)
    {
      // handleBackPressed returns true when the fragment has consumed the press; only otherwise
      // does the activity finish.
      shouldFinishActivity = !accountFragment.handleBackPressed();
    }
    else
    {
      shouldFinishActivity = true;
    }

    if (shouldFinishActivity)
    {
      super.onBackPressed();
      // Suppresses the closing transition, to match the animation-free opening.
      overridePendingTransition(0, 0);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    // The title is set on the window before super.onCreate and again on the action bar once the
    // layout exists.
    setTitle(Localizer.getInstance().getString("account_edit_title", R.string.account_edit_title));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_edit_account);
    AppHelper.setActionBarTitle(this, Localizer.getInstance().getString("account_edit_title", R.string.account_edit_title));

    // Failures while setting up the action bar are ignored so the screen still opens.
    try
    {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    catch (Exception ex)
    {
    }
    // On recreation the fragment manager restores the fragment, so it is looked up instead of
    // added again.
    if (savedInstanceState == null)
    {
      accountFragment = new EditAccountFragment();
      try
      {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_swipe_reorder_container, accountFragment);
        fragmentTransaction.commit();
      }
      catch (Exception ex)
      {
        Logger.error(ex);
      }
    }
    else
    {
      accountFragment = (EditAccountFragment) getSupportFragmentManager().findFragmentById(R.id.activity_swipe_reorder_container);
    }
  }

  /**
   * Managed dialogs are built by the fragment; with no fragment no dialog is created.
   */
  @Override @Deprecated
  public Dialog onCreateDialog(int id, Bundle args)
  {
    if (accountFragment != null)
    {
      return accountFragment.createDialog(id, args);
    }
    return null;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        // Up goes through onBackPressed so the fragment can consume it first.
        onBackPressed();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override @Deprecated
  public void onPrepareDialog(int id, Dialog dialog, Bundle args)
  {
    // The fragment fills in the dialog before the base preparation runs.
    if (accountFragment != null)
    {
      accountFragment.prepareDialog(id, dialog, args);
    }
    super.onPrepareDialog(id, dialog, args);
  }

}
