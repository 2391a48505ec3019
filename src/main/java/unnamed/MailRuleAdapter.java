/*
 * Binds a list of RuleRecord items into rows that show each rule's name, address and source and
 * destination folders, with a close button that reports the row's rule to a RuleActionListener.
 * Rows are recycled through a ViewHolder kept in the view's tag, so child views are looked up only
 * when a row is inflated.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

public class MailRuleAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports no rows.
     */
    public List<RuleRecord> rules;
    public final Context context;
    public final RuleActionListener listener;

    public interface RuleActionListener {
        void onRuleClosed(RuleRecord rule);
    }

    public MailRuleAdapter(Context ctx, List<RuleRecord> rules, RuleActionListener listener) {
        this.context = ctx;
        this.rules = rules;
        this.listener = listener;
    }

    /**
     * Only replaces the list reference; no redraw is requested here, so the list view learns of
     * the change only through the caller.
     */
    public void setRules(List<RuleRecord> rules) {
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public RuleRecord getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the rule's own id, so it follows the rule rather than its position.
        return getItem(i).getId();
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView emailView;
        public TextView sourceFolderView;
        public TextView destFolderView;
        public View closeButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        // A new row is inflated only when there is no view to recycle; its child views are found
        // once and kept in the holder.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.mail_rule_item, parent, false);

            holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.mail_rule_item_name_tv);
            holder.emailView = (TextView) view.findViewById(R.id.mail_rule_item_mail_tv);
            holder.sourceFolderView = (TextView) view.findViewById(R.id.mail_rule_item_src_folder_tv);
            holder.destFolderView = (TextView) view.findViewById(R.id.mail_rule_item_dest_folder_tv);
            holder.closeButton = view.findViewById(R.id.mail_rule_item_close_button);

            // The fixed captions are localized here, once per inflated row; recycled rows keep the
            // captions they already have.
            Localizer resources = Localizer.getInstance();

            TextView tvName = (TextView) view.findViewById(R.id.mail_rule_item_txt_name_title_tv);
            tvName.setText(resources.getString("mail_rule_item_txt_name", R.string.mail_rule_item_txt_name));
            TextView tvEmail = (TextView) view.findViewById(R.id.mail_rule_item_txt_email_tv);
            tvEmail.setText(resources.getString("mail_rule_item_txt_email", R.string.mail_rule_item_txt_email));
            TextView tvSrcFolder = (TextView) view.findViewById(R.id.mail_rule_item_txt_src_folder_tv);
            tvSrcFolder.setText(resources.getString("mail_rule_item_txt_src_folder", R.string.mail_rule_item_txt_src_folder));
            TextView tvDestFolder = (TextView) view.findViewById(R.id.mail_rule_item_txt_dest_folder_tv);
            tvDestFolder.setText(resources.getString("mail_rule_item_txt_dest_folder", R.string.mail_rule_item_txt_dest_folder));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        RuleRecord item = getItem(position);
        if (item != null) {
            String name = item.getName();

            // A null or empty name empties the name view, so a recycled row shows no other name.
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }

            holder.emailView.setText(item.getAddress());
            holder.sourceFolderView.setText(item.getSourceFolder());
            holder.destFolderView.setText(item.getDestinationFolder());

            // With no listener, no click handler is set on the close button.
            if (listener != null) {
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rule is read from rules when the button is clicked, not when the row
                        // is bound, so it comes from whatever list is held at that moment.
                        listener.onRuleClosed(getItem(position));
                    }
                });
            }
        }

        return view;
    }
}
