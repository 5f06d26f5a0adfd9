/*
 * Abstract list adapter over a LinkedList that the caller passes in and that is held by reference,
 * not copied. Count and item read straight from it, so subclasses only build the row views.
 */
package cn.com.prisavel.robineight.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.LinkedList;

public abstract class MyQueueAdapter<T> extends BaseAdapter {

    public LinkedList<T> mQ;
    public Context mContext;

    public MyQueueAdapter(LinkedList<T> mQ, Context mContext) {
        this.mQ = mQ;
        this.mContext = mContext;
    }

    private MyQueueAdapter(){
    }

    @Override
    public int getCount() {
        return mQ.size();
    }

    @Override
    public Object getItem(int position) {
        return mQ.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id shifts when entries are added or removed
        // ahead of it.
        return position;
    }

}
