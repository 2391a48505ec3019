package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's accounts, each shown by its name (its address when it has none), and, when asked
 * for, a last item that adds an account.
 */
public class AccountAdapter extends BaseAdapter {

    private final Context context;
    private final List<DrawerItem> items = new ArrayList<DrawerItem>();
    private final boolean withAddItem;
    private final int addItemLayout;

    public AccountAdapter(Context context, List<DrawerItem> items, boolean withAddItem, int addItemLayout) {
        this.context = context;
        this.items.addAll(items);
        this.withAddItem = withAddItem;
        this.addItemLayout = addItemLayout;
    }

    public void setItems(List<DrawerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The item's position, found by its uuid; -1 when it is not listed.
     */
    public int positionOf(DrawerItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(item.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size() + (withAddItem ? 1 : 0);
    }

    /**
     * The account at the position; null for the add-account item.
     */
    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position >= items.size()) {
            return convertView != null ? convertView : inflater.inflate(addItemLayout, parent, false);
        }
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false));
        DrawerItem item = items.get(position);
        String text = item.getName();
        if (TextUtils.isEmpty(text) && item instanceof Account) {
            text = ((Account) item).getEmail();
        }
        view.setText(text);
        return view;
    }
}
