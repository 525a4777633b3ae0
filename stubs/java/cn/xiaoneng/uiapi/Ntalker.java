// Stand-in for the XiaoNeng chat SDK's Ntalker: opening a customer-service chat is recorded (no chat window exists here).
package cn.xiaoneng.uiapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.xiaoneng.coreapi.ChatParamsBody;

public class Ntalker {

    private static final Ntalker INSTANCE = new Ntalker();

    /** The chats started, in order (tests read and clear it). */
    public final List<Chat> chats = new ArrayList<>();

    public static Ntalker getInstance() {
        return INSTANCE;
    }

    /** Opens a chat with the group's customer service; 0 means opened. */
    public int startChat(Context context, String groupId, String groupName, String kefuId, String kefuName, ChatParamsBody params) {
        chats.add(new Chat(groupId, groupName, kefuId, kefuName, params));
        return 0;
    }

    public static final class Chat {
        public final String groupId, groupName, kefuId, kefuName;
        public final ChatParamsBody params;

        Chat(String groupId, String groupName, String kefuId, String kefuName, ChatParamsBody params) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.kefuId = kefuId;
            this.kefuName = kefuName;
            this.params = params;
        }
    }
}
