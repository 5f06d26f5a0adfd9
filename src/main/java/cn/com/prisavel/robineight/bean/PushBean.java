/*
 * Plain holder for a push message, not a BaseBean: PushMessageReceiver parses its JSON payload
 * into this and posts it only when action is non-null. The counts are kept as strings.
 */
package cn.com.prisavel.robineight.bean;

/**
 * 推送消息的内容, posted on the Bus: action says what happened.
 */
public class PushBean {

    private String action;
    private String new_income;
    private String unread_message_count;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNew_income() {
        return new_income;
    }

    public void setNew_income(String new_income) {
        this.new_income = new_income;
    }

    public String getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(String unread_message_count) {
        this.unread_message_count = unread_message_count;
    }
}
