/*
 * Answer listing the third-party identities linked to the account, each with provider, uid, name
 * and avatar URL. Every type here is Serializable, so the whole list can be serialized as one
 * object.
 */
package cn.com.prisavel.robineight.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 已绑定的第三方账号 (provider weibo / wechat / qq).
 */
public class OtherLoginListBean extends BaseBean implements Serializable {

    /**
     * Null until set; an empty list and a missing one are different states.
     */
    private List<OtherLoginBean> identities;

    public List<OtherLoginBean> getIdentities() {
        return identities;
    }

    public void setIdentities(List<OtherLoginBean> identities) {
        this.identities = identities;
    }

    public static class OtherLoginBean implements Serializable {

        /**
         * provider is a free string, so code matching it must compare the exact text sent.
         */
        private String provider;
        private String uid;
        private String name;
        private String avatar_url;

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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
    }
}
