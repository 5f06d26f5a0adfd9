/*
 * Holds a score result: a ResultEntitiy and a list of campaign entries typed from
 * CampaignListBean. ResultEntitiy carries the user's name, avatar URL, calculation time, level,
 * uuid and integer score. It is a static nested class that itself extends BaseBean, so it carries
 * whatever BaseBean holds in addition to its own fields. EffectRankbean reuses it for its own
 * kol_value.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

public class EffectResultBean extends BaseBean {

    private ResultEntitiy kol_value;

    /**
     * Entries reuse the nested CampaignEntity type from CampaignListBean; null until set.
     */
    private List<CampaignListBean.CampaignInviteEntity.CampaignEntity> campaigns;

    public ResultEntitiy getKol_value() {
        return kol_value;
    }

    public void setKol_value(ResultEntitiy kol_value) {
        this.kol_value = kol_value;
    }

    public List<CampaignListBean.CampaignInviteEntity.CampaignEntity> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<CampaignListBean.CampaignInviteEntity.CampaignEntity> campaigns) {
        this.campaigns = campaigns;
    }

        public static class ResultEntitiy extends BaseBean {

        private String name;
        private String avatar_url;

        /**
         * Calculation time kept as a raw String; nothing here parses or validates it.
         */
        private String cal_time;

            private String influence_level;
            private String kol_uuid;

        public String getKol_uuid() {
            return kol_uuid;
        }

        public void setKol_uuid(String kol_uuid) {
            this.kol_uuid = kol_uuid;
        }

        /**
         * Declared after the uuid accessors but an ordinary instance field; being an int it reads
         * 0 until set, never null.
         */
        private int influence_score;

        public int getInfluence_score() {
            return influence_score;
        }

        public void setInfluence_score(int influence_score) {
            this.influence_score = influence_score;
        }

        public String getInfluence_level() {
            return influence_level;
        }

        public void setInfluence_level(String influence_level) {
            this.influence_level = influence_level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getCal_time() {
            return cal_time;
        }

        public void setCal_time(String cal_time) {
            this.cal_time = cal_time;
        }
    }
}
