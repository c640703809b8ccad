/*
 * Lists group members by name for an @ mention and hands the tapped member to RongMentionManager
 * before closing. show() passes the members as a parcelable list under param_1. processLogic reads
 * that list, builds a parallel list of display names for a plain ArrayAdapter, and keeps mMembers
 * so the click listener can map a row position back to its UserInfo.
 */
package cc.xf119.lib.act.msg;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.TopView;

import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

/**
 * 群聊 @ 成员选择：点选的成员填入聊天输入框
 */
public class MemberMentionedAct extends BaseAct {
    ListView mListView;

    /**
     * Kept in the same order as the adapter's name list, so row position n is member n.
     */
    private ArrayList<UserInfo> mMembers;

    public static void show(Activity context, ArrayList<UserInfo> members) {
        Intent intent = new Intent(context, MemberMentionedAct.class);
        intent.putParcelableArrayListExtra("param_1", members);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.lib_member_mentioned_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mListView = (ListView) findViewById(R.id.lib_member_mentioned_lv);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            RongMentionManager.getInstance().mentionMember(mMembers.get(position));
            finish();
        });
    }

    @Override
    protected void processLogic() {
        setTopTitle("选择提醒的人");
        mMembers = getIntent().getParcelableArrayListExtra("param_1");
        // A missing extra becomes an empty list, giving an empty screen rather than a null list in
        // the click handler.
        if (mMembers == null) {
            mMembers = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (UserInfo info : mMembers) {
            names.add(BaseUtil.getStringValue(info.getName()));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
