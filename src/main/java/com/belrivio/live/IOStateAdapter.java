/*
 * Adapts a list of IoState entries to rows that show a name, a function name and an on/off icon,
 * plus a logic icon only in input mode. Rows alternate between two grey backgrounds by position.
 * setIoState only swaps the list and mode, so the caller must call notifyDataSetChanged to redraw.
 * A null list gives zero rows.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

public class IOStateAdapter extends BaseAdapter {

    boolean mInput;
    private LayoutInflater mInflater;
    private Drawable mIconOn;
    private Drawable mIconOff;
    private List<IoState> mList;
    
	public IOStateAdapter(Context ctx, List<IoState> list, boolean input) {
        mInflater = (LayoutInflater)ctx
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setIoState(list, input);
        
        Resources res = ctx.getResources();
        mIconOn = res.getDrawable(R.drawable.on);
        mIconOn.setBounds(0, 0, 20, 20);
        mIconOff = res.getDrawable(R.drawable.off);
        mIconOn.setBounds(0, 0, 20, 20);
	}

	/**
	 * The list is kept by reference, so later changes to it show up on the next redraw.
	 */
	public void setIoState(List<IoState> list, boolean input) {
		mInput = input;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IoState ios = mList.get(position);
		
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.inputstate_item, null);
        }
        
        // Even positions get the lighter #f2f2f2, so row 0 is light and row 1 is darker.
        if(position%2==0){
			convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
			}
			else{
			convertView.setBackgroundColor(Color.parseColor("#d4d4d4"));
			}
        
        TextView tv = (TextView)convertView.findViewById(R.id.ins_name);
        tv.setText(ios.mName);
        
        tv = (TextView)convertView.findViewById(R.id.ins_func);
        tv.setText(ios.mFuncName);
        
        ImageView iv = (ImageView)convertView.findViewById(R.id.ins_onoff);
        if (ios.mOn) {
            iv.setImageDrawable(mIconOn);
        } else {
            iv.setImageDrawable(mIconOff);
        }
        
        iv = (ImageView)convertView.findViewById(R.id.ins_logic);
        // The logic icon is the reverse of mOpen, with an open input showing the off icon. For
        // outputs it is GONE, so it takes no space in the row.
        if (mInput) {
        	iv.setVisibility(View.VISIBLE);
        	if (ios.mOpen) {
        		iv.setImageDrawable(mIconOff);
        	} else {
        		iv.setImageDrawable(mIconOn);
        	}
        } else {
        	iv.setVisibility(View.GONE);
        }
        
        return convertView;
	}

}
