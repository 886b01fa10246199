/*
 * Shows the bookmarks kept in the local store as a poster grid and lets the user remove selected
 * ones, or all of them, through server requests. onResume reloads the list and rebuilds the
 * adapter. The quick-action menu either switches the grid into multi-select "trace mode" or asks
 * to clear everything. Selected removals are sent one request at a time. Each success in onSuccess
 * pops the confirmed item, records its id in mReqVodIds and sends the next request. The collected
 * ids are deleted locally when the chain ends, on a return code other than "0" or "-2", or on a
 * network error.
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
import java.util.Stack;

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
public class BookmarkFragment extends Fragment implements View.OnClickListener, Requestlistener  {

	private static final String Tag = BookmarkFragment.class.getSimpleName();

	/**
	 * Action ids for the two quick-action menu items; they are added in init and matched in the
	 * menu's click listener.
	 */
	private static final int ID_REMOVE = 1;
	private static final int ID_REMOVEALL = 2;

	// Shared poster height for small screens, computed from the first laid-out cell
	public static int minHeight = 0;

	private SQLUtils mSqlUtils;
	private NetworManager mRequestManager;

	private ImageLoader mImageLoader;
	private BookmarkAdapter mAdapter;
	/**
	 * True while the grid is in multi-select removal mode. It is saved in onSaveInstanceState,
	 * restored in onCreate and onCreateView, and applied to the grid in onResume.
	 */
	private boolean traceMode = false;
	/**
	 * Ids returned by addRequest for the pending clear-all and single-delete requests. -1 means
	 * none is pending; onSuccess and onError compare incoming ids against these.
	 */
	private int mClearAllReqId = -1;
	private int mDeleteReqId = -1;
	/**
	 * Ids confirmed removed by the server during the current chain, joined by ", ", e.g. "12, 15".
	 * It is emptied once applied to the local store.
	 */
	private String mReqVodIds = "";
	/**
	 * Selected bookmarks still waiting on the server. The request in flight is always for the
	 * element on top of the stack.
	 */
	private Stack<Vod> itemsToRemoved = null;
	private TextView txttitle = null;
	private TextView txtFilterText = null;

	LinearLayout dropDownView;
	GridView mGridView;
	private QuickAction listQuickAction;

	LinearLayout mButtonContainer;
	Button btnRemove, btnCancel;

	private TextView txttotalvideo = null;
	/**
	 * Bookmarks read from the local store. The adapter reads this field directly, so it is
	 * reassigned before each new adapter is set.
	 */
	private ArrayList<Vod> mVodList = null;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(Tag, "onCreate");
		mImageLoader = ImageLoader.getInstance();
		mSqlUtils = SQLUtils.getInstance();

		mRequestManager = NetworManager.getInstance();
		// The network manager is shared, so this listener must filter callbacks by the stored
		// request ids; it is removed again in onDestroy.
		mRequestManager.addListener(this);
		((MainActivity) (MainActivity) getActivity()).updateActionTitle("Bookmarks");
		listQuickAction = new QuickAction(getActivity(), 1);
		listQuickAction.setAnimStyle(5);
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("tracemode"))
			traceMode =savedInstanceState.getBoolean("tracemode");
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("tracemode", traceMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Reset so that the first cell laid out in this new view recomputes the shared poster
		// height.
		minHeight = 0;
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("tracemode"))
			traceMode =savedInstanceState.getBoolean("tracemode");
		}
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

		LinearLayout langLayout = (LinearLayout) mView
				.findViewById(R.id.lang);
		// The shared grid layout has a language selector that bookmarks do not use.
		langLayout.setVisibility(View.GONE);

		ImageView spinHandler = (ImageView) mView.findViewById(R.id.btn_arrow);
		spinHandler.setImageResource(R.drawable.grid_arrow);

		// Only the large-screen layout shows the total count. Elsewhere the field stays null, so
		// every count update checks it first.
		if (getResources().getBoolean(R.bool.isLarge)) {
			txttotalvideo = (TextView) mView.findViewById(R.id.txttotalvideo);
		} else
			txttotalvideo = null;

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(txttitle);
		mTypefaceUtils.applyTypeface(txtFilterText);

		mTypefaceUtils.applyTypeface(btnRemove);
		mTypefaceUtils.applyTypeface(btnCancel);
	}

	private void addListeners() {
		dropDownView.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnRemove.setOnClickListener(this);

		listQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						if (actionId == ID_REMOVE) {
							activateTracemode();
						} else if (actionId == ID_REMOVEALL) {
							showDeleteAllConfirmDialog();
						}
					}

				});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.d(Tag, "[onItemClick] position=" + position);
				// Taps open the detail slider only outside selection mode. Choice mode is checked
				// too, because cancelTraceMode clears traceMode at once but resets the choice mode
				// only in a posted runnable.
				if (traceMode==false && mGridView.getChoiceMode() == GridView.CHOICE_MODE_NONE) {
					TopSliderFragment mFragment = new TopSliderFragment();
					Bundle mBundle = new Bundle();
					// Passes the whole bookmark list together with the tapped index.
					mBundle.putSerializable("vods", mVodList);
					mBundle.putInt("idx", position);
					mFragment.setArguments(mBundle);
					if (getActivity() instanceof MainActivity)
						((MainActivity) getActivity()).addFragment(mFragment, true);
				}
			}
		});
	}

	private void showDeleteAllConfirmDialog() {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setMessage("Do you want to remove all Bookmarks?");
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setPositiveButton(R.string.filter_removeall,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog can still be answered after the activity has started
						// finishing.
						if (getActivity() == null || getActivity().isFinishing())
							return;
						// With no bookmarks no request is sent, and mClearAllReqId stays -1.
						if(mVodList.size()>0)
						mClearAllReqId = mRequestManager.addRequest(
								MozaicRequestBuilder.getClearAllBookmarkRequest(),
								RequestMethod.POST, getActivity(), "BookmarkManagement");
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

		txttitle.setText(R.string.bookmarks);
		txtFilterText.setText(R.string.edit);

		ActionItem itemRemove = new ActionItem(ID_REMOVE,
				getResources().getString(R.string.filter_remove));
		listQuickAction.addActionItem(itemRemove);
		ActionItem itemRemoveAll = new ActionItem(ID_REMOVEALL,
				getResources().getString(R.string.filter_removeall));
		listQuickAction.addActionItem(itemRemoveAll);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on every resume, so the grid reflects the current store. The count reads e.g.
		// "5 videos".
		mVodList = mSqlUtils.getBookmarks();
		if (mVodList != null && mVodList.size() > 0) {
			if (txttotalvideo != null) {
				txttotalvideo.setText(mVodList.size() + " videos");
			}
		} else {
			if (txttotalvideo != null)
				txttotalvideo.setText("0 videos");
		}
		// A fresh adapter is needed because the adapter reads mVodList directly.
		mAdapter = new BookmarkAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		// Reapplies a restored trace mode: multi-choice grid, menu hidden, remove/cancel buttons
		// shown. Earlier checks are not cleared here.
		if (traceMode) {
			mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			dropDownView.setVisibility(View.GONE);
			mButtonContainer.setVisibility(View.VISIBLE);
		} else {
			mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lnr:
			listQuickAction.show(v);
			break;
		case R.id.btnRemove:
			removeSelectedBookmarks();
			break;
		case R.id.btnCancel:
			cancelTraceMode();
			break;
		}
	}

	private void removeSelectedBookmarks() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		itemsToRemoved = new Stack<Vod>();
		// Checked ids are available because hasStableIds is true and getItemId parses each
		// bookmark id as a long. Each checked id is matched back to its Vod by string comparison:
		// id 42 matches getId() "42" but not "042".
		long[] ids = mGridView.getCheckedItemIds();
		for (int i = 0; i < ids.length; i++) {
			for (Vod v : mVodList) {
				if (v.getId().equals(String.valueOf(ids[i]))) {
					itemsToRemoved.push(v);
					break;
				}
			}
		}
		// Only the top of the stack is requested now; onSuccess sends the rest one by one.
		if(itemsToRemoved.size()>0){
			mReqVodIds="";
			// The element at size-1 is the top, the same one onSuccess later pops.
			Vod mVod = itemsToRemoved.get(itemsToRemoved.size() - 1);
			mDeleteReqId = mRequestManager.addRequest(
					MozaicRequestBuilder.getClearBookmarkRequest(mVod.getId(),
							mVod.getFatVodId()), RequestMethod.POST,
					getActivity(), "BookmarkManagement");
			Log.d(Tag, "Total " + itemsToRemoved.size()
					+ " Item have been set to removed from bookmark");
		}else{
			// Nothing matched, so the fragment just leaves trace mode.
			mReqVodIds="";
			cancelTraceMode();
		}
			

	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		if(mRequestManager!=null){
			// After this the manager no longer calls back into this fragment.
			mRequestManager.removeListeners(this);
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		// Empty responses, and responses arriving after detach, are dropped without touching the
		// pending request ids.
		if (TextUtils.isEmpty(response) || getActivity() == null)
			return;
		if (id == mDeleteReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));

			// "0" is success. The confirmed item is popped and its id recorded before the next
			// request goes out.
			if (mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				Log.d(Tag, "mReqVodIds= "+mReqVodIds);
				if (itemsToRemoved != null) {
					Log.d(Tag, "Remaining items to be removed= "+itemsToRemoved.size());
					if (itemsToRemoved.size() > 0) {
						Vod vod = itemsToRemoved.pop();
						// A fat id of "-1" means the plain id is recorded; otherwise the fat id
						// is. Example: id "42" with fat id "-1" appends "42", while fat id "900"
						// appends "900".
						if (vod.getFatVodId().equals("-1")) {
							if (TextUtils.isEmpty(mReqVodIds)) {
								mReqVodIds = vod.getId();
							} else {
								mReqVodIds += ", " + vod.getId();
							}
						} else {
							if (TextUtils.isEmpty(mReqVodIds)) {
								mReqVodIds = vod.getFatVodId();
							} else {
								mReqVodIds += ", " + vod.getFatVodId();
							}

						}

					}
					// The new top becomes the in-flight item, and the reassigned mDeleteReqId
					// matches its response.
					if (itemsToRemoved.size() > 0) {
						Vod mVod = itemsToRemoved.get(itemsToRemoved.size() - 1);
						mDeleteReqId = mRequestManager.addRequest(
								MozaicRequestBuilder.getClearBookmarkRequest(
										mVod.getId(), mVod.getFatVodId()),
								RequestMethod.POST, getActivity(),
								"BookmarkManagement");

					} else {
						// The chain is finished. Every removal the server confirmed is now applied
						// to the local store.
						mDeleteReqId = -1;
						if (mReqVodIds.length() > 0) {
							removeConfirmedLocally();
							cancelTraceMode();
						}

					}
				}

			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
				// On "-2" the ids collected so far are not applied locally. The fragment
				// broadcasts BEFORE_LOGIN_EXIT and restarts InitialActivity on top of a cleared
				// stack.
				mDeleteReqId = -1;
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(),
						InitialActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			} else {
				// On any other code, removals already confirmed are still applied locally, and the
				// unsent items stay in the grid.
				mDeleteReqId = -1;
				removeConfirmedLocally();
				Toast.makeText(getActivity(), "Unable to remove bookmark",
						Toast.LENGTH_SHORT).show();
				cancelTraceMode();
			}

		} else if (id == mClearAllReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			// The local store is cleared only after the server confirms the clear-all.
			if (mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				mSqlUtils.clearBookmarks();
				Log.d(Tag, "Removed all items from Bookmarks");
				mVodList = mSqlUtils.getBookmarks();
				if (mVodList != null && mVodList.size() > 0) {
					if (txttotalvideo != null) {
						txttotalvideo.setText(mVodList.size() + " videos");
					}
				} else {
					if (txttotalvideo != null)
						txttotalvideo.setText("0 videos");
				}
				mAdapter = new BookmarkAdapter(getActivity());
				mGridView.setAdapter(mAdapter);
				cancelTraceMode();
			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {

				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(),
						InitialActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
			// Reset whatever the return code, so later responses are not mistaken for this
			// request.
			mClearAllReqId = -1;
		}

	}

	private void activateTracemode() {
		traceMode = true;
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		// Earlier checks must not carry over into a new selection.
		mGridView.clearChoices();
		dropDownView.setVisibility(View.GONE);
		mButtonContainer.setVisibility(View.VISIBLE);
	}

	private void cancelTraceMode() {
		traceMode = false;
		dropDownView.setVisibility(View.VISIBLE);
		mButtonContainer.setVisibility(View.GONE);

		mGridView.clearChoices();
		for (int i = 0; i < mGridView.getCount(); i++)
			mGridView.setItemChecked(i, false);

		// Until this runs the grid is still in multi-choice mode, which the grid's item click
		// listener guards against.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
			}
		});
	}

	@Override
	public void onError(int id, String message) {
		// Only this fragment's pending requests are handled. A failed delete still applies the
		// removals confirmed before the failure; a failed clear-all changes nothing locally.
		if (id == mDeleteReqId || id == mClearAllReqId) {
			Toast.makeText(
					getActivity(),
					TextUtils.isEmpty(message) ? getString(R.string.nointerent)
							: message, Toast.LENGTH_SHORT).show();
			if (id == mDeleteReqId)
				removeConfirmedLocally();
			cancelTraceMode();
		}
		
	}

	/**
	 * All collected ids are deleted in one call, e.g. "12, 15". The ids are then emptied so a
	 * repeated call does nothing, and the list, count and adapter are reloaded.
	 */
	private void removeConfirmedLocally() {
		if (mReqVodIds.length() > 0) {
			mSqlUtils.removeFromBookmarks(mReqVodIds);
			Log.d(Tag, "Selected items "+mReqVodIds+" are removed from Bookmarks");
			mReqVodIds = "";
			mVodList = mSqlUtils.getBookmarks();
			if (txttotalvideo != null)
				txttotalvideo.setText((mVodList != null ? mVodList.size() : 0) + " videos");
			mAdapter = new BookmarkAdapter(getActivity());
			mGridView.setAdapter(mAdapter);
		}
	}

	/**
	 * Reads the outer mVodList directly. The display options show the noimage drawable while
	 * loading, for an empty URI and on failure, and cache images in memory and on disk.
	 */
	private class BookmarkAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		private DisplayImageOptions options;

		public BookmarkAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.noimage)
					.showImageForEmptyUri(R.drawable.noimage)
					.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
					.cacheOnDisc(true).build();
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
			// Stable ids come from the bookmark id; an id that is not numeric makes parseLong
			// throw NumberFormatException.
			return Long.parseLong(mVodList.get(position).getId());
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_row, parent,
						false);
				mHolder = new ViewHolder();

				mHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);

				convertView.setTag(mHolder);
			} else
				mHolder = (ViewHolder) convertView.getTag();

			// On small screens the poster height is 1.48 times the cell width, e.g. width 200
			// gives 296. The first call only records it. If the view is not laid out yet, width 0
			// gives 0, so the next call computes it again. Later calls force the image and cell to
			// at least that height.
			if (!getResources().getBoolean(R.bool.isLarge)) {
				if (minHeight == 0) {
					minHeight = (int) (mHolder.imageView.getWidth() * 1.48);
				} else {
					mHolder.imageView.setMinimumHeight(minHeight);
					if (mHolder.imageView.getHeight() < minHeight) {
						mHolder.imageView.getLayoutParams().height = minHeight;
					}
					convertView.getLayoutParams().height = minHeight;
				}
			}

			// The loader binds the poster to the recycled image view, showing the placeholder from
			// options until the image loads.
			mImageLoader.displayImage(mVodList.get(position).getPoster(),
					mHolder.imageView, options);

			return convertView;
		}

	}

	/**
	 * Caches the row's image view, so findViewById runs only when a new row is inflated.
	 */
	private static class ViewHolder {
		ImageView imageView;

	}
}
