/*
 * Holds one page of messages: three paging counters and the list of MsgBean entries for that page.
 * Each MsgBean carries an int id, title, type string, read flag, two time strings, logo URL, item
 * id, description and name. Its url and sender are typed Object and returned uncast. Both the page
 * and each message extend BaseBean. No method derives anything, so callers compare current_page
 * with total_pages themselves to know whether more pages exist.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

public class MsgListBean extends BaseBean {

    /**
     * Paging counters are stored as set; for example current_page 2 with total_pages 2 marks the
     * last page, but nothing here computes that.
     */
    private int total_pages;
    private int current_page;
    private int per_page;

    private List<MsgBean> messages;

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public void setMessages(List<MsgBean> messages) {
        this.messages = messages;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public List<MsgBean> getMessages() {
        return messages;
    }

    // 消息
    public static class MsgBean extends BaseBean {
        private int id;
        private String title;
        private String message_type;
        /**
         * The field name yields the getter isIs_read, following the usual boolean getter pattern.
         */
        private boolean is_read;
        /**
         * Typed Object, so callers must check the runtime type before use; getUrl returns it
         * without a cast.
         */
        private Object url;
        private String logo_url;
        /**
         * Also typed Object and returned uncast, so its runtime type must be checked in the same
         * way as url.
         */
        private Object sender;
        private String item_id;
        private String desc;
        /**
         * Both timestamps are kept as raw Strings; nothing here parses or compares them.
         */
        private String read_at;
        private String created_at;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage_type(String message_type) {
            this.message_type = message_type;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public void setUrl(Object url) {
            this.url = url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public void setSender(Object sender) {
            this.sender = sender;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setRead_at(String read_at) {
            this.read_at = read_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage_type() {
            return message_type;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public Object getUrl() {
            return url;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public Object getSender() {
            return sender;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getDesc() {
            return desc;
        }

        public String getRead_at() {
            return read_at;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
