/*
 * Shows a grid of on-demand video posters for one category id, read through SQLUtils, with two
 * popup menus: one picks a subcategory and, for ids 1129 and 1131 only, one picks a language.
 * onCreateView builds the popups and empty lists. InitControls then sets the title and background
 * from catId, wires both popup listeners and calls setDefLangAndCat to load the default English
 * view. Every change rebuilds the shared vodList through getVodList or fixed queries, optionally
 * strips items whose ids appear in the four categories queried by removeArabicContentFromEnglish,
 * and installs a new CustomGridViewAdapter. Tapping a poster opens TopSliderFragment with the
 * whole list and the tapped index.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class OnDemandGridViewFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OnDemandGridViewFragment.class.getSimpleName();
    private static final boolean D = false;

    /**
     * Static, so it is shared by every instance; onCreateView resets it to 0 and the adapter's
     * first getView on a small screen fills it from the image width.
     */
    public static int minHeight = 0;

    private View view;

    private TextView txttitle = null, txtFilterText = null, txttotalvideo = null,
            txtFilterTextLang = null;
    private FrameLayout frm = null;
    private LinearLayout lnr = null, lang = null;

    private GridView  grid_view = null;
    private CustomGridViewAdapter customGridAdapter = null;

    private SQLUtils sqlUtils = null;

    /**
     * Both are assigned in onCreateView and read by the adapter and InitControls, so they are only
     * valid once a view has been created.
     */
    private static Resources res = null;
    private static boolean isLarge = false;


    private ArrayList<Vod> vodList = null;
    private ArrayList<Categories> catList = null;

    /**
     * Each item in listQuickAction uses an index into catList as its action id; each item in
     * listLangs uses a LANG number.
     */
    private QuickAction listQuickAction = null, listLangs = null;
    private static final int ID_ALL = 3;

    /**
     * Defaults to an empty string so the equals checks in InitControls and getVodList do not throw
     * when no argument was given.
     */
    private String catId = "";

    /**
     * number is the action id the language listener switches on (1 English, 2 Arabic); name is
     * both the menu label and the text put in txtFilterTextLang, which the subcategory listener
     * later compares to decide whether to filter.
     */
    private enum LANG {
        english(1, "English"),
        arabic(2, "Arabic");

        final int number;
        String name;

        LANG(int number, String name) {
            this.number = number;
            this.name = name;
        }
    }

    public static OnDemandGridViewFragment getInstance(String whichScreen) {
        Log.d(TAG, "OnDemandGridViewFragment() catId=" + whichScreen);

        OnDemandGridViewFragment onDemand = new OnDemandGridViewFragment();
        // catId is kept in the arguments so it survives recreation. It selects the title, the
        // background and the content in InitControls.
        onDemand.catId = whichScreen;
        Bundle args = new Bundle();
        args.putString("catId", whichScreen);
        onDemand.setArguments(args);

        return onDemand;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on each view creation; resetting minHeight makes the new grid measure its row
        // height again.
        res = getResources();
        isLarge = res.getBoolean(R.bool.isLarge);
        minHeight = 0;
        // The argument overrides the field, which reverts to an empty string when the system
        // recreates the fragment.
        if (getArguments() != null && getArguments().getString("catId") != null) {
            catId = getArguments().getString("catId");
        }
        view = inflater.inflate(R.layout.category_grid, container, false);

        // The counter exists only on large layouts; it is null elsewhere, so every write to it is
        // guarded.
        txttotalvideo = isLarge ? (TextView) view.findViewById(R.id.txttotalvideo) : null;

        sqlUtils = SQLUtils.getInstance();

        // Starts empty; setDefLangAndCat and the language listener add the subcategory items.
        listQuickAction = new QuickAction(getActivity(), 1);
        listQuickAction.setAnimStyle(5);

        listLangs = new QuickAction(getActivity(), 1);
        listLangs.setAnimStyle(5);
        // Arabic is added first so it appears first in the popup; the ids 2 and 1 select the
        // branches of the switch below.
        listLangs.addActionItem(new ActionItem(LANG.arabic.number, LANG.arabic.name));
        listLangs.addActionItem(new ActionItem(LANG.english.number, LANG.english.name));

        // Both lists must exist before InitControls, because setDefLangAndCat calls clear() on
        // them first.
        catList = new ArrayList<Categories>();
        vodList = new ArrayList<Vod>();

        InitControls(view);

        return view;
    }

    /**
     * Finds the header views, applies the title and background for the recognised ids, registers
     * the two popup listeners and then builds the default state.
     */
    private void InitControls(View v) {
        txttitle = (TextView) v.findViewById(R.id.txttitle);
        txtFilterText = (TextView) v.findViewById(R.id.txtFilterText);

        txtFilterTextLang = (TextView) v.findViewById(R.id.txtFilterTextLang);

        frm = (FrameLayout) v.findViewById(R.id.frm);
        lnr = (LinearLayout) v.findViewById(R.id.lnr);
        lang = (LinearLayout) v.findViewById(R.id.lang);
        grid_view = (GridView) v.findViewById(R.id.grid_view);
        grid_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lnr.setOnClickListener(this);
        lang.setOnClickListener(this);

        TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
        mTypefaceUtils.applyTypeface(txttitle);
        mTypefaceUtils.applyTypeface(txtFilterText);

        // Hidden by default; only 1129 and 1131 show it, since only they have Arabic branches in
        // the language listener.
        lang.setVisibility(View.GONE);

        // Ids other than these five keep the layout's background and title and leave the action
        // bar title unchanged. The cast requires the host activity to be a MainActivity.
        if (catId.equals("2022")) {
            v.setBackgroundColor(res.getColor(R.color.black));
            ((MainActivity) getActivity())
                    .updateActionTitle(res.getString(R.string.ondemand_starz_series));
            frm.setVisibility(View.VISIBLE);
            txttitle.setText(res.getString(R.string.ondemand_starz_series));
        } else if (catId.equals("2024")) {
            v.setBackgroundColor(res.getColor(R.color.black));
            ((MainActivity) getActivity()).updateActionTitle(res
                    .getString(R.string.ondemand_starz_kids));
            frm.setVisibility(View.VISIBLE);
            txttitle.setText(res.getString(R.string.ondemand_starz_kids));
        } else if (catId.equals("2023")) {
            v.setBackgroundColor(res.getColor(R.color.black));
            ((MainActivity) getActivity()).updateActionTitle(res
                    .getString(R.string.ondemand_starz_movies));
            frm.setVisibility(View.VISIBLE);
            txttitle.setText(res.getString(R.string.ondemand_starz_movies));
        } else if (catId.equals("1129")) {
            v.setBackgroundResource(R.drawable.ondemoundbg);
            ((MainActivity) getActivity())
                    .updateActionTitle(res.getString(R.string.ondemand_mozaic_movies));
            lang.setVisibility(View.VISIBLE);
            frm.setVisibility(View.VISIBLE);
            txttitle.setText(res.getString(R.string.ondemand_mozaic_movies));
        } else if (catId.equals("1131")) {
            v.setBackgroundResource(R.drawable.ondemoundbg);
            ((MainActivity) getActivity())
                    .updateActionTitle(res.getString(R.string.ondemand_mozaic_tv));
            lang.setVisibility(View.VISIBLE);
            frm.setVisibility(View.VISIBLE);
            txttitle.setText(res.getString(R.string.ondemand_mozaic_tv));
        }

        // setup action item click listener
        listLangs.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                // A language pick discards the current menu items and both lists before rebuilding
                // them.
                listQuickAction.clear();
                catList.clear();
                vodList.clear();
                Log.i(TAG, "listQuickAction Action selected actionId: " + actionId
                        + " Position: " + pos);
                switch (actionId) {
                    case 1: {
                        //English

                        txtFilterTextLang.setText(LANG.english.name);
                        // English shows the parent's full list minus the filtered items. catList
                        // gets the database subcategories plus a synthetic "All" entry whose id is
                        // the parent id, so choosing "All" later reloads the full parent list.
                        vodList = getVodList(catId);
                        removeArabicContentFromEnglish();
                        if (catId.equals("1131")) {
                            catList = sqlUtils.getCategories_fromId("1131");
                            catList.add(new Categories("1131", "1131", "All", null, null, null,
                                    null, null, null, null));
                        } else if (catId.equals("1129")) {
                            catList = sqlUtils.getCategories_fromId("1129");
                            catList.add(new Categories("1129", "1129", "All", null, null, null,
                                    null, null, null, null));
                        }
                        break;
                    }
                    case 2: {
                        txtFilterTextLang.setText(LANG.arabic.name);

                        // Arabic uses two fixed subcategories and shows their items concatenated,
                        // with no "All" entry, so the filter label ends on the last one added:
                        // "General" for 1131, "Family" for 1129.
                        if (catId.equals("1131")) {
                            //Arabic TV
                            catList.add(new Categories("", "2241", "Kids", "", "", "", "", "", "",
                                    ""));
                            catList.add(new Categories("", "2243", "General", "", "", "", "", "", "",
                                    ""));
                            vodList = sqlUtils.getVodFromCatId("2243", "", true);
                            vodList.addAll(sqlUtils.getVodFromCatId("2241", "", true));
                        } else if (catId.equals("1129")) {
                            //Arabic Movies
                            catList.add(new Categories("", "2211", "General", "", "", "", "", "", "",
                                    ""));
                            catList.add(new Categories("", "20321", "Family", "", "", "", "", "", "",
                                    ""));
                            vodList = sqlUtils.getVodFromCatId("2211", "", true);
                            vodList.addAll(sqlUtils.getVodFromCatId("20321", "", true));
                        }
                        break;
                    }
                    default: {

                        break;
                    }
                }
                // The menu item id is the index i, and names containing "_hide" are skipped
                // without renumbering; for example [A, B_hide, All] yields items 0 and 2. The
                // label shows the last entry.
                if (catList != null) {
                    for (int i = 0; i < catList.size(); i++) {
                        String catName = catList.get(i).getCatname();
                        if (!catName.contains("_hide")) {
                            listQuickAction.addActionItem(new ActionItem(i, catName));
                        }
                    }
                    txtFilterText.setText(catList.get(catList.size() - 1).getCatname());
                }
                if (vodList != null) {
                    if (txttotalvideo != null) {
                        txttotalvideo.setText(vodList.size() + " videos");
                    }
                    // A new adapter is built because vodList is now a different list object from
                    // the one the old adapter holds.
                    customGridAdapter = new CustomGridViewAdapter(getActivity(),
                            R.layout.grid_row, vodList);
                    grid_view.setAdapter(customGridAdapter);
                }
            }
        });

        // setup action item click listener
        listQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // actionId is the catList index assigned when the menu was built, so catList must
                // not change between building the menu and the click; both are always rebuilt
                // together.
                Log.i(TAG, "OnActionItemClic() Action selected actionId: " + actionId
                        + " Position: " + pos + " catId="
                        + catList.get(actionId).getCatid());
                txtFilterText.setText(catList.get(actionId).getCatname());
                if (isLarge) {
                    txttitle.setText(catList.get(actionId).getCatname());
                }

                Log.d(TAG, "OnActionItemClic() vods_size="+vodList.size()+" catId="+catId);
                // Reloads for the chosen subcategory; the "All" entry carries the parent id, so it
                // returns the full list.
                vodList = getVodList(catList.get(actionId).getCatid());
                if (vodList != null) {
                    // Lists shown in Arabic are displayed unfiltered.
                    if (txtFilterTextLang.getText().equals(LANG.english.name)) {
                        removeArabicContentFromEnglish();
                    }
                    if (txttotalvideo != null) {
                        txttotalvideo.setText(vodList.size() + " videos");
                    }
                    customGridAdapter = new CustomGridViewAdapter(getActivity(),
                            R.layout.grid_row, vodList);
                    grid_view.setAdapter(customGridAdapter);
                }
            }
        });

        // Runs after both listeners are set, so the menus it fills are already wired.
        setDefLangAndCat(catId);

        // Only logs the loaded items.
        for (Vod vod: vodList) {
            Log.d(TAG, "InitControls() VodList id=" + vod.getId() + " catid="+vod.getCatid()+" categoriesid="+vod.getCategryids()+" tostring=" +vod.toString()+" name="+vod.getName());

        }

    }

    /**
     * Resets to English, loads and displays the list for catId, then fills the subcategory menu
     * from the database plus an "All" entry, which becomes the label text because it is last.
     */
    private void setDefLangAndCat(String catId) {
        catList.clear();
        vodList.clear();
        listQuickAction.clear();
        txtFilterTextLang.setText(LANG.english.name);
        vodList = getVodList(catId);

        if (vodList != null) {
           // Other ids have no language picker, so their lists are shown whole.
           if (catId.equals("1131") ||
                    catId.equals("1129")) {
                removeArabicContentFromEnglish();
            }
            if (txttotalvideo != null) {
                txttotalvideo.setText(vodList.size() + " videos");
            }
            customGridAdapter = new CustomGridViewAdapter(getActivity(),
                    R.layout.grid_row, vodList);
            grid_view.setAdapter(customGridAdapter);
        }

        catList = sqlUtils.getCategories_fromId(catId);
        catList.add(new Categories(catId, catId, "All", null, null, null, null, null, null, null));

        if (catList != null) {
            for (int i = 0; i < catList.size(); i++) {
                String catName = catList.get(i).getCatname();
                if (!catName.contains("_hide")) {
                    listQuickAction.addActionItem(new ActionItem(i, catName));
                }
            }
            txtFilterText.setText(catList.get(catList.size() - 1).getCatname());
        }
    }

    /**
     * Maps a category id to the concatenation of one or more queries, in order and without
     * removing duplicates. For example, 2022 returns getCategoriesABCD_fromId for 2260, 2259 and
     * 2258, while picking 2260 from the menu returns only that part. Unlisted ids fall through to
     * a single getVodFromCatId call.
     */
    private ArrayList<Vod> getVodList(String catId) {
        ArrayList<Vod> films = new ArrayList<Vod>();

        // This branch appends to the fresh list; the other branches replace films with the query
        // result before appending.
        if (catId.equals("1131")) {
            films.addAll(sqlUtils.getCategoriesABCD_fromId("2011"));
            films.addAll(sqlUtils.getVodFromCatId("2245", "2245", false));
            films.addAll(sqlUtils.getVodFromCatId("2246", "2246", false));
            films.addAll(sqlUtils.getVodFromCatId("2244", "2244", false));
            films.addAll(sqlUtils.getVodFromCatId("2242", "2242", false));
            films.addAll(sqlUtils.getVodFromCatId("2016", "2016", false));
        } else if (catId.equals("1129")) {
            films = sqlUtils.getVodFromCatId(catId, catId, false);
            films.addAll(sqlUtils.getVodFromCatId("2012", "2012", false));
        } else if (catId.equals("2022")) {
            films = sqlUtils.getCategoriesABCD_fromId("2260");
            films.addAll(sqlUtils.getCategoriesABCD_fromId("2259"));
            films.addAll(sqlUtils.getCategoriesABCD_fromId("2258"));
        } else if (catId.equals("2024")) {
            films = sqlUtils.getVodFromCatId("2290", "2290", false);
            films.addAll(sqlUtils.getCategoriesABCD_fromId("2289"));
        } else if (catId.equals("2260") || catId.equals("2259")
                || catId.equals("2258") || catId.equals("2289")) {
            films = sqlUtils.getCategoriesABCD_fromId(catId);
        } else if (catId.equals("2245")) {
            films = sqlUtils.getCategoriesABCD_fromId("2011");
            Log.d(TAG,"getVodList() abc="+films.size());
            films.addAll(sqlUtils.getVodFromCatId(catId, catId, false));
        } else if (catId.equals("2242")) {
            films = sqlUtils.getVodFromCatId(catId, catId, false);
            films.addAll(sqlUtils.getVodFromCatId("2016", "2016", false));
        } else {
            films = sqlUtils.getVodFromCatId(catId, catId, false);

        }
        // Checked after the chain, so 2213 gets the else branch's result followed by the 2012
        // items.
        if(catId.equals("2213"))
            films.addAll(sqlUtils.getVodFromCatId("2012", "2012", false));

        for (Vod v: films) {
            Log.d(TAG, "getVodList() VodList id=" + v.getId() + " catid="+v.getCatid()+" categoriesid="+v.getCategryids()+" tostring=" +v.toString()+" name="+v.getName());
        }
        return films;
    }

    /**
     * Edits the vodList field in place, so it must be called only after vodList holds the list to
     * be filtered. It compares every item from four fixed categories against every item in
     * vodList.
     */
    private void removeArabicContentFromEnglish() {
        ArrayList<Vod> vodList2 = sqlUtils.getVodFromCatId("2243", "", true);//Arabic
        vodList2.addAll(sqlUtils.getVodFromCatId("2211", "", true));
        vodList2.addAll(sqlUtils.getVodFromCatId("2241", "", true));
        vodList2.addAll(sqlUtils.getVodFromCatId("20321", "", true));

        ArrayList<Vod> vodToRemove = new ArrayList<Vod>();
        int i=0;
        for (Vod vodArabic: vodList2) {
            for (Vod vodEnglish: vodList) {
                i++;

                // Matching is by id rather than by object, since these items come from separate
                // queries.
                if (vodArabic.getId().equals(vodEnglish.getId())) {
                    vodToRemove.add(vodEnglish);
                    break;
                }
            }
        }

        // vodToRemove holds objects taken from vodList itself, so removeAll finds each of them.
        vodList.removeAll(vodToRemove);
    }

    /**
     * Opens the popup that belongs to the tapped header view, anchored on that view.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick() = " + v);
        switch (v.getId()) {
            case R.id.lnr: {
                listQuickAction.show(v);
                break;
            }
            case R.id.lang: {
                listLangs.show(v);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Shows one poster per Vod through Universal Image Loader; tapping a cell opens
     * TopSliderFragment on that item.
     */
    public class CustomGridViewAdapter extends ArrayAdapter<Vod> {
        Context context;
        int layoutResourceId;
        ArrayList<Vod> data = new ArrayList<Vod>();
        ImageLoader mImageLoader = null;
        private DisplayImageOptions options;

        public CustomGridViewAdapter(Context context, int layoutResourceId,
                                     ArrayList<Vod> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
            mImageLoader = ImageLoader.getInstance();
            // Clears the loader's shared memory cache whenever an adapter is built, which is on
            // every list change, so posters are fetched again from disk or the network.
            mImageLoader.clearMemoryCache();

            // The noimage drawable covers loading, empty URIs and failures. RGB_565 uses two bytes
            // per pixel, and IN_SAMPLE_INT decodes with integer subsampling.
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
                    .showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
                    .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RecordHolder holder = null;

            // A new row inflates and caches its ImageView in a holder; a recycled row reuses that
            // holder.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.imageItem = (ImageView) row.findViewById(R.id.imageView);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            //This is the important part, set the height
            //but make sure the view gets a minimum height
            if (!isLarge) {
                if (minHeight == 0) {
                    minHeight = (int) (holder.imageItem.getWidth() * 1.48);
                } else {
                    holder.imageItem.setMinimumHeight(minHeight);
                    if (holder.imageItem.getHeight() < minHeight) {
                        holder.imageItem.getLayoutParams().height = minHeight;
                    }
                    row.getLayoutParams().height = minHeight;
                }
            }

            mImageLoader.displayImage(data.get(position).getPoster(), holder.imageItem,
                    options);

            // Set on every bind so the captured position matches the item the recycled row now
            // shows.
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle mBundle = new Bundle();
                    // The whole list goes along with the tapped index; "type" carries this
                    // fragment's catId, not the item's own category.
                    mBundle.putSerializable("vods", data);
                    mBundle.putInt("idx", position);
                    mBundle.putString("type", catId);
                    Fragment mFragment = new TopSliderFragment();
                    mFragment.setArguments(mBundle);

                    ((MainActivity) getActivity()).addFragment(mFragment, true);
                }
            });

            return row;
        }

    }

    /**
     * Holds the poster view found once per inflated row, so recycled rows skip findViewById.
     */
    static class RecordHolder {

        ImageView imageItem;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
