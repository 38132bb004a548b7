package dn.library.utility.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter for a TableView: sections of rows, each section led by a header. The list
 * positions run header, rows, next header, ... e.g. sections of 2 and 1 rows give 5 positions.
 * Headers cannot be clicked.
 */
public abstract class SectionAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public Object getRowItem(int section, int row) {
        return null;
    }

    /**
     * Section and row of a list position; the row is -1 for the section's header.
     */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int size = getRowCount(section) + 1;
            if (position < size) {
                return new int[] { section, position - 1 };
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No section holds position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getRowCount(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? null : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        return place[1] < 0
                ? getHeaderView(place[0], convertView, parent)
                : getRowView(place[0], place[1], convertView, parent);
    }
}
