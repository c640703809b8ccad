// Stand-in for RongCloud's io.rong.imkit.fragment.ConversationFragment: the chat view of the activity's rong://.../conversation/<type>?targetId= data.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> items = new ArrayList<>();
    private BaseAdapter adapter;
    private EditText input;
    private final Runnable refresher = this::refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = getActivity();
        Uri data = getActivity().getIntent().getData();
        if (data != null && data.getLastPathSegment() != null) {
            type = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.ROOT));
            targetId = data.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(ctx);
        adapter = new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int position) {
                return items.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return messageView(ctx, parent, position, items.get(position));
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(ctx);
        input = new EditText(ctx);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && (type == Conversation.ConversationType.GROUP
                        || type == Conversation.ConversationType.DISCUSSION)) {
                    IMentionedInputListener l = RongMentionManager.getInstance().getMentionedInputListener();
                    // The listener's boolean result is ignored in this stub, while RongCloud reads
                    // true as "handled" and then skips its own member picker.
                    if (l != null) l.onMentionedInput(type, targetId);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        Button send = new Button(ctx);
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || type == null) return;
        RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                input.setText("");
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
            }
        }, null);
    }

    @SuppressWarnings("unchecked")
    private View messageView(Context ctx, ViewGroup parent, final int position, Message message) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.VERTICAL);
        final UIMessage ui = new UIMessage(message);
        final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
        row.setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : send ? Gravity.END : Gravity.START);
        // Only the sender's name is shown as text here; RongCloud's chat view shows the sender's
        // portrait image where showPortrait is true.
        if (tag == null || tag.showPortrait()) {
            UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            TextView name = new TextView(ctx);
            name.setText(sender != null && sender.getName() != null ? sender.getName() : message.getSenderUserId());
            row.addView(name);
        }
        View content;
        if (provider != null) {
            content = provider.newView(ctx, row);
            provider.bindView(content, position, message.getContent(), ui);
            content.setOnClickListener(v -> provider.onItemClick(v, position, ui.getContent(), ui));
            content.setOnLongClickListener(v -> {
                provider.onItemLongClick(v, position, ui.getContent(), ui);
                return true;
            });
        } else {
            TextView tv = new TextView(ctx);
            tv.setText(RongIM.getContentSummary(message.getContent()));
            content = tv;
        }
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        row.addView(content, lp instanceof LinearLayout.LayoutParams ? lp
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongMentionManager.getInstance().setInput(input);
        RongIM.getInstance().addChangeListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeChangeListener(refresher);
        super.onPause();
    }

    private void refresh() {
        if (type == null) return;
        items.clear();
        items.addAll(RongIM.getInstance().getHistoryMessages(type, targetId));
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
