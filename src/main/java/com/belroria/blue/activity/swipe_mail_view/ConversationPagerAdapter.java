/*
 * Drives a swipeable pager of conversations. open() builds the page list from the ids in the
 * fragment's current list view, and each page is a ScrollView around a vertical layout tagged with
 * its conversation id. When the engine's listener delivers a conversation, show() fills whichever
 * page carries the matching tag. Selecting a page calls back into the activity's openConversation,
 * and openKey keeps that from reopening the conversation already open. The footer below the pager
 * gets the last message shown for the open conversation.
 */
package com.belroria.blue.activity.swipe_mail_view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.view.IMailFooterView;
import com.belroria.blue.view.MessageWebView;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AttachmentType;
import unnamed.ConversationViews;
import unnamed.EmlAttachmentItem;
import unnamed.FileIconType;
import unnamed.InfraListener;
import unnamed.LocalFolderStore;
import unnamed.MessageIdCodec;
import unnamed.ModelStore;

/**
 * The open conversation's view in the main screen: a page of the {@link MailPager} for each conversation of the
 * list, so that a swipe opens the next or previous one. A page shows the messages of its conversation as the
 * engine sends them (each one's sender, subject and date, its body and its attachments), and the reply footer
 * under the pages answers the last message of the open one.
 */
