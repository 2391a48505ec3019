/*
 * Supplies a RecyclerView with one preview card per conversation, plus a trailing show-all card
 * that view type 1 marks and that the extra slot in getItemCount adds. Cards are inflated in
 * onCreateViewHolder, where the shared PreviewBinder sets up their views and fixes their width.
 * onBindViewHolder then refills each card from its conversation's first tidbit. Taps go to the
 * OnPreviewClickListener along with the account, options and position held here, which
 * setConversations replaces together with the list before a full refresh.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.Tidbit;

import java.util.List;

import org.apache.commons.lang.mutable.MutableInt;

public class ConversationPreviewAdapter extends RecyclerView.Adapter<ConversationPreviewAdapter.PreviewHolder> {
    /**
     * Null means no items at all, while an empty list still yields the show-all card.
     */
    public List<Conversation> conversations;
    public Context context;
    public MessageListFragment.PreviewBinder viewBinder;
    public OnPreviewClickListener listener;
    public Account account;
    public ConversationOptions options;
    /**
     * Not an adapter position: it is passed back unchanged to the click listener and is set by the
     * constructor and setConversations.
     */
    public int position;
    /**
     * Fixed card width in pixels, computed once from the screen width; a value of zero or less
     * leaves the layout's own width in place.
     */
    public int previewWidth;

    public ConversationPreviewAdapter(Context context,
                                      List<Conversation> conversations,
                                      Account account,
                                      ConversationOptions options,
                                      int position,
                                      MessageListFragment.PreviewBinder viewBinder) {
        this.context = context;
        this.conversations = conversations;
        this.account = account;
        this.options = options;
        this.position = position;
        this.viewBinder = viewBinder;
        int parentWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width less 70dp; for example, 1080px at density 3 gives 1080 - 210 = 870.
        previewWidth = parentWidth - AppHelper.dpToPx(70.0F);
        // keep the width even
        previewWidth += previewWidth % 2;
        // After that step an odd positive width gains 1 (871 becomes 872) and an odd negative one
        // loses 1. The 400dp cap is applied afterwards, so the result never exceeds max.
        int max = AppHelper.dpToPx(400.0F);
        if (previewWidth > max) {
            previewWidth = max;
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PreviewHolder holder;
        View view;
        // Type 1 is the show-all card: its holder fills in its own image and text, and it gets no
        // binder setup and no fixed width.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.message_list_preview_show_all_item, parent, false);
            holder = new PreviewHolder(view, viewType);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.message_list_preview_item, parent, false);
            holder = new PreviewHolder(view, viewType);
            // Binder setup runs once per inflated card, not on every bind. Taps on the card are
            // handled by the item-view listener set in onBindViewHolder.
            viewBinder.bindViews(holder.views, view, true);
            viewBinder.setupLayout(holder.views);
            viewBinder.setupColors(holder.views);
            viewBinder.setupListener(holder.views, null);
            if (previewWidth > 0) {
                // Inflating against parent without attaching gives the view layout params
                // generated by parent, so they can be changed here.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = previewWidth;
                view.setLayoutParams(layoutParams);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        // Any failure while binding is logged, not thrown, leaving that card cleared.
        try {
            if (holder.viewType != 1) {
                final Conversation conversation = conversations.get(position);
                // The card is cleared first, so one that fails below shows and opens nothing of
                // the conversation it was bound to before.
                viewBinder.resetViews(holder.views);
                holder.itemView.setOnClickListener(null);
                // Only the first tidbit feeds the card. An empty array throws here and is caught
                // below, leaving the card cleared and without a click listener.
                Tidbit tidbit = conversation.getTidbits()[0];
                viewBinder.bindReadState(holder.views, account, tidbit.isRead);
                viewBinder.bindStarred(holder.views, tidbit.isStarred);
                viewBinder.bindSubject(holder.views, tidbit.subject, tidbit.isRead, true);
                holder.views.snippetView.setText(tidbit.snippet);
                setImailIcon(conversation, holder.views.imailIconView);
                CharSequence date = formatDate(tidbit.date);
                viewBinder.bindDate(holder.views, date, false);

                // The conversation is captured at bind time, but account, options, position and
                // listener are read from the adapter at tap time. A later setConversations or
                // setListener therefore changes what a tap reports even before the card is
                // rebound.
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPreviewClick(conversation, ConversationPreviewAdapter.this.account, options, ConversationPreviewAdapter.this.position);
                                }
                            }
                        });
            } else {
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // A null conversation tells the listener that the show-all
                                    // card was tapped.
                                    listener.onPreviewClick(null, ConversationPreviewAdapter.this.account, options, ConversationPreviewAdapter.this.position);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.error("ADAPTER EXCPETIONS %S", e);
        }
    }

    /**
     * Dates of zero or less show as empty text; otherwise the shared date cache supplies the text,
     * and the relative unit it writes into relativeUnit is not read.
     */
    public final CharSequence formatDate(long date) {
        CharSequence result = "";
        if (date > 0) {
            MutableInt relativeUnit = new MutableInt(0);
            result = com.belroria.blue.Blue.mDatesCache.get(context, date, relativeUnit).display;
        }
        return result;
    }

    /**
     * The icon is visible only for conversation ids that start with the local imail prefix, and
     * gone otherwise. Any exception, such as one from a null id before setImage runs, is
     * swallowed, leaving the icon as resetViews left it.
     */
    public final void setImailIcon(final Conversation conversation, ImageView icon) {
        int visibility = View.GONE;
        try {
            if (conversation.id.startsWith("BLUE_LOCAL:IMAIL:")) {
                visibility = View.VISIBLE;
            }
            AppHelper.setImage(icon, R.drawable.ic_imail_blue);
            icon.setVisibility(visibility);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (conversations == null) {
            return 0;
        } else {
            // One extra slot holds the show-all card; for example, 3 conversations give 4 items,
            // with the card at position 3.
            return conversations.size() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Conversation cards use their local message id, and the show-all slot keeps
        // RecyclerView's default id.
        long id = super.getItemId(position);
        if (conversations != null && position < conversations.size()) {
            Conversation conversation = conversations.get(position);
            id = conversation.toLocalMessage().getMessageId();
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the end of the list is the show-all card.
        if (conversations != null && position >= conversations.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    public void setConversations(List<Conversation> conversations,
                                 Account account,
                                 ConversationOptions options,
                                 int position) {
        this.conversations = conversations;
        this.account = account;
        this.options = options;
        this.position = position;
        // A full refresh, because the list and the values passed to the listener change together.
        notifyDataSetChanged();
    }

    public static class PreviewHolder extends RecyclerView.ViewHolder {
        public PreviewItemView views;
        public int viewType;

        /**
         * Show-all cards leave views null: ShowAllHolder's constructor only fills in its image and
         * text, and the instance is not kept.
         */
        public PreviewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType != 1) {
                this.views = new PreviewItemView(itemView);
            } else {
                new ShowAllHolder(itemView);
            }
        }
    }

    public static class ShowAllHolder {
        public ImageView image;
        public TextView text;

        public ShowAllHolder(View view) {
            image = view.findViewById(R.id.preview_show_all_image);
            text = view.findViewById(R.id.preview_show_all_txt);
            AppHelper.setImage(image, R.drawable.ic_arrow_forward_black_36dp);
            text.setText(Localizer.getInstance().getString("view_all_cluster", R.string.view_all_cluster));
        }
    }

    /**
     * These static accessors return the adapter's current field values, the same ones the click
     * handlers read.
     */
    public static OnPreviewClickListener getListener(ConversationPreviewAdapter adapter) {
        return adapter.listener;
    }

    public static Account getAccount(ConversationPreviewAdapter adapter) {
        return adapter.account;
    }

    public static ConversationOptions getOptions(ConversationPreviewAdapter adapter) {
        return adapter.options;
    }

    public static int getPosition(ConversationPreviewAdapter adapter) {
        return adapter.position;
    }

    /**
     * conversation is null when the show-all card was tapped.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(Conversation conversation, Account account, ConversationOptions options, int position);
    }
}
