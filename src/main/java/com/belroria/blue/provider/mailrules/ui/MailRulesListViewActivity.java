/*
 * Shows the mail rules of one account. The activity requires a non-empty account string extra, and
 * only on first creation does it add RulesListFragment for that account into R.id.container. When
 * its view is created, the fragment loads the account's rules from RulesRepository into a
 * MailRuleAdapter and registers itself as the repository's change listener. When the adapter
 * reports a closed rule, the fragment deletes that rule through the repository and gives the
 * adapter the new list.
 */
package com.belroria.blue.provider.mailrules.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroria.blue.R;

import java.util.List;

import unnamed.MailRuleAdapter;
import unnamed.RuleRecord;
import unnamed.RulesRepository;

public class MailRulesListViewActivity extends Activity {


    public static final String TAG = MailRulesListViewActivity.class.getSimpleName();
    /**
     * One key serves as both the activity's intent extra and the fragment's argument, built from
     * the class's simple name.
     */
    public static final String EXTRA_ACCOUNT = TAG + "extra.account";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_rules_list_view);
        // The activity stops with IllegalStateException if the extra is missing entirely, and
        // also, below, if the extra is null or empty.
        if(!getIntent().hasExtra(EXTRA_ACCOUNT)){
            throw new IllegalStateException("No ACOUNT EXTRA passed to activity");
        }
        Bundle extras = getIntent().getExtras();
        final String account = extras.getString(EXTRA_ACCOUNT);


        if (TextUtils.isEmpty(account)) {
            throw new IllegalStateException("account not found");
        }
        // After recreation, the fragment manager restores the fragment it already had, so adding
        // one again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, RulesListFragment.newInstance(account))
                    .commit();
        }
    }




    /**
     * Lists the rules of one account. While its view exists, it is registered as
     * RulesRepository.changeListener, and run() pushes the repository's current rules into the
     * adapter. The account comes in its arguments, so that Android can recreate it.
     */
    public static class RulesListFragment extends Fragment implements MailRuleAdapter.RuleActionListener, Runnable {


        public String account;
        public MailRuleAdapter adapter;

        public static RulesListFragment newInstance(String account) {
            RulesListFragment fragment = new RulesListFragment();
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_ACCOUNT, account);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The account is read from the arguments rather than passed to a constructor, so an
            // instance the framework recreates gets the same account back.
            account = getArguments().getString(EXTRA_ACCOUNT);
        }




        @Override
        public void onRuleClosed(RuleRecord record) {
            // Reloads the account's rules, removes the closed record from the list getRules
            // returns, and deletes it in the repository by account, address, both folders and
            // type. The adapter then receives the list that getRules returns after the delete.
            RulesRepository.loadRules(account);
            List<RuleRecord> rules = RulesRepository.getRules(account);
            rules.remove(record);
            RulesRepository.deleteRule(record.getAccount(), record.getAddress(), record.getSourceFolder(), record.getDestinationFolder(), record.getType());
            adapter.setRules(RulesRepository.getRules(account));
            adapter.notifyDataSetChanged();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            return inflater.inflate(R.layout.fragment_mail_rules_list_view, container, false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the listener only if it is still this instance, so a newer fragment that has
            // already registered itself is not unregistered when an older one is torn down.
            if(RulesRepository.changeListener==this){
                RulesRepository.changeListener = null;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // This registration lasts as long as the view does and is undone in onDestroyView.
            RulesRepository.changeListener = this;

            RulesRepository.loadRules(account);
            List<RuleRecord> rules = RulesRepository.getRules(account);
            ListView listView = (ListView) view.findViewById(R.id.mail_rules_list_view);
            // The adapter keeps this fragment as its RuleActionListener, which is how onRuleClosed
            // gets called.
            adapter = new MailRuleAdapter(getActivity(), rules, this);
            listView.setAdapter(adapter);
        }

        @Override
        public void run() {
            // Replaces the adapter's data with the repository's current list for the account and
            // redraws the list view.
            adapter.setRules(RulesRepository.getRules(account));
            adapter.notifyDataSetChanged();
        }
    }
}
