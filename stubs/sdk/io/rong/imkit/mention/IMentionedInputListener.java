// Stand-in for RongCloud's io.rong.imkit.mention.IMentionedInputListener: called when "@" is typed in a group chat.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
