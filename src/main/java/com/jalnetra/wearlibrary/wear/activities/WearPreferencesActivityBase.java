/*
 * A subclass supplies the Preference list once, at creation. Each row is shown through the
 * Preference's own view, and a tap is forwarded to onPreferenceClick, which does nothing unless
 * overridden.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A watch screen that shows preferences as a list, with their icons and titles, and hands a click
 * on one to onPreferenceClick.
 */
public abstract class WearPreferencesActivityBase extends WearActivityBase {

    /**
     * Called once, in onCreate; the returned list backs both the adapter and the click lookup.
     */
    protected abstract List<Preference> getPreferences();

    protected void onPreferenceClick(Preference preference) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Preference> preferences = getPreferences();
        ListView list = new ListView(this);
        // Resource 0 is never inflated, because getView is overridden.
        list.setAdapter(new ArrayAdapter<Preference>(this, 0, preferences) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passing null builds a new view each time instead of reusing convertView.
                return getItem(position).getView(null, parent);
            }
        });
        // position indexes the same list the adapter shows, so the click reaches the preference
        // that was tapped.
        list.setOnItemClickListener((parent, view, position, id) -> onPreferenceClick(preferences.get(position)));
        setContentView(list);
    }
}
