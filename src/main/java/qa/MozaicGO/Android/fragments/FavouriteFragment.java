/*
 * Shows the user's favourite videos from local SQL storage in a grid, and removes some or all of
 * them by sending a server request first and deleting locally only when the server reports
 * success. onResume loads mVodList and builds a new FavouriteAdapter, which reads that shared
 * field directly, so each reload replaces the list and the adapter together. The header's
 * quick-action menu either enters trace mode (multi-choice selection with Remove and Cancel
 * buttons) or opens a confirm dialog for clearing everything. Requests go through the shared
 * NetworManager, and onSuccess and onError act only when the callback id matches a stored request
 * id. Trace mode is kept across recreation through the saved instance state.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.InitialActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.FavoriteBookmarkHandler;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

@SuppressLint("NewApi")
public class FavouriteFragment extends Fragment implements View.OnClickListener, Requestlistener {

	private static final String Tag = FavouriteFragment.class.getSimpleName();
	/**
	 * Action ids given to the quick-action items in init and matched in the menu's click listener;
	 * the two values must stay distinct.
	 */
	private static final int ID_REMOVE = 1;
	private static final int ID_REMOVEALL = 2;
	GridView mGridView;
	private NetworManager mRequestManager;
	/**
	 * While true, grid taps only toggle selection and never open the player slider; saved under
	 * "tracemode" and reapplied in onResume.
	 */
	private boolean traceMode = false;// check for selecting multiple items
	private FavouriteAdapter mAdapter;
	Button btnRemove, btnCancel;
	private ImageLoader mImageLoader;
	private QuickAction listQuickAction;
	LinearLayout dropDownView, mButtonContainer;
	/**
	 * Static, so it is shared by every instance; onCreateView resets it to 0 so the first
	 * small-screen row measured in a new view sets it again.
	 */
	public static int minHeight = 0;
	private SQLUtils mSqlUtils;
	/**
	 * A value of -1 means no clear-all request is pending; set from addRequest and reset after its
	 * success callback is handled.
	 */
	private int mClearAllReqId = -1;
	private int mDeleteReqId = -1;
	/**
	 * Comma-joined ids of the pending delete; applied to local storage on success and then
	 * emptied.
	 */
	private String mReqVodIds = "";
	private ImageView btn_arrow = null;
	private TextView txttitle = null, txtFilterText = null;
	private TextView txttotalvideo = null;
	private ArrayList<Vod> mVodList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(Tag, "onCreate");
		mImageLoader = ImageLoader.getInstance();
		mSqlUtils = SQLUtils.getInstance();
		mRequestManager = NetworManager.getInstance();
		// Registered here and removed in onDestroy, so every callback from the shared manager
		// reaches this fragment for its whole life, and each must be filtered by request id.
		mRequestManager.addListener(this);

		((MainActivity) getActivity()).updateActionTitle("Favorites");
		listQuickAction = new QuickAction(getActivity(), 1);
		listQuickAction.setAnimStyle(5);
		// Restores selection mode after recreation; onCreateView repeats the same check.
		if (savedInstanceState != null && savedInstanceState.containsKey("tracemode")) {
			traceMode = savedInstanceState.getBoolean("tracemode");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("tracemode", traceMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("tracemode")) {
			traceMode = savedInstanceState.getBoolean("tracemode");
		}
		// With minHeight back at 0, getView measures the first small-screen cell of this view
		// again instead of using a height from an earlier view.
		minHeight = 0;
		View mView = inflater.inflate(R.layout.category_grid, container, false);
		mappingWidgets(mView);
		addListeners();
		return mView;
	}

	private void mappingWidgets(View mView) {
		mGridView = (GridView) mView.findViewById(R.id.grid_view);
		txttitle = (TextView) mView.findViewById(R.id.txttitle);
		txtFilterText = (TextView) mView.findViewById(R.id.txtFilterText);
		dropDownView = (LinearLayout) mView.findViewById(R.id.lnr);
		mButtonContainer = (LinearLayout) mView.findViewById(R.id.lnr2);
		btnRemove = (Button) mView.findViewById(R.id.btnRemove);
		btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		final LinearLayout mLanguageContainer = (LinearLayout) mView.findViewById(R.id.lang);
		mLanguageContainer.setVisibility(View.GONE);
		btn_arrow = (ImageView) mView.findViewById(R.id.btn_arrow);
		btn_arrow.setImageResource(R.drawable.grid_arrow);
		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(txttitle);
		mTypefaceUtils.applyTypeface(txtFilterText);
		mTypefaceUtils.applyTypeface(btnRemove);
		mTypefaceUtils.applyTypeface(btnCancel);

		// The total-count label is bound only on large layouts; every count update checks it for
		// null.
		if (getResources().getBoolean(R.bool.isLarge)) {
			txttotalvideo = (TextView) mView.findViewById(R.id.txttotalvideo);
		} else {
			txttotalvideo = null;
		}
	}

	private void addListeners() {
		dropDownView.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		listQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == ID_REMOVE) {
					activateTracemode();
				} else if (actionId == ID_REMOVEALL) {
					showDeleteAllConfirmDialog();
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(Tag, "[onItemClick] position=" + arg2);
				// In trace mode the GridView's multiple choice mode handles checking, so the tap
				// must not also navigate.
				if (traceMode) {
					return;
				}
				// The reset to CHOICE_MODE_NONE in cancelTraceMode is posted, so for a moment the
				// mode can still be multiple; this check blocks navigation until the reset runs.
				if (mGridView.getChoiceMode() == GridView.CHOICE_MODE_NONE) {
					TopSliderFragment mFragment = new TopSliderFragment();
					Bundle mBundle = new Bundle();
					// The slider gets the whole list and the tapped index, so it can page through
					// every favourite starting from the one tapped.
					mBundle.putSerializable("vods", mVodList);
					mBundle.putInt("idx", arg2);
					mFragment.setArguments(mBundle);
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).addFragment(mFragment, true);
					}
				}
			}
		});
	}

	private void showDeleteAllConfirmDialog() {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setMessage("Do you want to remove all Favorites?");
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setPositiveButton(R.string.filter_removeall, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No request is sent once the activity is gone or finishing, or when the list is
				// empty and there is nothing to clear.
				if (getActivity() != null && !getActivity().isFinishing() && mVodList.size() > 0) {
					// The returned id is what lets onSuccess tell this response apart from other
					// requests on the shared manager.
					mClearAllReqId  = mRequestManager.addRequest(MozaicRequestBuilder.getClearAllFavouriteRequest(), RequestMethod.POST, getActivity(), "FavoriteManagement");
				}
			}
		});

		mBuilder.setNegativeButton(R.string.cancel, null);
		mBuilder.create().show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		txttitle.setText(R.string.favorites);
		txtFilterText.setText(R.string.edit);
		ActionItem itemRemove = new ActionItem(ID_REMOVE, getResources().getString(R.string.filter_remove));
		listQuickAction.addActionItem(itemRemove);
		ActionItem itemRemoveAll = new ActionItem(ID_REMOVEALL, getResources().getString(R.string.filter_removeall));
		listQuickAction.addActionItem(itemRemoveAll);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so favourites changed elsewhere appear; with 3 entries the
		// large-screen label reads "3 videos".
		mVodList = mSqlUtils.getFavorites();
		if (mVodList != null && mVodList.size() > 0) {
			if (txttotalvideo != null) {
				txttotalvideo.setText(mVodList.size() + " videos");
			}
		} else {
			if (txttotalvideo != null) {
				txttotalvideo.setText("0 videos");
			}
		}
		// A fresh adapter is needed because the adapter reads mVodList directly and the field has
		// just been replaced.
		mAdapter = new FavouriteAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		// Reapplies selection mode restored from saved state, including hiding the menu header and
		// showing the Remove and Cancel buttons.
		if (traceMode) {
			mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			dropDownView.setVisibility(View.GONE);
			mButtonContainer.setVisibility(View.VISIBLE);
		} else {
			mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
		}
	}

	private class FavouriteAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		private DisplayImageOptions options;

		public FavouriteAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			return mVodList.size();
		}

		@Override
		public Object getItem(int position) {
			return mVodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each Vod id must be a numeric string or parsing throws; these values become the
			// checked ids sent to the server.
			return Long.parseLong(mVodList.get(position).getId());
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids let getCheckedItemIds return the Vod ids from getItemId rather than
			// positions, which removeSelectedFavorites depends on.
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_row, parent, false);
				mHolder = new ViewHolder();
				mHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// On small screens the first measured cell sets a poster height of width times 1.48,
			// for example 200 px wide gives 296; a width of 0 before layout leaves minHeight at 0,
			// so the next call measures again.
			if (!getResources().getBoolean(R.bool.isLarge)) {
				if (minHeight == 0) {
					minHeight = (int) (mHolder.imageView.getWidth() * 1.48);
				} else {
					// Once minHeight is known, each recycled or new cell is forced to that height
					// so rows line up.
					mHolder.imageView.setMinimumHeight(minHeight);
					if (mHolder.imageView.getHeight() < minHeight) {
						mHolder.imageView.getLayoutParams().height = minHeight;
					}
					convertView.getLayoutParams().height = minHeight;
				}
			}

			// The noimage drawable shows while loading, for an empty URI and on failure.
			mImageLoader.displayImage(mVodList.get(position).getPoster(), mHolder.imageView, options);
			return convertView;
		}

	}

	private static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lnr:
			listQuickAction.show(v);
			break;
		case R.id.btnRemove:
			removeSelectedFavorites();
			break;
		case R.id.btnCancel:
			cancelTraceMode();
			break;
		}
	}

	private void removeSelectedFavorites() {
		// Ids come from getItemId through stable ids; for {12, 40} the loop builds "12,40," and
		// the trailing comma is trimmed to "12,40".
		long[] ids = mGridView.getCheckedItemIds();
		StringBuffer contentIds = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			contentIds.append(ids[i]).append(",");
		}
		if (contentIds.length() > 0) {
			contentIds.delete(contentIds.length() - 1, contentIds.length());
			if (getActivity() != null && !getActivity().isFinishing()) {
				mReqVodIds = contentIds.toString();
				Log.d(Tag, "mReqVodIds= " + mReqVodIds);
				mDeleteReqId = mRequestManager.addRequest(MozaicRequestBuilder.getClearFavouriteRequest(mReqVodIds), RequestMethod.POST, getActivity(), "FavoriteManagement");
			}
		}else{
			// An empty selection sends nothing and just leaves trace mode.
			cancelTraceMode();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestManager != null) {
			mRequestManager.removeListeners(this);
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		// Delete response: on code "0" the stored ids are removed locally, the list and adapter
		// are rebuilt and trace mode ends; on "-2" a BEFORE_LOGIN_EXIT broadcast is sent,
		// InitialActivity is started with CLEAR_TOP and the host finishes; any other code leaves
		// local data and trace mode unchanged.
		if (id == mDeleteReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			if (mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				Log.d(Tag, "mReqVodIds= " + mReqVodIds);
				if (mReqVodIds.length() > 0) {
					mSqlUtils.removeFromFavorites(mReqVodIds);
					Log.d(Tag, "Selected items " + mReqVodIds + " are removed from Favorites");
					mReqVodIds = "";
				}
				mVodList = mSqlUtils.getFavorites();
				if (mVodList != null && mVodList.size() > 0) {
					if (txttotalvideo != null) {
						txttotalvideo.setText(mVodList.size() + " videos");
					}
				} else {
					if (txttotalvideo != null) {
						txttotalvideo.setText("0 videos");
					}
				}
				mAdapter = new FavouriteAdapter(getActivity());
				mGridView.setAdapter(mAdapter);
				cancelTraceMode();
			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
			// Reset so a later callback carrying the old id is not handled again.
			mDeleteReqId = -1;
		} else if (id == mClearAllReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			if (mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				// Local favourites are wiped only after the server confirms, then re-read so the
				// grid and count match storage.
				mSqlUtils.clearFavourite();
				Log.d(Tag, "Removed all items from Favorites");
				mVodList = mSqlUtils.getFavorites();
				mAdapter = new FavouriteAdapter(getActivity());
				if (mVodList != null && mVodList.size() > 0) {
					if (txttotalvideo != null) {
						txttotalvideo.setText(mVodList.size() + " videos");
					}
				} else {
					if (txttotalvideo != null) {
						txttotalvideo.setText("0 videos");
					}
				}
				mGridView.setAdapter(mAdapter);
				cancelTraceMode();
			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
			mClearAllReqId = -1;
		}
	}

	@Override
	public void onError(int id, String message) {
		// Only this fragment's requests show a toast, using the no-network string when the message
		// is empty, and any selection is dropped.
		if (id == mDeleteReqId || id == mClearAllReqId) {
			Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message, Toast.LENGTH_SHORT).show();
			cancelTraceMode();
		}
	}

	private void activateTracemode() {
		traceMode = true;
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		// Clears checks left from an earlier selection so Remove acts only on items picked now.
		mGridView.clearChoices();
		dropDownView.setVisibility(View.GONE);
		mButtonContainer.setVisibility(View.VISIBLE);
	}

	private void cancelTraceMode() {
		traceMode = false;
		dropDownView.setVisibility(View.VISIBLE);
		mButtonContainer.setVisibility(View.GONE);
		mGridView.clearChoices();
		// Each item is also unchecked one by one after clearChoices, and the switch back to
		// CHOICE_MODE_NONE is posted to the grid's message queue, so it runs after this method
		// returns.
		for (int i = 0; i < mGridView.getCount(); i++) {
			mGridView.setItemChecked(i, false);
		}
		mGridView.post(new Runnable() {

			@Override
			public void run() {
				mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
			}
		});
	}
}
