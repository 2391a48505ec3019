/*
 * Hosts one fragment whose class, menu handler, title, subtitle and Up-button flag all travel in
 * the launching intent's extras. createIntentWithTitle adds the display fields and hands off to
 * createIntent. On first creation, onCreate builds the fragment and passes it the remaining extras
 * as arguments. On re-creation the fragment instead comes back through onSaveInstanceState and
 * onRestoreInstanceState under the key "frag". Activity results, local ACTION_RESULT broadcasts
 * and sticky FragmentRefreshEvents are forwarded to that fragment, and menu items go to the
 * handler before the fragment.
 */
package com.belroria.blue.activity.GenericActivity.GenericFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.infra.models.UserDetails;

import unnamed.RefreshableFragment;
import unnamed.InfraBridge;
import unnamed.FragmentRefreshEvent;
import unnamed.MenuHandler;

import de.greenrobot.event.EventBus;

/**
 * A generic activity for putting fragments in using an intent. It also
 * manages the menu items for the fragment.
 */
public class GenericFragmentActivity extends BlueActivity {

    /**
     * Read from the "menu" extra and may be null; when it is, the options menu falls back to super
     * and selected items go straight to the fragment.
     */
    public MenuHandler menu;
    /**
     * Set in onCreate on first creation or in onRestoreInstanceState afterwards; it stays null
     * when the class extra is missing or instantiation fails.
     */
    public Fragment fragment;


    /**
     * A local broadcast of this action reaches the hosted fragment as a result of request code 1.
     */
    public static final String ACTION_RESULT = "GenericFragmentActivity.result";

    /**
     * Registered by initReceiver during onCreate and unregistered in onDestroy, so it lives for
     * the whole activity lifetime.
     */
    public BroadcastReceiver localReceiver;

    /**
     * Writes into the caller's bundle, so it must be non-null. Everything else in it becomes the
     * fragment's arguments, because onCreate passes the extras on with only "frag" removed.
     */
    public static Intent createIntent(Bundle bundle, Context inActivity, Class<? extends Fragment> fragment, MenuHandler menu, boolean setNewTask) {
        Intent i = new Intent(inActivity, GenericFragmentActivity.class);
        bundle.putSerializable("frag", fragment);
        bundle.putSerializable("menu", menu);
        i.putExtras(bundle);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, which is what this switch is for.
        if (setNewTask) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * A null title or subtitle is stored as null, and onCreate then leaves the matching action bar
     * text unchanged.
     */
    public static Intent createIntentWithTitle(Bundle bundle, Context activity, Class<? extends Fragment> fragment, boolean homeButton
            , String title, String subtitle, MenuHandler menu, boolean setNewTask) {

        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putBoolean("displayHomeButton", homeButton);
        return createIntent(bundle, activity, fragment, menu, setNewTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the fragment first, before the request-specific handling below.
        if(fragment!=null) {
            fragment.onActivityResult(requestCode,resultCode,data);
        }

        switch (requestCode) {
            case 2222:
                // A cancelled sign-in, or one that returns no intent, brings nothing; a successful
                // one carries "user_details" and "uid".
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                final UserDetails userDetails = (UserDetails) data.getSerializableExtra("user_details");
                final String uid = data.getStringExtra("uid");
                // Account authentication runs on the shared thread pool so it stays off the main
                // thread.
                Blue.getThreadPool().execute(new Runnable() {
                    public void run() {
                        InfraBridge.authenticateAccount(uid, userDetails);
                    }
                });
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.root, the container the fragment is added to.
        setContentView(R.layout.generic_fragment_activity);

        // Assumes the activity was started through createIntent, which always attaches extras.
        Bundle extras = getIntent().getExtras();

        menu = (MenuHandler) extras.getSerializable("menu");
        // The receiver is live before the fragment exists. A broadcast arriving then reaches
        // onActivityResult with code 1, finds no fragment, matches no case and is dropped.
        initReceiver();

        if (menu != null) {
            menu.attach(this);
        }

        boolean displayHomeAsUp = extras.getBoolean("displayHomeButton", false);
        final String title = extras.getString("title", null);
        final String subtitle = extras.getString("subtitle", null);

        //add the up button if needed
        if (displayHomeAsUp) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
        if (subtitle != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }

        try {
            Class<? extends Fragment> frag = (Class<? extends Fragment>) extras.getSerializable("frag");
            // On re-creation the restored fragment is already in R.id.root, and
            // onRestoreInstanceState hands it back.
            if (frag != null && savedInstanceState == null) {
                // Removing "frag" keeps the fragment class out of its own arguments; "menu",
                // "title" and the other keys remain.
                extras.remove("frag");
                // Needs a public no-argument constructor. If newInstance fails, the exception is
                // swallowed and the activity shows no fragment.
                fragment = frag.newInstance();
                fragment.setArguments(extras);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.root, fragment);
                ft.commit();
            }
        }
        catch(InstantiationException e) {
            //pass
        }
        catch(IllegalAccessException e) {
            //pass
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu the handler inflated.
        if (this.menu != null) {
            this.menu.onCreateMenu(getMenuInflater(), menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

        super.onDestroy();
    }
    /**
     * Only a RefreshableFragment consumes the event. The sticky copy is removed only then, so it
     * stays available when the hosted fragment cannot refresh.
     */
    public void onEventMainThread(FragmentRefreshEvent intent) {
        //forward to our fragment
        if(fragment!=null && fragment instanceof RefreshableFragment)
        {
            ((RefreshableFragment)fragment).onRefreshEvent();
            EventBus.getDefault().removeStickyEvent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //offer the view menu first
        if(menu!=null ? !menu.onItemSelected(item) : true)
        {
            //then the fragment; Up that neither takes goes back as Back does
            boolean taken = fragment.onOptionsItemSelected(item);
            // An Up item that neither the handler nor the fragment takes acts like Back.
            if (!taken && item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return taken;
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Pairs with onCreate skipping creation when savedInstanceState is non-null, so the
        // fragment is recovered rather than duplicated.
        fragment = getSupportFragmentManager().getFragment(savedInstanceState, "frag");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "frag", fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        //listen for onEvent
        EventBus event = EventBus.getDefault();
        // Events arrive only between onStart and onStop. The latest sticky event is fetched by
        // hand so one posted while stopped is still handled.
        event.register(this);

        //check to see if we have a sticky event to process
        FragmentRefreshEvent sticky = event.getStickyEvent(FragmentRefreshEvent.class);
        if(sticky!=null) {
            onEventMainThread(sticky);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //stop listening
        EventBus.getDefault().unregister(this);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public final void initReceiver()
    {
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A local ACTION_RESULT broadcast becomes a result for request code 1 with
                // RESULT_OK, which reaches the fragment and matches no case in the switch.
                onActivityResult(1,android.app.Activity.RESULT_OK,intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(ACTION_RESULT));
    }
}
