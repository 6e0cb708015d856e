package app.ui.suggest;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import androidx.appcompat.widget.y0;

public final class CursorFilter extends Filter {
    public a_2 a;

    public CursorFilter(a_2 adapter) {
        this.a = adapter;
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        a_2 ref = a;
        Cursor cursor = (Cursor) resultValue;
        return ((y0) ref).d(cursor);
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = null;

        y0 adapter = (y0) a;

        String str;
        // A null constraint runs the query with an empty string.
        if (constraint == null) {
            str = "";
        } else {
            str = constraint.toString();
        }

        // Zero is View.VISIBLE. When m or its window is not visible, no query runs and the result
        // is empty.
        if (adapter.m.getVisibility() == 0 && adapter.m.getWindowVisibility() == 0) {

            try {
                cursor = adapter.h(adapter.n, str);

                if (cursor != null) {
                    // getCount is called here on the filtering thread, so any failure inside it is
                    // caught below.
                    cursor.getCount();
                }

            } catch (RuntimeException re) {
                // A failing query is logged and treated as no results.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", re);
                cursor = null;
            }
        }

        Filter.FilterResults results = new Filter.FilterResults();

        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        a_2 ref = a;

        Cursor oldCursor = ((BaseCursorAdapter) ref).cursor;
        // A null result leaves the current cursor in place. Passing the cursor already held is
        // skipped.
        if (results.values != null && results.values != oldCursor) {

            Object obj = results.values;
            Cursor cursor = (Cursor) obj;
            ((y0) ref).c(cursor);
        }
    }

    public interface a_2 {
    }
}
