package com.cyteto.coyoacan;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * List fragment counterpart of TrackedFragment: on every resume it sends a Google Analytics screen
 * view named after the subclass's simple class name. It uses the tracker that onCreate fetches
 * from the host activity.
 */
public abstract  class TrackedListFragment extends ListFragment {

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = EasyTracker.getInstance(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();

        // screen name parameter
        tracker.set("&cd", getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
    }
}
