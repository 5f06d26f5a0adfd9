package cn.com.prisavel.robineight.common;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import cn.com.prisavel.robineight.bean.ContactBean;
import cn.com.prisavel.robineight.task.ContactNativeTask;

import java.util.List;

/**
 * One observer per process. It keeps the Context from the first getInstance call.
 */
public class ContactObserver extends ContentObserver {
    private static ContactObserver contactObserver;
    private Context activity;
    private Handler handler;

    private ContactObserver(Context activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Every call starts a ContactNativeTask, even when the observer already exists.
     */
    public static ContactObserver getInstance(Context activity, List<ContactBean> contactBeans) {
        if (contactObserver == null) {
            synchronized (ContactObserver.class) {
                if (contactObserver == null) {
                    // With a null handler, onChange is delivered on a binder thread, not the main
                    // thread.
                    contactObserver = new ContactObserver(activity, null);
                }
            }
        }
        new ContactNativeTask(activity).execute();
        return contactObserver;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Each change notification starts its own task, so a burst of changes starts several.
        new ContactNativeTask(activity).execute();
    }

}
