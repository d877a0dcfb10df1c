/*
 * Abstract parent that adds no members of its own; subclasses implement FragmentInterface's
 * methods.
 */
package com.jalbevan.apps.ig.tv.downloader.fragment;

import android.support.v4.app.Fragment;

import com.jalbevan.apps.ig.tv.downloader.utility.FragmentInterface;

public abstract class BaseFragment extends Fragment implements FragmentInterface {


}
