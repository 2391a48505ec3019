package com.belroria.blue.activity.GenericActivity.GenericFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.infra.models.UserDetails;

import unnamed.B2;
import unnamed.RefreshableFragment;
import unnamed.AppHelper;
import unnamed.H00;
import unnamed.InfraBridge;
import unnamed.g3;
import unnamed.FragmentRefreshEvent;
import unnamed.MenuHandler;

/**
 * A generic activity for putting fragments in using an intent. It also
 * manages the menu items for the fragment.
 */
public class GenericFragmentActivity extends BlueActivity {

    public MenuHandler menu;
    public Fragment fragment;


    public BroadcastReceiver localReceiver;

    /**
     * The fragment class and menu handler are written into the caller's bundle under "frag" and
     * "menu", and onCreate reads them back under those keys.
     */
    public static Intent createIntent(Bundle bundle, Context inActivity, Class<? extends Fragment> fragment, MenuHandler menu, boolean setNewTask) {
        Intent i = new Intent(inActivity, GenericFragmentActivity.class);
        bundle.putSerializable("frag", fragment);
        bundle.putSerializable("menu", menu);
        i.putExtras(bundle);

        if (setNewTask) {
            // This is needed when inActivity is not an Activity, because starting an activity from
            // any other context requires a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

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

        if(fragment!=null) {
            // The hosted fragment sees every result first; request code 2222 is then also handled
            // here.
            fragment.V1(requestCode,resultCode,data);
        }

        switch (requestCode) {
            case 2222:
                // A 2222 result must carry an intent with "user_details" and "uid".
                final UserDetails userDetails = (UserDetails) data.getSerializableExtra("user_details");
                final String uid = data.getStringExtra("uid");
                // Authentication runs on the shared thread pool, off the main thread.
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

        setContentView(R.layout.generic_fragment_activity);

        Bundle extras = getIntent().getExtras();

        // Extras are expected to come from createIntent. A missing "menu" leaves the default
        // options menu in place.
        menu = (MenuHandler) extras.getSerializable("menu");
        initReceiver();

        if (menu != null) {
            menu.attach(this);
        }

        boolean displayHomeAsUp = extras.getBoolean("displayHomeButton", false);
        final String title = extras.getString("title", null);
        final String subtitle = extras.getString("subtitle", null);

        //add the up button if needed
        if (displayHomeAsUp) {
            k2().z(true);
            k2().D(true);
            k2().x(true);
        }

        if (title != null) {
            k2().J(title);
        }
        if (subtitle != null) {
            AppHelper.setSubtitle(k2(), subtitle);
        }

        try {
            Class<? extends Fragment> frag = (Class<? extends Fragment>) extras.getSerializable("frag");
            if (frag != null) {
                // The class entry is removed before the extras are handed to the new fragment.
                extras.remove("frag");
                if (this.fragment == null) {
                    fragment = frag.newInstance();
                    fragment.c3(extras);
                }

                B2 ft = Z1().b();
                ft.b(R.id.root, fragment);
                ft.g();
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
        if (this.menu != null) {
            this.menu.onCreateMenu(getMenuInflater(), menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        // localReceiver is always set in onCreate through initReceiver, so it is non-null here.
        g3.c(this).f(localReceiver);

        super.onDestroy();
    }
    public void onEventMainThread(FragmentRefreshEvent intent) {
        //forward to our fragment
        if(fragment!=null && fragment instanceof RefreshableFragment)
        {
            ((RefreshableFragment)fragment).onRefreshEvent();
            H00.c().n(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //offer the view menu first
        if(menu!=null ? !menu.onItemSelected(item) : true)
        {
            return fragment.o2(item);
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This pairs with onSaveInstanceState, which stores the fragment under the same "frag"
        // key.
        fragment = Z1().h(savedInstanceState, "frag");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Z1().o(outState, "frag", fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        //listen for onEvent
        H00 event = H00.c();
        event.l(this);

        //check to see if we have a sticky event to process
        FragmentRefreshEvent sticky = event.d(FragmentRefreshEvent.class);
        // A sticky refresh posted while the activity was stopped is handled as soon as it starts
        // again.
        if(sticky!=null) {
            onEventMainThread(sticky);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //stop listening
        H00.c().p(this);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public final void initReceiver()
    {
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are routed as request code 1 with RESULT_OK. That code reaches the
                // fragment and matches no case in onActivityResult.
                onActivityResult(1,android.app.Activity.RESULT_OK,intent);
            }
        };
    }
}
