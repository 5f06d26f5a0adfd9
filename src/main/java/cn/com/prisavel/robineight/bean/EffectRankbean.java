/*
 * Holds a ranking response: the user's own score record reused from EffectResultBean, a list of
 * contacts with scores and flags, a rank index kept as a String, and a joined count. Contacts are
 * a plain nested class, and unlike the article entities they are not Serializable.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

public class EffectRankbean extends BaseBean {
   /**
    * Same entity type as EffectResultBean's kol_value, so both responses share one shape for the
    * score record.
    */
   private EffectResultBean.ResultEntitiy kol_value;

    public EffectResultBean.ResultEntitiy getKol_value() {
        return kol_value;
    }

    public void setKol_value(EffectResultBean.ResultEntitiy kol_value) {
        this.kol_value = kol_value;
    }

    /**
     * Null until set; each ContactBean holds one contact's score, name, mobile number and two
     * flags.
     */
    private List<ContactBean> contacts;
    private String rank_index;
    private int joined_count;

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    public String getRank_index() {
        return rank_index;
    }

    public void setRank_index(String rank_index) {
        this.rank_index = rank_index;
    }

    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    public static class ContactBean {

        /**
         * Score is a String here, while ResultEntitiy stores influence_score as an int, so
         * comparing the two needs a parse.
         */
        private String influence_score;
        private String name;
        private String mobile;
        private boolean joined;
      /**
       * Kept apart from joined; neither setter changes the other flag.
       */
      private boolean invite_status;

        public boolean isInvite_status() {
            return invite_status;
        }

        public void setInvite_status(boolean invite_status) {
            this.invite_status = invite_status;
        }

        public String getInfluence_score() {
            return influence_score;
        }

        public void setInfluence_score(String influence_score) {
            this.influence_score = influence_score;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isJoined() {
            return joined;
        }

        public void setJoined(boolean joined) {
            this.joined = joined;
        }
    }
}
