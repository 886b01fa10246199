/*
 * Base for fragments that can handle the back press themselves.
 */
package qa.MozaicGO.Android.fragments;

import android.support.v4.app.Fragment;

public abstract class BackHandleFragment extends Fragment {

	public abstract boolean onBackPressed();
}