public class ConversationPagerAdapter extends PagerAdapter
        implements ViewPager.OnPageChangeListener, MessageWebView.MessageWebViewListener {
    public final MessageList activity;
    public final MailPager pager;
    public final IMailFooterView footer;
    /**
     * Conversation ids in page order; the list starts empty, so getCount is 0 until open is
     * called.
     */
    public List<String> keys = Collections.emptyList();
    /**
     * The key last passed to open; show compares it to pick the footer's message, and
     * onPageSelected compares it to skip reopening.
     */
    public String openKey;

    /**
     * Shows each conversation the engine sends, on the main thread.
     */
    public final InfraListener viewListener = new InfraListener() {
        @Override
        public boolean consume(final Object view) {
            // Views are touched only on the UI thread, so the cast and show both run there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show((MessageListView) view);
                }
            });
            return false;
        }
    };

    public ConversationPagerAdapter(MessageList activity, ViewGroup container) {
        this.activity = activity;
        // Attached to the container at once, which is why message_view can be looked up from the
        // container right after.
        activity.getLayoutInflater().inflate(R.layout.message_view, container, true);
        RelativeLayout view = (RelativeLayout) container.findViewById(R.id.message_view);
        pager = (MailPager) view.findViewById(R.id.message_pager);
        footer = new IMailFooterView(activity, true, view);
        footer.setAccount(activity.account);
        ((ViewGroup) view.findViewById(R.id.conversation_bottom_toolbar)).addView(footer);
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Turns to the conversation's page, its neighbours those of the list; a conversation the list doesn't
     * hold has a page of its own.
     */
    public void open(String key) {
        // Set first, so the onPageSelected that setCurrentItem may fire sees this key as open and
        // does not call openConversation again.
        openKey = key;
        List<String> list = new ArrayList<>();
        ConversationListView listView = ModelStore.forContext(activity.getFragment().listContext).getListView();
        // A missing list view or item array leaves the id list empty.
        if (listView != null && listView.items != null) {
            for (Conversation conversation : listView.items) {
                list.add(conversation.id);
            }
        }
        // Example: with pages [a,b,c], key d gives the single page [d] with no neighbours, while
        // key b keeps [a,b,c] and turns to index 1.
        if (!list.contains(key)) {
            list = Collections.singletonList(key);
        }
        // Calls notifyDataSetChanged only when the ids change, because with POSITION_NONE it
        // rebuilds every page and the filled pages would be lost.
        if (!list.equals(keys)) {
            keys = list;
            notifyDataSetChanged();
        }
        // Jumps without animation; the index is always found, since keys holds key on every path
        // above.
        pager.setCurrentItem(keys.indexOf(key), false);
    }

    /**
     * Fills the conversation's page, if it has one, with its messages; the footer takes the open one's last.
     */
    public void show(MessageListView conversation) {
        // Pages are found by the id tag set in instantiateItem; a conversation with no built page,
        // or with no messages, leaves everything as it was.
        ViewGroup page = (ViewGroup) pager.findViewWithTag(conversation.convId);
        if (page == null || conversation.items.length == 0) {
            return;
        }
        // Cleared so that a repeated delivery replaces the messages instead of appending to them.
        page.removeAllViews();
        LocalFolderStore.LocalMessage last = null;
        for (InfraMessage message : conversation.items) {
            View item = activity.getLayoutInflater().inflate(R.layout.message_view_item, page, false);
            // Shows the author's name, the author's address when the name is empty, or empty text
            // when there is no author.
            String sender = message.author == null ? ""
                    : TextUtils.isEmpty(message.author.name) ? message.author.address : message.author.name;
            ((TextView) item.findViewById(R.id.sender)).setText(sender);
            ((TextView) item.findViewById(R.id.subject)).setText(message.subject);
            ((TextView) item.findViewById(R.id.date)).setText(DateUtils.formatDateTime(activity, message.date,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            // Each message overwrites last, so after the loop it holds the conversation's final
            // message.
            last = message.toLocalMessage();
            String body = null;
            // Any failure loading the HTML leaves body null, and the null is handed to the web
            // view as it is.
            try {
                last.loadHtmlBody();
                body = last.getHtmlBody();
            } catch (Exception e) {
            }
            MessageWebView bodyView = (MessageWebView) item.findViewById(R.id.message_body);
            bodyView.setupWebView(false);
            bodyView.setClientListener(this);
            bodyView.setText(body);
            ViewGroup attachments = (ViewGroup) item.findViewById(R.id.message_attachments);
            for (InfraAttachment attachment : message.attachments) {
                // Inline attachments get no row; each other one gets a row whose index is the
                // count of rows already added.
                if (!attachment.isInline()) {
                    attachments.addView(attachmentRow(message, attachment, attachments.getChildCount()));
                }
            }
            // A meeting request adds an invite view below the attachment rows, in the same
            // container.
            if (message.meetingRequest != null) {
                EmailViewComponentWebView invite = new EmailViewComponentWebView(activity);
                attachments.addView(invite, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                invite.showMeetingRequest(message.meetingRequest);
            }
            page.addView(item);
        }
        // Only the open conversation sets the footer; filling any other page leaves the footer
        // alone.
        if (conversation.convId.equals(openKey)) {
            footer.setMessage(last);
        }
    }

    /**
     * The attachment's icon, name and size; a tap opens its file.
     */
    public final View attachmentRow(InfraMessage message, InfraAttachment attachment, int index) {
        AttachmentType type = AttachmentType.forMime(attachment.type);
        // A message/rfc822 attachment always gets the MESSAGE icon. An unknown MIME type gets
        // OTHER and ICS gets CALENDAR. Any other type maps to the FileIconType of the same name,
        // so each such AttachmentType needs a matching constant or valueOf throws.
        FileIconType icon = "message/rfc822".equals(attachment.type) ? FileIconType.MESSAGE : type == null ? FileIconType.OTHER
                : type == AttachmentType.ICS ? FileIconType.CALENDAR : FileIconType.valueOf(type.name());
        String size = Formatter.formatShortFileSize(activity, attachment.sizeEstimate);
        // The item gets the decoded message key, and the attachment is addressed as message id, a
        // dot and relId, so message m1 with relId 2 gives m1.2.
        final EmlAttachmentItem item = new EmlAttachmentItem(MessageIdCodec.INSTANCE.decode(message.id), attachment.name, icon, size, index, attachment.sizeEstimate,
                attachment.name, true, icon == FileIconType.MESSAGE, attachment.localAddress, null, null, null, null, activity,
                message.id, message.accountId, message.id + "." + attachment.relId);
        TextView row = new TextView(activity);
        row.setCompoundDrawablesWithIntrinsicBounds(icon.icon, 0, 0, 0);
        row.setText(attachment.name + "  " + size);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.open(activity);
            }
        });
        return row;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ScrollView itself, so identity is the test.
        return view == object;
    }

    /**
     * A page for the conversation at position, showing it at once when the engine sent it already.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // The tag goes on the inner layout, which is what show later finds with findViewWithTag.
        page.setTag(keys.get(position));
        scroll.addView(page);
        container.addView(scroll);
        // Covers a delivery that arrived before this page was built, when show found no page for
        // it.
        MessageListView current = ConversationViews.forContext(activity.getFragment().listContext).getCurrent();
        if (current != null && keys.get(position).equals(current.convId)) {
            show(current);
        }
        return scroll;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // On every notifyDataSetChanged each page counts as gone, so all are destroyed and rebuilt
        // from keys.
        return POSITION_NONE;
    }

    /**
     * A swipe to another page opens its conversation.
     */
    @Override
    public void onPageSelected(int position) {
        // Selecting the conversation already open, as open's own setCurrentItem does, starts
        // nothing.
        String key = keys.get(position);
        if (!key.equals(openKey)) {
            // Opens the swiped-to conversation in the same account and list context; the null and
            // zero arguments are passed as they are.
            activity.openConversation(activity.account, null, key, 0, 0, activity.getFragment().listContext, null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * This and the remaining MessageWebView callbacks take no action here.
     */
    @Override
    public void onPageLoaded(WebView webView, int zoomPercentage) {
    }

    @Override
    public void onStatusButtonClicked() {
    }

    @Override
    public void onBodyHeightChanged(int bodyHeight) {
    }

    @Override
    public void onWebViewScrolled(WebView v, int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onUrlClicked(String url) {
    }
}
