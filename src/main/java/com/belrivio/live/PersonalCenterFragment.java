package com.belrivio.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.MainActivity;
import com.belrivio.live.listview.model.ContentItem;
import com.belrivio.live.listview.model.Item;
import com.belrivio.live.listview.model.SeparatorItem;
import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends Fragment {
	private ArrayList<String> rowLabels = new ArrayList<String>();
	private ListView mListView;
    private CheeseAdapter mAdapter;
    private GestureDetector detector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					
					// Raw screen X is compared against a fixed 80-pixel threshold. For example, a
					// fling from x=100 to x=200 gives 100 > 80 and calls showNext. From x=200 to
					// x=100 it calls showPre. Any horizontal travel of 80 or less goes to the
					// default handler.
					if (e2.getRawX() - e1.getRawX() > 80) {
						showNext();// 显示下一个
					} else if (e1.getRawX() - e2.getRawX() > 80) {
						showPre(); // 显示上一个
					} else {
						return super.onFling(e1, e2, velocityX, velocityY);
					}
					// Returning true marks the fling as consumed only when one of the two
					// directions matched.
					return true;
				}
			});

	protected void showPre() {
		
	}
	int index = 0;
	protected void showNext() {
	
		// This logs the current index under the "kennet" tag and does not change it.
		Log.i("kennet", index + "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout containing a title and body text.
		View rootView = inflater.inflate(R.layout.personal_center_list,
				container, false);
		
	LinearLayout ll = (LinearLayout) inflater.inflate(
			R.layout.nesttest, container,false).findViewById(R.id.viewToolbar);
	ll.setVisibility( View.GONE); 
	// The host activity must be a NestFragmentTest, or this cast throws ClassCastException. The
	// same rule applies in the click listener and in onDestroyView.
	NestFragmentTest mainActivity = (NestFragmentTest) getActivity();
	mainActivity.hide_ViewToolbar("show_ViewToolbar");
		// The activity must have an action bar with a custom view containing my_personal_center,
		// drawer_img and action_bar_title. Otherwise one of these lookups returns null and the
		// following call throws.
		final ImageView returnButton = (ImageView) getActivity().getActionBar().getCustomView().findViewById(R.id.my_personal_center);
		returnButton.setVisibility(View.GONE);
		final ImageView drawer_img = (ImageView) getActivity().getActionBar().getCustomView().findViewById(R.id.drawer_img) ;
		drawer_img.setImageDrawable(getResources().getDrawable(R.drawable.rightimage));
		drawer_img.setVisibility(View.VISIBLE);
		drawer_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				NestFragmentTest mainActivity = (NestFragmentTest) getActivity();
				mainActivity.showLifeCare();
				Fragment newFragment = new LifeCareFragment();
				// The transaction has no addToBackStack, so the back button does not bring this
				// fragment back after the replace. The same holds for every replace in the item
				// click handler.
				FragmentTransaction transaction =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, newFragment);
				
				transaction.commit();
				((NestFragmentTest) getActivity()).show_ViewToolbar("show_ViewToolbar");
				TextView tvTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
				tvTitle.setText("生活照料");	
				// returnButton was set to GONE in onCreateView. Only its image is changed here,
				// not its visibility.
				returnButton.setImageDrawable(getResources().getDrawable(R.drawable.wode));
				drawer_img.setImageDrawable(getResources().getDrawable(R.drawable.connect));
			}
			
		});
		
		// rowLabels must stay the same length and order as the Item list built below, with a blank
		// entry at each separator position (0, 5, 12, 16), because the click handler maps a row to
		// its action by index into rowLabels, not by the displayed text. Adding a row to one list
		// and not the other shifts every label after it.
		rowLabels.add(" ");
	rowLabels.add("个人信息");
	rowLabels.add("活动轨迹");
	rowLabels.add("我的医生");
	rowLabels.add("我的好友");
	rowLabels.add(" ");
	rowLabels.add("特需菜谱");
	rowLabels.add("家政订单");
	rowLabels.add("文娱订单");
	rowLabels.add("私人医生");
	rowLabels.add("购物订单");
	rowLabels.add("咨询记录");
	rowLabels.add(" ");
	rowLabels.add("关怀消息");
	rowLabels.add("活动通知");
	rowLabels.add("用药提醒");
	rowLabels.add(" ");
	rowLabels.add("轨迹设置");
	rowLabels.add("关于我们");
	rowLabels.add("使用条款");
	rowLabels.add("意见反馈");
        
      // The title set here replaces whatever an earlier fragment wrote into the shared action bar.
      TextView tvTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		tvTitle.setText("个人中心");	
		tvTitle.setTextSize(22);
		// The title text color is white.
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		
		//들어갈 항목 정의 (SeparatorItem, ContentItem 이렇게 두 가지 종류가 있음)
		/*
		 * SeparatorItem : 그룹 타이틀 항목 ContentItem : 내용 항목
		 */
		List<Item> list = new ArrayList<Item>();
		list.add(new SeparatorItem("我的"));
		
		list.add(new ContentItem(R.drawable.right_arrow22, "第一个item",
							"我的信息"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第二个item", "活动轨迹"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第二个item", "我的医生"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第二个item", "我的好友"));
		list.add(new SeparatorItem("我的订单"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第三个item", "特需菜谱"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第三个item",
				"家政订单"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第四个item",
				"文娱订单"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第五个item", "私人医生"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第六个item", "购物订单"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第十个item", "咨询记录"));
		list.add(new SeparatorItem("消息中心"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第七个item", "关怀消息"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第八个item", "活动通知"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第九个item", "用药提醒"));
		list.add(new SeparatorItem("设置"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第十一个item",
															"轨迹设置"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第十一个item", "关于我们"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第十一个item", "使用条款"));
		list.add(new ContentItem(R.drawable.right_arrow22, "第十一个item", "意见反馈"));
		
		
		// 위에서 만든 항목들을 어댑터를 통해 리스트 뷰에 바인딩시킴
		ItemAdapter adapter = new ItemAdapter(getActivity(), list);
		ListView listview = (ListView) rootView.findViewById(R.id.listView);
		listview.setAdapter(adapter);
        
        // rowLabels holds one entry per list row, separators included, so the row id indexes it
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// rowLabels.get throws IndexOutOfBoundsException if id is outside 0 to
				// rowLabels.size() - 1.
				Log.e("xxx", "sfdsdf" + id + rowLabels.get((int) id));
				 // The match is on the label in rowLabels, so row 1 shows "我的信息" but is handled as
				 // "个人信息". Separator rows hold " ", match no branch, and a tap on them does
				 // nothing.
				 if(rowLabels.get((int)id).equals("个人信息"))
				  {
					 // The result listener is a no-op. It is set only to satisfy the fragment's
					 // callback field.
					 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("个人信息") ;
						dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
				        	  
						        @Override  
						        public void customDialogEvent(int id) {  
						        }  
						    });  
					FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
					
					// Replace whatever is in the fragment_container view with this fragment
					tran.replace(R.id.fragment_container, dialog2);

					// Commit the transaction
					tran.commit();
				}
				// 家政订单
				   if(rowLabels.get((int)id).equals("家政订单"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("家政订单") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 文娱订单
				   if(rowLabels.get((int)id).equals("文娱订单"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("文娱订单") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 我的医生
				   if(rowLabels.get((int)id).equals("我的医生"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("我的医生") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 私人医生
				   if(rowLabels.get((int)id).equals("私人医生"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("私人医生") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 体检记录
				   if(rowLabels.get((int)id).equals("体检记录"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("体检记录") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 咨询记录
				   if(rowLabels.get((int)id).equals("咨询记录"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("咨询记录") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 用药提醒
				   if(rowLabels.get((int)id).equals("用药提醒"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("用药提醒") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 关怀消息
				   if(rowLabels.get((int)id).equals("关怀消息"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("关怀消息") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 活动通知
				   if(rowLabels.get((int)id).equals("活动通知"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("活动通知") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 我的物品
				   if(rowLabels.get((int)id).equals("我的物品"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("我的物品") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 轨迹设置
				   if(rowLabels.get((int)id).equals("轨迹设置"))
					  {
						 // This row opens ConnectParentsFragment. Its own listener type must be
						 // used here, not the MyOrderFragment one.
						 final ConnectParentsFragment dialog2 = ConnectParentsFragment.newInstance("轨迹设置") ;
						 dialog2.setResultListener(new ConnectParentsFragment.ICustomDialogEventListener(){  
					        	  
						        @Override  
						        public void customDialogEvent(int id) {  
						        }  
						    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				//活动轨迹
				   if(rowLabels.get((int)id).equals("活动轨迹"))
					  {
						 // This row opens MyLineFragment, with that class's own listener type.
						 final MyLineFragment dialog2 = MyLineFragment.newInstance("活动轨迹") ;
							dialog2.setResultListener(new MyLineFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				//关于我们
				   if(rowLabels.get((int)id).equals("关于我们"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("关于我们") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				//使用条款
				   if(rowLabels.get((int)id).equals("使用条款"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("使用条款") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				//意见反馈
				   if(rowLabels.get((int)id).equals("意见反馈"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("意见反馈") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 特需菜谱
				   if(rowLabels.get((int)id).equals("特需菜谱"))
					  {
						 final MyOrderFragment dialog2 = MyOrderFragment.newInstance("特需菜谱") ;
							dialog2.setResultListener(new MyOrderFragment.ICustomDialogEventListener(){  
					        	  
							        @Override  
							        public void customDialogEvent(int id) {  
							        }  
							    });  
						FragmentTransaction tran =PersonalCenterFragment.this.getFragmentManager().beginTransaction();
						
						// Replace whatever is in the fragment_container view with this fragment
						tran.replace(R.id.fragment_container, dialog2);

						// Commit the transaction
						tran.commit();
					}
				// 我的好友
				   if(rowLabels.get((int)id).equals("我的好友"))
					  {
						// The credentials are read from IdmsUtils when the tap happens. The
						// callback fields are filled only after login, so navigation happens
						// asynchronously.
						EMChatManager.getInstance().login(IdmsUtils.getUserName(), IdmsUtils.getPassword(), new EMCallBack() {//回调
							@Override
							public void onSuccess() {								
								Log.e("xxx", IdmsUtils.getUserName());
								
								// Set the current user name and register listeners before loading
								// groups and conversations, so the loaded data belongs to this
								// user.
								DemoHelper.getInstance().setCurrentUserName(IdmsUtils.getUserName());
								DemoHelper.getInstance().registerGroupAndContactListener();
								
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								final boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
										DemoApplication.currentUserNick.trim());
								// A failed nickname update is only logged, and navigation to
								// MainActivity still goes ahead.
								if (!updatenick) {
									Log.e("LoginActivity", "update current user nick fail");
								}
								DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
								// Once the user has left this screen there is no activity to go on from.
								if (getActivity() == null)
									return;
								// 进入主页面
								Intent intent = new Intent(PersonalCenterFragment.this.getActivity(), MainActivity.class);
								startActivity(intent);

								// Finishing the host activity means back from MainActivity does
								// not return to this screen.
								getActivity().finish();
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							// On a login error the reason is shown, and the user stays on this list.
							@Override
							public void onError(int code, final String message) {
								final Activity activity = getActivity();
								if (activity == null)
									return;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, activity.getString(R.string.loginfail) + ": " + message, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
					}
				
			}});
		
		// These run after the click listener is attached. Any toolbar state the listener later
		// changes happens on a tap, not during view creation.
		mainActivity.hide_ViewToolbar("show_ViewToolbar");
		mainActivity.hide_ViewToolbar2("show_ViewToolbar");

		return rootView;
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

   /**
    * Adapter for a list of strings.
    */
   private class CheeseAdapter extends BaseAdapter {

       /**
        * The adapter keeps the caller's list reference. Later changes to that list show up once
        * notifyDataSetChanged runs.
        */
       private ArrayList<String> mData;

       public CheeseAdapter(ArrayList<String> data) {
           mData = data;
       }

       /**
        * This swaps in a new list and asks the ListView to redraw. The data list must not be null,
        * because getCount calls size on it.
        */
       public void changeData(ArrayList<String> data) {
           mData = data;
           data.size();
           notifyDataSetChanged();
       }

       @Override
       public int getCount() {
           return mData.size();
       }

       @Override
       public String getItem(int position) {
           return mData.get(position);
       }

       @Override
       public long getItemId(int position) {
           // The row id is the position, so an item click's id and position are equal for this
           // adapter.
           return position;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // A new row view is inflated only when the ListView has none to recycle. A recycled
           // view just gets its text replaced.
           if (convertView == null) {
               convertView = getActivity().getLayoutInflater().inflate(R.layout.listpopwindow_item, parent, false);
           }

           TextView textView = (TextView) convertView.findViewById(R.id.contactitem_name);
           textView.setText(getItem(position));

           return convertView;
       }

   }
	
	
	

	@Override
	public void onDestroyView() {
		// The toolbar call is made before super.onDestroyView. This still requires getActivity()
		// to be a NestFragmentTest at that point.
		NestFragmentTest mainActivity = (NestFragmentTest) getActivity();
		mainActivity.hide_ViewToolbar("show_ViewToolbar");
		super.onDestroyView();
	}
}
