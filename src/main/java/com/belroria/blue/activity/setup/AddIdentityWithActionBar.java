package com.belroria.blue.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.AddIdentityFragment;
import unnamed.AppHelper;
import unnamed.B2;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Show the {@link AddIdentityFragment}. This activity controls the action bar above the fragment.
 */
public class AddIdentityWithActionBar extends BlueActivity
{
  public AddIdentityFragment identityFragment;

  /**
   * Opens with request code 10, so the result reaches the caller's onActivityResult. Animation is
   * suppressed both by the flag and by the zero transition.
   */
  public static void startAddIdentity(Activity activityContext, String account)
  {
    Intent i = new Intent(activityContext, AddIdentityWithActionBar.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.putExtra("account", account);
    activityContext.startActivityForResult(i, 10);
    activityContext.overridePendingTransition(0, 0);
  }

  /**
   * A zero transition on exit matches the unanimated entry.
   */
  @Override public void finish()
  {
    overridePendingTransition(0, 0);
    super.finish();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (identityFragment != null)
    {
      identityFragment.V1(requestCode, resultCode, data);
    }
  }

  /**
   * When the fragment exists it handles back, and the activity itself is not closed here.
   */
  @Override public void onBackPressed()
  {
    if (identityFragment != null)
    {
      identityFragment.handleBackPressed();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    setTitle(Localizer.getInstance().getString("account_add_alias_title", R.string.account_add_alias_title));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_edit_account);
    AppHelper.setActionBarTitle(this, Localizer.getInstance().getString("account_add_alias_title", R.string.account_add_alias_title));

    // Failures while setting up the action bar are ignored, so the screen still loads.
    try
    {
      ActionBar actionBar = k2();
      actionBar.z(true);
      actionBar.D(true);
      actionBar.x(true);
    }
    catch (Exception ex)
    {
    }

    // The fragment is created only on a fresh start. After recreation the field stays null, so
    // back and home fall through to the default behaviour.
    if (savedInstanceState == null)
    {
      identityFragment = new AddIdentityFragment();
      try
      {
        B2 fragmentTransaction = Z1().b();
        fragmentTransaction.b(R.id.activity_swipe_reorder_container, identityFragment);
        fragmentTransaction.g();
      }
      catch (Exception ex)
      {
        Logger.e(ex);
      }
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
