package cn.com.prisavel.robineight.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import cn.com.prisavel.robineight.bean.ContactBean;
import cn.com.prisavel.robineight.common.MyApp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone's contacts (name and number, one entry per distinct pair) off the main thread,
 * keeps them in MyApp and then tells the listener, if any, on the main thread. Without the
 * permission to read contacts the list is empty.
 */
public class ContactNativeTask extends AsyncTask<Void, Void, List<ContactBean>> {

    private final Context context;
    private final IGetContactSuccess listener;

    public ContactNativeTask(Context context) {
        this(context, null);
    }

    public ContactNativeTask(Context context, IGetContactSuccess listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<ContactBean> doInBackground(Void... params) {
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        Set<String> seen = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // Spaces and dashes are dropped, and the +86 before a mainland mobile number.
                String mobile = number.replaceAll("[^0-9+]", "").replaceFirst("^\\+?86(?=1\\d{10}$)", "");
                if (mobile.length() == 0 || !seen.add(name + "\n" + mobile)) {
                    continue;
                }
                ContactBean bean = new ContactBean();
                bean.setName(name);
                bean.setMobile(mobile);
                contacts.add(bean);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(List<ContactBean> contacts) {
        MyApp.getMg().setContactBeans(contacts);
        if (listener != null) {
            listener.onGetContactSuccess(contacts);
        }
    }

    public interface IGetContactSuccess {
        void onGetContactSuccess(List<ContactBean> contacts);
    }
}
