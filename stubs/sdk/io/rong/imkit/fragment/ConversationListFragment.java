// Stand-in for RongCloud's io.rong.imkit.fragment.ConversationListFragment: lists the in-process IM's conversations (a ListView).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {

    private final List<Conversation> items = new ArrayList<>();
    private final List<String> typeNames = new ArrayList<>();
    private ArrayAdapter<Conversation> adapter;
    private final Runnable refresher = this::refresh;

    /** The conversation types named as query parameters are listed (all types when none is named). */
    public void setUri(Uri uri) {
        typeNames.clear();
        // Only the parameter names count here; the true/false values, which RongCloud reads as
        // whether that type is aggregated, are ignored.
        typeNames.addAll(uri.getQueryParameterNames());
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<Conversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Conversation c = getItem(position);
                String title = title(c);
                if (c.getUnreadMessageCount() > 0) title += " (" + c.getUnreadMessageCount() + ")";
                ((TextView) v.findViewById(android.R.id.text1)).setText(title);
                ((TextView) v.findViewById(android.R.id.text2)).setText(RongIM.getContentSummary(c.getLatestMessage().getContent()));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Conversation c = items.get(position);
            RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), title(c));
        });
        return listView;
    }

    private String title(Conversation c) {
        if (c.getConversationType() == Conversation.ConversationType.GROUP) {
            String name = RongIM.getInstance().getGroupName(c.getTargetId());
            return name != null ? name : c.getTargetId();
        }
        UserInfo info = RongIM.getInstance().getUserInfo(c.getTargetId());
        return info != null && info.getName() != null ? info.getName() : c.getTargetId();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addChangeListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeChangeListener(refresher);
        super.onPause();
    }

    private void refresh() {
        items.clear();
        for (Conversation c : RongIM.getInstance().getConversationList()) {
            if (typeNames.isEmpty() || typeNames.contains(c.getConversationType().getName())) items.add(c);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
