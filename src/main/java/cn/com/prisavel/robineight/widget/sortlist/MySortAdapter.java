/*
 * Sorts the adapter's rows, both at construction and on every setmDatas, with one comparator that
 * groups them by first letter, and answers SideBar's lookups of a letter's first row. The key is
 * found by reflection, so any item type works without a shared interface.
 */
package cn.com.prisavel.robineight.widget.sortlist;

import android.content.Context;

import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * CommonAdapter for a list that SideBar indexes by letter. The rows are kept sorted by their sort
 * key: the item's getName_en(), else getName(), else toString(). Keys that do not start with a
 * letter A-Z come last, under "#".
 */
public class MySortAdapter<T> extends CommonAdapter<T> {

    /**
     * Rows are ordered by letter A..Z, with "#" after every letter, and within a letter by key
     * ignoring case. Keys "bob", "Alice" and "9x" sort to Alice, bob, 9x.
     */
    private static final Comparator<Object> BY_KEY = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            String la = getLetter(a), lb = getLetter(b);
            if (!la.equals(lb)) {
                if ("#".equals(la)) return 1;
                if ("#".equals(lb)) return -1;
                return la.compareTo(lb);
            }
            return getSortKey(a).compareToIgnoreCase(getSortKey(b));
        }
    };

    public MySortAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        // Collections.sort reorders the caller's list in place before the superclass receives it.
        super(context, sort(mDatas), itemLayoutId);
    }

    /**
     * Rows show what the subclass's convert sets; this level adds nothing to a row.
     */
    @Override
    public void convert(ViewHolder helper, T item, int position) {
    }

    @Override
    public void setmDatas(List<T> mDatas) {
        super.setmDatas(sort(mDatas));
    }

    /**
     * The first row whose letter is the given one ("A".."Z" or "#"), or -1 when there is none.
     */
    public int getPositionForLetter(String letter) {
        // A linear scan is enough: because the rows are sorted, the first match is the start of
        // that letter's block.
        for (int i = 0; i < getCount(); i++) {
            if (getLetter(getItem(i)).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private static <E> List<E> sort(List<E> list) {
        // A null list is passed on unsorted.
        if (list != null) {
            Collections.sort(list, BY_KEY);
        }
        return list;
    }

    static String getLetter(Object item) {
        String key = getSortKey(item);
        if (key.length() > 0) {
            // Upper-casing with Locale.US keeps the device locale from changing which letter a key
            // maps to.
            String first = key.substring(0, 1).toUpperCase(Locale.US);
            // Digits, symbols and non-Latin first characters all fall under "#".
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }

    static String getSortKey(Object item) {
        if (item == null) {
            return "";
        }
        for (String getter : new String[]{"getName_en", "getName"}) {
            try {
                // Only a public getter with no arguments is found. A missing method, a failed
                // call, or a blank or null result all fall through to the next getter.
                Object value = item.getClass().getMethod(getter).invoke(item);
                if (value != null && value.toString().trim().length() > 0) {
                    return value.toString().trim();
                }
            } catch (Exception e) {
                // this item has no such getter: try the next one
            }
        }
        // The item is non-null here, so this is its toString().
        return String.valueOf(item);
    }
}
