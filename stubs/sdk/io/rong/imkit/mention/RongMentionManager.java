// Stand-in for RongCloud's io.rong.imkit.mention.RongMentionManager: "@" mentions in the chat input.
package io.rong.imkit.mention;

import android.widget.EditText;

import io.rong.imlib.model.UserInfo;

public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private IMentionedInputListener listener;
    private EditText input;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    public IMentionedInputListener getMentionedInputListener() {
        return listener;
    }

    /** The chat view's input field that mentionMember writes into (set by ConversationFragment). */
    public void setInput(EditText input) {
        this.input = input;
    }

    /** Completes the "@" just typed with the member's name. */
    public void mentionMember(UserInfo userInfo) {
        if (input == null || userInfo == null) {
            return;
        }
        String text = input.getText().toString();
        String name = userInfo.getName() == null ? userInfo.getUserId() : userInfo.getName();
        input.setText(text + (text.endsWith("@") ? "" : "@") + name + " ");
        input.setSelection(input.getText().length());
    }
}
