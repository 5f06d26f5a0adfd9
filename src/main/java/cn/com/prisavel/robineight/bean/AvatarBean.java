/*
 * Answer that adds the avatar URL to the error code and message inherited from BaseBean.
 */
package cn.com.prisavel.robineight.bean;

public class AvatarBean extends BaseBean {

    private String avatar_url;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
