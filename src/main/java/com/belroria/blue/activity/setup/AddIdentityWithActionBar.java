/*
 * Hosts an AddIdentityFragment in the edit-account layout's container and sends back presses, up
 * presses and activity results to it. startAddIdentity opens it for result with request code 10
 * and turns off the open and close animations. The fragment is created on a fresh start and looked
 * up again after recreation, so the field refers to the live instance.
 */
package com.belroria.blue.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.AddIdentityFragment;
import unnamed.AppHelper;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Show the {@link AddIdentityFragment}. This activity controls the action bar above the fragment.
 */
public class AddIdentityWithActionBar extends BlueActivity
{
  /**
   * Null only if the lookup after recreation finds nothing; back and up then use the default
   * behaviour.
   */
  public AddIdentityFragment identityFragment;

  public static void startAddIdentity(Activity activityContext, String account)
  {
    Intent i = new Intent(activityContext, AddIdentityWithActionBar.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.putExtra("account", account);
    activityContext.startActivityForResult(i, 10);
    // Suppresses the opening transition so the screen appears without animation.
    activityContext.overridePendingTransition(0, 0);
  }

  @Override public void finish()
  {
    // Suppresses the closing transition as well.
    overridePendingTransition(0, 0);
    super.finish();
  }

  /**
   * Every result goes to the fragment; nothing else handles results here.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (identityFragment != null)
    {
      identityFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onBackPressed()
  {
    if (identityFragment != null)
    {
      // The fragment decides what back does; the activity does not finish on its own here.
      identityFragment.handleBackPressed();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    // The title is set on the window before super.onCreate and again on the action bar once the
    // layout exists.
    setTitle(Localizer.getInstance().getString("account_add_alias_title", R.string.account_add_alias_title));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_edit_account);
    AppHelper.setActionBarTitle(this, Localizer.getInstance().getString("account_add_alias_title", R.string.account_add_alias_title));

    // Failures while setting up the action bar, e.g. no action bar, are ignored so the screen
    // still opens.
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

    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // create a second copy.
    if (savedInstanceState == null)
    {
      identityFragment = new AddIdentityFragment();
      try
      {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_swipe_reorder_container, identityFragment);
        fragmentTransaction.commit();
      }
      catch (Exception ex)
      {
        Logger.error(ex);
      }
    }
    else
    {
      identityFragment = (AddIdentityFragment) getSupportFragmentManager().findFragmentById(R.id.activity_swipe_reorder_container);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        if (identityFragment != null)
        {
          // Up behaves exactly like back.
          identityFragment.handleBackPressed();
        }
        else
        {
          finish();
        }
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

}
