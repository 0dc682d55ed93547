package com.android.music.list.data;

import android.database.AbstractCursor;

import java.util.ArrayList;

/** A cursor over rows held in lists, one list of values per row, in the order of the columns. */
public class ArrayListCursor extends AbstractCursor {
    private final String[] mColumns;
    private final ArrayList<ArrayList> mRows;

    public ArrayListCursor(String[] columns, ArrayList<ArrayList> rows) {
        mColumns = columns;
        mRows = rows;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public String[] getColumnNames() {
        return mColumns;
    }

    private Object get(int column) {
        return mRows.get(getPosition()).get(column);
    }

    @Override
    public String getString(int column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Object value = get(column);
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString());
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Object value = get(column);
        return value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue()
                : Double.parseDouble(value.toString());
    }

    @Override
    public boolean isNull(int column) {
        return get(column) == null;
    }
}
