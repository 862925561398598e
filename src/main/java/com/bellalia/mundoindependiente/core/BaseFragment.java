/*
 * Shared base for the screens. A subclass stores its inflated view with setFragmentView and then
 * returns super.onCreateView. withArguments builds the string-only argument bundles the screens
 * read back.
 */
package com.bellalia.mundoindependiente.core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's screens. A subclass inflates its view, hands it to setFragmentView and returns
 * super.onCreateView; MainActivity's "Actualizar" calls update() on the screen shown.
 */
public class BaseFragment extends Fragment {

    /**
     * Stays null until setFragmentView is called.
     */
    private View fragmentView;

    public void setFragmentView(View view) {
        fragmentView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, meaning no UI, when the subclass has not called setFragmentView first.
        return fragmentView;
    }

    /**
     * Does nothing by default, so Actualizar has no effect on screens that don't override it.
     */
    public void update() {

    }

    // Sets the fragment's string arguments, given as key, value, key, value...
    public static <T extends Fragment> T withArguments(T fragment, String... keysAndValues) {
        Bundle params = new Bundle();
        // Takes pairs: ("a","1","b","2") gives a=1 and b=2. An odd count throws on the missing
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        fragment.setArguments(params);
        return fragment;
    }
}
