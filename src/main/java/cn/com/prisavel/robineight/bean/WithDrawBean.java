/*
 * Withdraw answer carrying only BaseBean's error code and message.
 */
package cn.com.prisavel.robineight.bean;

public class WithDrawBean extends BaseBean {
}
