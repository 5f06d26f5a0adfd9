/*
 * Answer carrying one invite, typed with the list answer's CampaignInviteEntity so a single invite
 * and a list item have the same shape.
 */
package cn.com.prisavel.robineight.bean;

public class CampaignInviteBean extends BaseBean {

    private CampaignListBean.CampaignInviteEntity campaign_invite;

    public CampaignListBean.CampaignInviteEntity getCampaign_invite() {
        return campaign_invite;
    }

    public void setCampaign_invite(CampaignListBean.CampaignInviteEntity campaign_invite) {
        this.campaign_invite = campaign_invite;
    }
}
