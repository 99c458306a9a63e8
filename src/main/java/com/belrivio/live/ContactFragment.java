/*
 * Shows the user's friends in a ListView and opens a chat with the tapped friend. onCreate fetches
 * the list once from IdmsServer into mContactList, which DataAdapter reads for its count, items
 * and rows and the click handler indexes by position. While the fragment is resumed, a receiver
 * for the friends-change broadcast calls notifyDataSetChanged so the rows re-read that list;
 * onResume registers it and onPause unregisters it. onCreateView also sets the action bar's back
 * arrow and title.
 */
package com.belrivio.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

public class ContactFragment extends Fragment {
	private static final String TAG = "ContactFragment";
	IdmsApp mApp = IdmsApp.getInstance();
	ContactFragment.DataAdapter mAdapter;
	SwordDevice mDevice;
	IdmsServer mServer;
	List<IdmsUser> mContactList;

	/**
	 * The list reference is fetched once; adapter and click handler both read this same reference,
	 * so later refreshes show only what this list object holds.
	 */
	private void getContactList() {
		mServer = mApp.getServer();
		mContactList = mServer.getFriends();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mServer and mContactList are set before the
		// adapter or click listener use them.
		getContactList();
		setHasOptionsMenu(true);

	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact, container, false);
		ImageView returnButton = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.my_personal_center);
		returnButton.setVisibility(View.VISIBLE);
		ImageView drawer_imageview = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.drawer_img);
		drawer_imageview.setVisibility(View.GONE);
		Drawable leftIm = getResources().getDrawable(R.drawable.leftimage);
		returnButton.setImageDrawable(leftIm);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterFragment personalCenter = new PersonalCenterFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container, personalCenter);
				transaction.commit();
			}
		});
		TextView tvTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		tvTitle.setText("我的好友");

		ListView contactList = (ListView) v.findViewById(R.id.listContact);
		mAdapter = new DataAdapter(getActivity());
		contactList.setAdapter(mAdapter);

		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), ChatActivity.class);
				// position is a direct index into mContactList because the adapter draws rows from
				// that list in the same order. The chat partner is handed over through the server,
				// not through intent extras.
				IdmsUser contact = mContactList.get(position);
				mServer.setChatWith(contact.getJid());
				// 启动聊天界面
				startActivity(it);
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters what onResume registered, so friend-change updates arrive only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(mIdmsMsgReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selvatia.idms.action.friendschange");
		getActivity().registerReceiver(mIdmsMsgReceiver, filter);
		
		// Redraws on every resume because friend-change broadcasts sent while paused were not
		// received.
		mAdapter.notifyDataSetChanged();
	}

	public class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context myContext;

		public DataAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myContext = ctx;
		}

		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Reuses a recycled row when given one; inflating with a null parent drops the layout
			// params of the row's root from the XML.
			if (view == null) {
				view = mInflater.inflate(R.layout.contact_item, null);
			}

			IdmsUser item = mContactList.get(position);

			TextView tv = (TextView) view.findViewById(R.id.tvcontactusername);
			tv.setText(item.getUsername());

			tv = (TextView) view.findViewById(R.id.tvcontactname);
			tv.setText(item.getNickname());

			tv = (TextView) view.findViewById(R.id.tvcontactstatus);
			// 在线时根据状态消息显示具体状态
			if (item.getPresenceType() == IdmsConstants.IDMS_USERSTATUS_AVAILABLE) {
				String strStatus = item.getStatusMsg();
				if (strStatus != null) {
					if (strStatus.startsWith("Idle")) {
						tv.setText(getResources().getString(R.string.presenceIdle));
					} else if (strStatus
							.startsWith("doHelp")) {
						tv.setText(getResources().getString(R.string.presenceHelper));
					} else if (strStatus
							.startsWith("doDebug")) {
						tv.setText(getResources().getString(R.string.presenceDebugger));
					} else if (strStatus
							.startsWith("doLock")) {
						tv.setText(getResources().getString(R.string.presenceLocker));
					} else {
						tv.setText(strStatus);
					}
				} else {
					tv.setText(getResources().getString(R.string.online));
				}
			} else {
				tv.setText(getResources().getString(R.string.offline));
			}

			return view;
		}
	}
	
    // 好友列表变化时刷新界面
    private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Checks the action again even though the registered filter admits only this one.
        	if (intent.getAction().equals("com.selvatia.idms.action.friendschange")) {
        		mAdapter.notifyDataSetChanged();
        	}
        }
    };
}
