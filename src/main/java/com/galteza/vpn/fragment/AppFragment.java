package com.galteza.vpn.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens shown in MainActivity's content area.
 */
public abstract class AppFragment extends Fragment {
}
