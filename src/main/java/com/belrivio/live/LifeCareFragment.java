/*
 * Hosts a three-entry service menu, shown both as a grid and as three buttons; both routes pass a
 * fixed title string into startHelp. One title logs into the chat service with the stored
 * credentials and loads groups and conversations; on success it replaces the host activity with
 * the chat MainActivity. Every other title opens UserChooseActivity with the title as an extra.
 * onCreateView also adjusts the host NestFragmentTest toolbars and wires two action bar icons,
 * then init fills the shared list that the inner MainMenuAdapter reads directly.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.MainActivity;
import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class LifeCareFragment extends Fragment {

    private Button btnAskHelp;
    private Button btnViewMenu;
    private Button btnRestoreFact;

    OnclickListener listener;

    interface OnclickListener{
        public void onPressEnter(String lift_type);
    }



    private GridView gridview;
    /**
     * Shared by loadMenuList, the item click handler and MainMenuAdapter; grid positions index
     * straight into it, so it must be filled before the grid is shown.
     */
    private List<MainMenuItem> list = new ArrayList<MainMenuItem>();
    private MainMenuAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * The path is chosen by exact string match on the title, so a caller's title must match the
     * literal below character for character. Any other title, including the other two menu titles,
     * takes the UserChooseActivity path, and a null title throws on equals.
     */
    private void startHelp(String fragment_title) {
        if (fragment_title.equals("家庭保姆")){
            // Login runs asynchronously with the credentials from IdmsUtils, and the callbacks
            // below arrive later, possibly after the fragment has been detached.
            EMChatManager.getInstance().login(IdmsUtils.getUserName(), IdmsUtils.getPassword(), new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.e("xxx", IdmsUtils.getUserName());
                    // The current user is recorded before listeners are registered and before
                    // groups and conversations load, so those loads run for the account that just
                    // logged in.
                    DemoHelper.getInstance().setCurrentUserName(IdmsUtils.getUserName());

                    // ** manually load all local groups and conversations
                    DemoHelper.getInstance().registerGroupAndContactListener();
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // update current user's display name
                    boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                            DemoApplication.currentUserNick.trim());
                    // A failed nickname update is only logged, and login still goes on to the main
                    // screen.
                    if (!updatenick) {
                        Log.e("LoginActivity", "update current user nick fail");
                    }
                    // get user's info
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                    // Once the user has left this screen there is no activity to go on from.
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(LifeCareFragment.this.getActivity(), MainActivity.class);
                    startActivity(intent);
                    // Finishing the host takes this screen off the back stack, so Back from the
                    // chat screen does not return here.
                    getActivity().finish();


                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(final int code, final String message) {
                    // The activity is read once into a local, so the null check and the later
                    // toast use the same instance even if the fragment detaches in between.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is built inside runOnUiThread, and its text is the
                            // localized failure string, a colon and space, then the message passed
                            // to onError.
                            Toast.makeText(activity, activity.getString(R.string.loginfail) + ": " + message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }else {
            Intent intent = new Intent();
            // UserChooseActivity receives the chosen title under the key "fragment_title".
            intent.putExtra("fragment_title",fragment_title);
            intent.setClass(getActivity(), UserChooseActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_more, container, false);

        // The cast requires the host activity to be a NestFragmentTest; any other host throws
        // ClassCastException here.
        NestFragmentTest parentActivity = (NestFragmentTest) getActivity();
        parentActivity.hide_ViewToolbar("show_ViewToolbar");

        btnAskHelp = (Button) v.findViewById(R.id.btnAskHelp);
        // The three buttons start the same flows as grid items 11, 12 and 13, in that order.
        btnAskHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHelp("定制菜谱");
            }
        });

        btnViewMenu = (Button) v.findViewById(R.id.btnViewMenu);
        btnViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHelp("家庭保姆");
            }
        });

        btnRestoreFact = (Button) v.findViewById(R.id.btnRestoreFact);
        btnRestoreFact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHelp("保洁服务");
            }
        });


        // Both icons are looked up in the action bar's custom view, so the host needs an action
        // bar whose custom view holds these ids, or this line throws.
        ImageView my_personal_center = (ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.my_personal_center);
        my_personal_center.setVisibility(View.VISIBLE);
        my_personal_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把需要加载的fragment
                Fragment newFragment = new PersonalCenterFragment();
                //获得fragment管理器
                FragmentManager fm = getFragmentManager();
                //获得事物
                FragmentTransaction transaction = fm
                        .beginTransaction();
                // Replaces whatever occupies fragment_container with a new PersonalCenterFragment;
                // commit schedules the change instead of applying it at once.
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.commit();

                NestFragmentTest nestFragmentTest = (NestFragmentTest) getActivity();

                nestFragmentTest.hide_ViewToolbar("show_ViewToolbar");

            }
        });


        ImageView drawer_img = (ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.drawer_img);
        // The drawer icon is hidden while this fragment shows, though its click handler is still
        // attached and opens BluetoothDeviceListActivity.
        drawer_img.setVisibility(View.GONE);
        drawer_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BluetoothDeviceListActivity.class);
                startActivity(intent);
            }
        });
        // The toolbar calls on the host run after the icons are set up, ending with
        // show_ViewToolbar followed by hide_ViewToolbar2.
        parentActivity.show_ViewToolbar("show_ViewToolbar");
        parentActivity.hide_ViewToolbar2("show_ViewToolbar");

        init(v);
        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    private void init(View view) {
        gridview = (GridView) view.findViewById(R.id.gridview);

        // 预先准备 ITEM
        loadMenuList(0);
        // The list is filled before the adapter is attached, so the first layout pass already sees
        // three items.
        adapter = new MainMenuAdapter(getActivity());
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Storing the position and notifying makes getView redraw the cells, with the
                // tapped one taking the selected branch.
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();

                MainMenuItem info = list.get(position);
                // Dispatch goes by item id, not position, so each title stays tied to its item
                // even if loadMenuList reorders entries; ids other than 11, 12 and 13 do nothing.
                switch (info.getId()) {
                    case 11:
                        startHelp("定制菜谱");
                        break;
                    case 12:
                        startHelp("家庭保姆");
                        break;
                    case 13:
                        startHelp("保洁服务");
                        break;
                }

            }

        });
    }

    /**
     * Clears the shared list and refills it by column type. Type 0 gives three image-only items
     * with empty names, and types 1 and 2 give the same three named items. Any other value leaves
     * the list empty, which shows an empty grid after the next notify.
     */
    protected void loadMenuList(int column_type) {
        list.clear();

        if(column_type == 0)
        {
            list.add(new MainMenuItem("", R.drawable.u24, 11));
            list.add(new MainMenuItem("", R.drawable.u26, 12));
            list.add(new MainMenuItem("", R.drawable.u28, 13));
        }
        if(column_type == 1)
        {
            list.add(new MainMenuItem("定制菜谱", R.drawable.u24, 11));
            list.add(new MainMenuItem("家庭保姆", R.drawable.u26, 12));
            list.add(new MainMenuItem("保洁服务", R.drawable.u28, 13));
        }
        if(column_type == 2)
        {
            list.add(new MainMenuItem("定制菜谱", R.drawable.u24, 11));
            list.add(new MainMenuItem("家庭保姆", R.drawable.u26, 12));
            list.add(new MainMenuItem("保洁服务", R.drawable.u28, 13));
        }

    }
    /**
     * Inner, non-static adapter that reads the enclosing fragment's list directly, so once
     * notifyDataSetChanged is called it reflects whatever the list currently holds.
     */
    public class MainMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        /**
         * -1 means no cell is selected, since positions start at 0.
         */
        private int clickTemp = -1;

        public MainMenuAdapter(Context c) {
            context = c;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSeclection(int position){
            clickTemp = position;
        }
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.main_page_item, null);
            }

            RelativeLayout layoutRelative = (RelativeLayout) convertView.findViewById(R.id.layoutRelative);

            // The colour #00ffffff has a zero alpha byte, so each of these branches paints a fully
            // transparent background.
            if(clickTemp == position){
                layoutRelative.setBackgroundColor(Color.parseColor("#00ffffff"));
            }else {
                if (position == 0) {
                    layoutRelative.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                if (position == 1) {
                    layoutRelative.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                if (position == 2) {
                    layoutRelative.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
            }


            ImageView appImage = (ImageView) convertView.findViewById(R.id.itemImage);
            TextView appName = (TextView) convertView
                    .findViewById(R.id.itemText);

            TextView paopao = (TextView) convertView.findViewById(R.id.paopao);
            // The badge view in the item layout is hidden on every bind.
            paopao.setVisibility(View.GONE);

            MainMenuItem info = list.get(position);

            // A null entry leaves the recycled cell showing its previous name and image.
            if (info != null) {
                appName.setText(info.getName());
                appImage.setImageResource(info.getImage());
            }

            return convertView;
        }

    }

}
