/*
 * Empty Fragment subclass that adds no behavior to the androidx Fragment.
 */
package com.drarovia.phone.tuicore.component.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
