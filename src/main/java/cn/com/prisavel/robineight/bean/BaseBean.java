/*
 * Fields every answer shares, inherited by the other answer beans; implementing Serializable here
 * makes each subclass serializable too.
 */
package cn.com.prisavel.robineight.bean;

import java.io.Serializable;

/**
 * Common part of every answer: error 0 means success, detail is the readable message.
 */
public class BaseBean implements Serializable {

    /**
     * 0 until set, which reads as success.
     */
    private int error;
    private String detail;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
