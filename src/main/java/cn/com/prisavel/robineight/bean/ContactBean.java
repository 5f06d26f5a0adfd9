/*
 * One contact's name and mobile number, a plain holder that does not extend BaseBean.
 */
package cn.com.prisavel.robineight.bean;

import com.google.gson.annotations.Expose;

/**
 * 通讯录联系人; the @Expose fields are what is uploaded.
 */
public class ContactBean {

    @Expose
    private String name;
    @Expose
    private String mobile;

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
}
