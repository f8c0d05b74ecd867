/*
 * Hosts an NBBaseContainer. newInstance stores the startup info in the arguments Bundle so that it
 * survives fragment recreation, onCreateView builds the container from it, and back presses are
 * passed on to the container.
 */
package com.tencent.up.nb.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** An NB page as a fragment: holds an NBBaseContainer. */
public class NBBaseFragment extends Fragment {
    private static final String ARG_STARTUP_INFO = "nb_startup_info";

    /**
     * Copied into the container only in onCreateView, so it must be set before then; a later
     * assignment doesn't reach the container.
     */
    public NBCoreListener coreListener;
    private NBBaseContainer container;

    public static NBBaseFragment newInstance(NBStartupInfo startupInfo) {
        NBBaseFragment fragment = new NBBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STARTUP_INFO, startupInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
        // requireArguments throws when the fragment wasn't made through newInstance.
        NBStartupInfo info = (NBStartupInfo) requireArguments().getSerializable(ARG_STARTUP_INFO);
        container = NBBaseContainer.newInstance(requireActivity(), info);
        container.coreListener = coreListener;
        return container;
    }

    /** True when the page took the back press. */
    public boolean onBackPressed() {
        // Before the view exists, the fragment never takes the back press.
        return container != null && container.onBackPressed();
    }
}
