/*
 * Joins BaseFragment with the Defines interface for the app's fragments.
 */
package com.zallevan.school.ui.fragment;

import com.zallevan.library.app.ui.BaseFragment;
import com.zallevan.school.ui.Defines;

public abstract class ExtraFragment extends BaseFragment implements Defines{

}
