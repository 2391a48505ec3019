package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.PeopleMessageList;
import com.belroria.blue.activity.GenericActivity.GenericFragmentActivity.GenericFragmentActivity;
import com.belroria.blue.infra.models.InfraAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The people screens that ScreenFactory builds, hosted the way the app hosts a fragment. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {

    private Account me;
    private Activity activity;

    private Account account(String id, String email) {
        InfraAccount engineAccount = new InfraAccount();
        engineAccount.id = id;
        engineAccount.email = email;
        engineAccount.name = id;
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount(engineAccount);
        account.save(prefs);
        return account;
    }

    @Before
    public void contacts() {
        me = account("me", "me@home.example");
        account("unified", null);
        account("favorite", null);
        ContactsRepository.getInstance().contacts.put("me", "[{\"id\":1,\"email\":\"ann@home.example\",\"name\":\"Ann\"},"
                + "{\"id\":2,\"email\":\"old@home.example\",\"name\":\"Old\",\"hidden\":true},{\"id\":4,\"name\":\"No address\"},"
                + "{\"id\":3,\"email\":\"team@home.example\",\"name\":\"Team\",\"group\":true}]");
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static GenericFragmentActivity host(Bundle args, Class<? extends Fragment> screen) {
        Intent intent = GenericFragmentActivity.createIntent(args, RuntimeEnvironment.getApplication(), screen, null, false);
        return Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
    }

    private static String row(GenericFragmentActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.people_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void aContactOfTheListOpensItsCardWhichWritesAndShowsTheMail() {
        GenericFragmentActivity contacts = host(ScreenFactory.contactsScreen(activity), ContactsScreen.class);
        ListView list = (ListView) contacts.findViewById(R.id.people_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann ann@home.example", row(contacts, 0));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(contacts).getNextStartedActivity();
        assertTrue(Analytics.getRecorded().contains("logContactClick[me@home.example, ann@home.example, Names and Avatars-Contacts screen]"));
        GenericFragmentActivity card = Robolectric.buildActivity(GenericFragmentActivity.class, opened).setup().get();
        assertEquals("Ann", card.getSupportActionBar().getTitle().toString());
        assertEquals("ann@home.example", ((TextView) card.findViewById(R.id.contact_info_mail)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.contact_info_call).getVisibility());

        card.findViewById(R.id.contact_info_send).performClick();
        Intent compose = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
        assertEquals("mailto:ann@home.example", compose.getDataString());

        card.findViewById(R.id.contact_info_conversations).performClick();
        Intent people = shadowOf(card).getNextStartedActivity();
        assertEquals(PeopleMessageList.class.getName(), people.getComponent().getClassName());
        assertEquals(1L, people.getLongExtra("extra_contact_id", 0));
        assertEquals("Ann <ann@home.example>", people.getStringExtra("extra_address"));

        card.findViewById(R.id.contact_info_open).performClick();
        Intent add = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("ann@home.example", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void upOnAContactsCardClosesIt() {
        GenericFragmentActivity contacts = host(ScreenFactory.contactsScreen(activity), ContactsScreen.class);
        ((ListView) contacts.findViewById(R.id.people_list)).performItemClick(null, 0, 0);
        GenericFragmentActivity card = Robolectric.buildActivity(GenericFragmentActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(card).clickMenuItem(android.R.id.home));
        assertTrue(card.isFinishing());
    }

    @Test
    public void groupsAndProfileListOnlyTheirOwn() {
        GenericFragmentActivity groups = host(ScreenFactory.groupManagementScreen(activity), GroupManagementScreen.class);
        assertEquals("Groups", ((TextView) groups.findViewById(R.id.people_list_header)).getText().toString());
        assertEquals(1, ((ListView) groups.findViewById(R.id.people_list)).getAdapter().getCount());
        assertEquals("Team team@home.example", row(groups, 0));
        ((ListView) groups.findViewById(R.id.people_list)).performItemClick(null, 0, 0);
        assertEquals("Team", shadowOf(groups).getNextStartedActivity().getStringExtra("title"));

        GenericFragmentActivity profile = host(ScreenFactory.myProfileScreen(activity), MyProfileScreen.class);
        assertEquals(1, ((ListView) profile.findViewById(R.id.people_list)).getAdapter().getCount());
        assertEquals("me me@home.example", row(profile, 0));
    }
}
