/*
 * Holds the screenshot URL returned for an upload; null until set.
 */
package cn.com.prisavel.robineight.bean;

public class UploadSnapBean extends BaseBean {

    private String screenshot_url;

    public String getScreenshot_url() {
        return screenshot_url;
    }

    public void setScreenshot_url(String screenshot_url) {
        this.screenshot_url = screenshot_url;
    }
}
