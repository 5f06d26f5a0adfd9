/*
 * One page of campaign invites as the server answers it: the page count, the invites, each
 * wrapping its campaign, and optionally the message counters. All members are plain getter and
 * setter pairs, so the beans only hold what was set, and every reference stays null and every
 * number 0 or false until then. CampaignInviteEntity and CampaignEntity are Serializable, so an
 * invite can be serialized with its campaign. CampaignInviteBean reuses the same entity for a
 * single invite.
 */
package cn.com.prisavel.robineight.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 活动邀请列表; message_stat comes with with_message_stat=y.
 */
public class CampaignListBean extends BaseBean {

    /**
     * Page count the invites are split into; 0 until set.
     */
    private int total_pages;
    /**
     * Invites of this page only; null, not empty, until set, so callers check before iterating.
     */
    private List<CampaignInviteEntity> campaign_invites;
    /**
     * Counters for the message screen; null unless the answer carried them.
     */
    private MsgStatusbean message_stat;

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public List<CampaignInviteEntity> getCampaign_invites() {
        return campaign_invites;
    }

    public void setCampaign_invites(List<CampaignInviteEntity> campaign_invites) {
        this.campaign_invites = campaign_invites;
    }

    public MsgStatusbean getMessage_stat() {
        return message_stat;
    }

    public void setMessage_stat(MsgStatusbean message_stat) {
        this.message_stat = message_stat;
    }

    /**
     * One invite: its state, earnings, screenshot fields, share link and the campaign it points
     * to.
     */
    public static class CampaignInviteEntity implements Serializable {

        private int id;
        /**
         * status, tag and img_status are kept as the strings sent; nothing here restricts their
         * values.
         */
        private String status;
        private String tag;
        /**
         * A float, so amounts such as 0.1 are held only approximately; round or format before
         * showing or adding them up.
         */
        private float earn_money;
        private int avail_click;
        private String img_status;
        private String screenshot;
        /**
         * Both screenshot flags are false until set.
         */
        private boolean can_upload_screenshot;
        private boolean start_upload_screenshot;
        /**
         * List of integers left null until set; an empty list and a missing one are different
         * states here.
         */
        private List<Integer> upload_interval_time;
        /**
         * uuid and share_url are plain strings, null until set.
         */
        private String uuid;
        private String share_url;
        /**
         * approved_at is kept as the text sent and never parsed here.
         */
        private String approved_at;
        /**
         * The campaign this invite belongs to; null until set, so getCampaign().getName() needs a
         * null check first.
         */
        private CampaignEntity campaign;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public float getEarn_money() {
            return earn_money;
        }

        public void setEarn_money(float earn_money) {
            this.earn_money = earn_money;
        }

        public int getAvail_click() {
            return avail_click;
        }

        public void setAvail_click(int avail_click) {
            this.avail_click = avail_click;
        }

        public String getImg_status() {
            return img_status;
        }

        public void setImg_status(String img_status) {
            this.img_status = img_status;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public void setScreenshot(String screenshot) {
            this.screenshot = screenshot;
        }

        public boolean isCan_upload_screenshot() {
            return can_upload_screenshot;
        }

        public void setCan_upload_screenshot(boolean can_upload_screenshot) {
            this.can_upload_screenshot = can_upload_screenshot;
        }

        public boolean isStart_upload_screenshot() {
            return start_upload_screenshot;
        }

        public void setStart_upload_screenshot(boolean start_upload_screenshot) {
            this.start_upload_screenshot = start_upload_screenshot;
        }

        public List<Integer> getUpload_interval_time() {
            return upload_interval_time;
        }

        public void setUpload_interval_time(List<Integer> upload_interval_time) {
            this.upload_interval_time = upload_interval_time;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getApproved_at() {
            return approved_at;
        }

        public void setApproved_at(String approved_at) {
            this.approved_at = approved_at;
        }

        public CampaignEntity getCampaign() {
            return campaign;
        }

        public void setCampaign(CampaignEntity campaign) {
            this.campaign = campaign;
        }

        /**
         * Campaign as embedded in an invite; Serializable so it goes along when its
         * CampaignInviteEntity is serialized.
         */
        public static class CampaignEntity implements Serializable {

            /**
             * id is 0 until set; the invite has its own separate id, so the two must not be
             * swapped.
             */
            private int id;
            private String name;
            private String description;
            private String url;
            private String img_url;
            private String brand_name;
            private String status;
            /**
             * per_budget_type is a free string beside the float per_action_budget; nothing here
             * ties the two together.
             */
            private String per_budget_type;
            /**
             * The three budget amounts are floats with the same rounding as earn_money;
             * remain_budget is not derived from the others here, it is whatever was set.
             */
            private float per_action_budget;
            private float remain_budget;
            private float take_budget;
            /**
             * start_time and deadline are strings as sent; compare them only after parsing, since
             * string order matches time order only for a fixed format.
             */
            private String start_time;
            private String deadline;
            /**
             * Null until set, like the invite's upload_interval_time, which has the same
             * List<Integer> shape.
             */
            private List<Integer> interval_time;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public void setBrand_name(String brand_name) {
                this.brand_name = brand_name;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getPer_budget_type() {
                return per_budget_type;
            }

            public void setPer_budget_type(String per_budget_type) {
                this.per_budget_type = per_budget_type;
            }

            public float getPer_action_budget() {
                return per_action_budget;
            }

            public void setPer_action_budget(float per_action_budget) {
                this.per_action_budget = per_action_budget;
            }

            public float getRemain_budget() {
                return remain_budget;
            }

            public void setRemain_budget(float remain_budget) {
                this.remain_budget = remain_budget;
            }

            public float getTake_budget() {
                return take_budget;
            }

            public void setTake_budget(float take_budget) {
                this.take_budget = take_budget;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getDeadline() {
                return deadline;
            }

            public void setDeadline(String deadline) {
                this.deadline = deadline;
            }

            public List<Integer> getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(List<Integer> interval_time) {
                this.interval_time = interval_time;
            }
        }
    }

    /**
     * Message counters, held as strings exactly as sent; parse them before doing arithmetic, and
     * expect null for any counter not set.
     */
    public static class MsgStatusbean {

        /**
         * The no-argument constructor leaves both counters null.
         */
        public MsgStatusbean() {
        }

        /**
         * Sets only the unread count; new_income stays null.
         */
        public MsgStatusbean(String unread_message_count) {
            this.unread_message_count = unread_message_count;
        }

        private String unread_message_count;
        private String new_income;

        public String getUnread_message_count() {
            return unread_message_count;
        }

        public void setUnread_message_count(String unread_message_count) {
            this.unread_message_count = unread_message_count;
        }

        public String getNew_income() {
            return new_income;
        }

        public void setNew_income(String new_income) {
            this.new_income = new_income;
        }
    }
}
