/*
 * Builds, in code, a vertical watch layout of a hidden search field, a hidden status line and a
 * swipe-to-refresh list that takes the rest of the height. User input flows outward: edits, the
 * keyboard's search key, taps, long presses and swipes each go to the one registered listener, and
 * are dropped while none is set. Results flow inward through setSearching and setListItems, which
 * fill the items list that the list's adapter also reads. A WearListViewAdpater must be set before
 * any item is shown, because every row takes its bullet and text from it.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch screen with a list of items under a search field. The items of a search are shown only
 * while the field still holds that search; while a search runs, the field says so.
 */
public class SearchableListActivityLayout<T> extends LinearLayout {
    private final EditText searchField;
    private final TextView searchingText;
    private final SwipeRefreshLayout refreshLayout;
    private final ListView listView;
    /**
     * Read by createRow for each row's bullet colour, bullet icon and text, so it must be set
     * before setListItems adds any item.
     */
    private WearListViewAdpater<T> listAdapter;
    private OnUserInteractionListener<T> listener;
    /**
     * Shared with the ArrayAdapter and the click handlers; setListItems changes it in place and
     * then notifies the adapter, so a click position always indexes the shown contents.
     */
    private final List<T> items = new ArrayList<T>();

    /**
     * Only one listener is held at a time; setting another replaces it.
     */
    public interface OnUserInteractionListener<T> {
        /**
         * Receives the field's whole text when the keyboard's action key is pressed.
         */
        void onSearchFilterEntered(String newSearchFilter);

        /**
         * Receives the field's whole text after every edit, not just the changed part.
         */
        void onSearchFilterChanged(String newSearchFilter);

        void onItemClicked(T item);

        void onItemLongClicked(T item);

        void onSwipeRefreshed();
    }

    public SearchableListActivityLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // Starts hidden until setSearchEnabled(true); the search IME action makes the keyboard
        // offer a search key, whose press reaches the editor action listener below.
        searchField = new EditText(context);
        searchField.setHint(R.string.search_hint);
        searchField.setSingleLine();
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setVisibility(GONE);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onSearchFilterChanged(s.toString());
                }
            }
        });
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            if (listener != null) {
                listener.onSearchFilterEntered(getSearchFilter());
            }
            // False marks the action as not consumed, so the editor's default handling still runs
            // after the listener is told.
            return false;
        });
        addView(searchField, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Shown with the searched filter by setSearching and hidden again by setListItems.
        searchingText = new TextView(context);
        searchingText.setGravity(Gravity.CENTER_HORIZONTAL);
        searchingText.setVisibility(GONE);
        addView(searchingText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        listView = new ListView(context);
        // Resource id 0 is never inflated because getView is overridden; each call builds a new
        // row for the position's item through createRow.
        listView.setAdapter(new ArrayAdapter<T>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createRow(getItem(position));
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClicked(items.get(position));
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemLongClicked(items.get(position));
            }
            // True consumes the long press, so it does not also count as a click.
            return true;
        });
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped before the listener runs, so it never stays on however long
            // the listener's work takes.
            refreshLayout.setRefreshing(false);
            if (listener != null) {
                listener.onSwipeRefreshed();
            }
        });
        // Height 0 with weight 1 gives the list all vertical space left after the field and the
        // status line.
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private View createRow(T item) {
        // 40 dp in pixels; at a density of 2.0 size is 80, giving 20 px row padding, an 80 x 80
        // bullet and 16 px padding inside the bullet.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(size / 4, size / 4, size / 4, size / 4);

        ImageView bullet = new ImageView(getContext());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(listAdapter.getBulletColor(item));
        // The oval drawable is the bullet's background, and CENTER_INSIDE with the padding keeps
        // the icon inside the circle.
        bullet.setBackground(circle);
        bullet.setImageResource(listAdapter.getBulletIcon(item));
        bullet.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bullet.setPadding(size / 5, size / 5, size / 5, size / 5);
        row.addView(bullet, size, size);

        TextView text = new TextView(getContext());
        text.setText(listAdapter.getText(item));
        text.setPadding(size / 4, 0, 0, 0);
        row.addView(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return row;
    }

    public void setSearchEnabled(boolean enabled) {
        searchField.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setListAdapter(WearListViewAdpater<T> listAdapter) {
        this.listAdapter = listAdapter;
    }

    public void setOnUserInteractionListener(OnUserInteractionListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows that a search for the filter runs.
     */
    public void setSearching(String filter) {
        searchingText.setText(getContext().getString(R.string.searching, filter));
        searchingText.setVisibility(VISIBLE);
    }

    /**
     * Shows the items found for the filter (null for no search), unless the search field holds
     * another search by now.
     */
    public void setListItems(String filter, List<T> newItems) {
        // A null filter counts as the empty search. Example: the field holds "par" when results
        // for "pa" arrive; the strings differ, so the results are dropped and the status line
        // stays until the "par" results come.
        if (!getSearchFilter().equals(filter == null ? "" : filter)) {
            return;
        }
        searchingText.setVisibility(GONE);
        items.clear();
        items.addAll(newItems);
        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public String getSearchFilter() {
        return searchField.getText().toString();
    }

    public void disableRefreshing() {
        // Turns off the swipe gesture, so onSwipeRefreshed is no longer raised.
        refreshLayout.setEnabled(false);
    }
}
