/*
 * Shows the detail view for one selected video-on-demand item by inflating a container layout and
 * placing a child fragment in it, chosen from a bundle. onCreate uses the saved state when there
 * is one and the arguments otherwise. init picks a series or a movie fragment from the category
 * and the item's vodtype, and uses the compat variant when the isLarge resource is true.
 * onSaveInstanceState copies the arguments into the saved state so a recreated fragment rebuilds
 * the same child.
 */
package qa.MozaicGO.Android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;

//Container For The Movies / Series
public class Z_OLD_VodDetailFragment extends Fragment {
    /**
     * View id that receives the chosen child fragment in the replace transaction below.
     */
    public static final int FRAGMENT_CONTAINER = R.id.FrmContainer;
    private static final boolean D = true;
    private static final String TAG = "VodDetailFragment";

    public Z_OLD_VodDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView()");

        View mView = inflater.inflate(R.layout.vod_container, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copying the arguments here lets onCreate take the saved-state branch after recreation
        // and still find the type, vods and idx keys.
        outState.putAll(getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            init(savedInstanceState);
        } else {
            init(getArguments());
        }
    }

    private void init(Bundle bundle) {
        if (D) Log.d(TAG, "init()");

        // Without a type key nothing is shown. A bundle with type but no idx also leaves the
        // container empty, because the child is only chosen inside the idx branch.
        if (bundle == null || !bundle.containsKey("type")) {
            return;
        }

        ArrayList<Vod> films = (ArrayList<Vod>) bundle.getSerializable("vods");

        android.support.v4.app.Fragment nextFragment = null;

        if (bundle.containsKey("idx")) {
            int idx = bundle.getInt("idx");
            String category = bundle.getString("type");
            String vodType = films.get(idx).getVodtype();

            if (D) Log.d(TAG, "init() vodType=" + vodType + " category=" + category);
            // A movie fragment is chosen for category 2023 or 1129, and for 2024 only when the
            // item's vodtype is 0. For example, category 2024 with vodtype 1, or any other
            // category, gives a series fragment.
            if (!category.equals("2023") && !category.equals("1129") && (!vodType.equals("0") || !category.equals("2024"))) {
                if (getResources().getBoolean(R.bool.isLarge)) {
                    nextFragment = new SeriesFragmentCompat();
                } else {
                    nextFragment = new SeriesFragment();
                }

            } else {
                if (getResources().getBoolean(R.bool.isLarge)) {
                    nextFragment = new MoviesFragmentCompat();
                } else {
                    nextFragment = new MoviesFragment();
                }
            }

            if (bundle != null) {
                if (bundle.containsKey("idx")) {
                    nextFragment.setArguments(bundle);
                }
            }
            // The child receives the whole bundle, so it sees the same vods list and idx that
            // drove the choice.
            this.getChildFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, nextFragment).commit();
        }
    }
}
