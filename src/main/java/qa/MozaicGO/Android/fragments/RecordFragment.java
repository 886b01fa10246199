/*
 * Shows the QueryPVR answer as an expandable list with one group per day. onViewCreated either
 * sends the user to login or registers with the shared NetworManager and sends the request,
 * keeping its id; onSuccess and onError act only on that id, and onDestroy unregisters.
 * mEmptyText, the list's empty view, shows loading, login, error or empty as fits.
 */
package qa.MozaicGO.Android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qa.MozaicGO.Android.InitialActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.model.Recording;
import qa.MozaicGO.Android.model.RecordingsGroup;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.RecordingsHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.utils.Log;

/**
 * The user's recordings (QueryPVR), grouped by the day they start, one expandable group per day.
 * Anonymous users are sent to the login screen instead.
 */
public class RecordFragment extends Fragment implements Requestlistener {

	private static final String TAG = RecordFragment.class.getSimpleName();

	/**
	 * Map keys shared by group and child rows; they must match the from arrays given to the
	 * adapter in showRecordings.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_DETAILS = "details";

	/**
	 * Stays null when the user is anonymous, since no request is made then; onDestroy checks for
	 * that.
	 */
	private NetworManager mRequestManager;
	/** -1 means no request pending. */
	private int mQueryReqId = -1;

	private ExpandableListView mList;
	private TextView mEmptyText;

	/**
	 * The host must be MainActivity, or the cast throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).updateActionTitle(getString(R.string.record_title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record, container, false);
		mList = (ExpandableListView) view.findViewById(R.id.record_list);
		mEmptyText = (TextView) view.findViewById(R.id.record_empty);
		// With the empty view set, mEmptyText shows whenever the list has no groups, so its text
		// is the screen's status.
		mList.setEmptyView(mEmptyText);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No request is sent here, so mQueryReqId stays -1 and every answer is ignored.
		if (Profile.getCurrent().isAnonymous()) {
			mEmptyText.setText(R.string.record_login);
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			return;
		}
		mEmptyText.setText(R.string.record_list_loading);
		// The manager is shared and reports every request to every listener; this fragment
		// unregisters in onDestroy.
		mRequestManager = NetworManager.getInstance();
		// The listener is added before the request is sent, and the returned id is what onSuccess
		// and onError compare against.
		mQueryReqId = mRequestManager.addListener(this).addRequest(MozaicRequestBuilder.getQueryPVRReq(),
				RequestMethod.POST, getActivity(), "QueryPVR");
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
		// Answers to other requests on the shared manager, and answers arriving after the fragment
		// left its activity, are dropped.
		if (id != mQueryReqId || getActivity() == null) {
			return;
		}
		// Reset to -1, which no id equals since ids start at 1, so a second delivery for the same
		// id is ignored.
		mQueryReqId = -1;
		RecordingsHandler handler = new RecordingsHandler();
		handler.setContent(response);
		handler.parse();
		Log.d(TAG, "QueryPVR retcode=" + handler.getRet_code() + " recordings=" + handler.getRecordings().size());

		// For return code -2 the fragment sends a BEFORE_LOGIN_EXIT broadcast, starts
		// InitialActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes its activity.
		if (handler.getRet_code().equals("-2")) {
			Intent intent = new Intent("BEFORE_LOGIN_EXIT");
			getActivity().sendBroadcast(intent);
			startActivity(new Intent(getActivity(), InitialActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			getActivity().finish();
		} else if (handler.getRet_code().equals("0")) {
			// A recording without a start time belongs to no day, so it cannot be listed.
			Iterator<Recording> it = handler.getRecordings().iterator();
			while (it.hasNext()) {
				if (it.next().getStartDate() == null) {
					it.remove();
				}
			}
			showRecordings(handler.getRecordingsInGroups());
		} else {
			// Any other return code shows the error text; the server's message is toasted only
			// when it is not empty.
			mEmptyText.setText(R.string.record_error);
			if (!TextUtils.isEmpty(handler.getRet_msg())) {
				Toast.makeText(getActivity(), handler.getRet_msg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int id, String message) {
		// Errors from other listeners' requests are ignored, because the manager is shared.
		if (id != mQueryReqId || getActivity() == null) {
			return;
		}
		mQueryReqId = -1;
		mEmptyText.setText(R.string.record_error);
		// An empty or null message falls back to R.string.nointerent.
		Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills two parallel lists, days.get(i) the title of group i and recordings.get(i) its rows,
	 * which the adapter pairs by index. Days follow the SparseArray's ascending key order.
	 */
	private void showRecordings(SparseArray<RecordingsGroup> groups) {
		DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL);
		List<Map<String, String>> days = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> recordings = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < groups.size(); i++) {
			RecordingsGroup group = groups.valueAt(i);
			Map<String, String> day = new HashMap<String, String>();
			day.put(KEY_TITLE, dayFormat.format(group.getDate()));
			days.add(day);

			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Recording recording : group.children) {
				Map<String, String> row = new HashMap<String, String>();
				row.put(KEY_TITLE, recording.getPvrName());
				// The arguments follow the placeholders of R.string.record_details in order:
				// channel number, formatted time, status text.
				row.put(KEY_DETAILS, getString(R.string.record_details, recording.getChannelNo(),
						recording.getTimeFormated(), statusText(recording.getStatus())));
				rows.add(row);
			}
			recordings.add(rows);
		}

		// Replaces the loading text, so an answer with no recordings reads as empty.
		mEmptyText.setText(R.string.record_empty);
		mList.setAdapter(new SimpleExpandableListAdapter(getActivity(),
				days, android.R.layout.simple_expandable_list_item_1, new String[] { KEY_TITLE }, new int[] { android.R.id.text1 },
				recordings, android.R.layout.simple_list_item_2, new String[] { KEY_TITLE, KEY_DETAILS },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		for (int i = 0; i < days.size(); i++) {
			mList.expandGroup(i);
		}
	}

	private String statusText(int status) {
		switch (status) {
			// Two statuses share the scheduled text; a status not listed shows as its number.
			case Recording.STATUS_NON_STARTING:
			case Recording.STATUS_TO_BE_SEND:
				return getString(R.string.record_status_scheduled);
			case Recording.STATUS_RECORDING_IN_PROGRESS:
				return getString(R.string.record_status_recording);
			case Recording.STATUS_RECORDING_SUCCESS:
				return getString(R.string.record_status_recorded);
			case Recording.STATUS_RECORDING_FAILURE:
				return getString(R.string.record_status_failed);
			default:
				return String.valueOf(status);
		}
	}
}
