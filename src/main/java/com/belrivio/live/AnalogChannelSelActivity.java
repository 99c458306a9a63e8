/*
 * Lets the user pair each device variable with at most one channel, with one list row per variable
 * and a channel spinner in each row. The intent extra forDigit picks the digit set with 10
 * channels or the analog set with 4, and row 0 of every spinner means no channel. The device
 * arrays map a channel number to the variable that owns it, or to -1, while each DataHolder keeps
 * the channel its variable shows. onCreate loads names and icons, sets the layout, then builds
 * holders from the device arrays; from then on, spinner callbacks keep the holders and the device
 * arrays in step.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class AnalogChannelSelActivity extends Activity {

    /**
     * Spinner rows: index 0 is the no-channel label and index n is the label of channel n; every
     * ChannelSpinAdapter reads this one list.
     */
    public List<String> mChannelNames = new ArrayList<String>();
    /**
     * Icons matched to mChannelNames by index; 11 are loaded, enough for both the 5 analog rows
     * and the 11 digit rows.
     */
    public List<Drawable> mChannelIcons = new ArrayList<Drawable>();
    /**
     * One holder per variable, indexed by variable number, which is also the list row position.
     */
    public List<DataHolder> mMonVals = new ArrayList<DataHolder>();

    /**
     * Set in field initializers, so they already hold values when onCreate runs.
     */
    IdmsApp mApp = IdmsApp.getInstance();
    SwordDevice mDevice = mApp.getSwordDevice();

    /**
     * Read from the intent in onCreate before loadChannelRes, which needs it to choose the channel
     * count.
     */
    boolean mForDigit = false;

    /**
     * Per-variable state of a list row: the variable number, the spinner row it shows (0 for none)
     * and the spinner last bound to it.
     */
    public class DataHolder {
        private int index;
        /**
         * Spinner row of the chosen channel, equal to the channel number; stays 0 when no device
         * entry names this variable.
         */
        private int selected;
        private Spinner spin;
        private ChannelSpinAdapter spinAdapter;

        public DataHolder(Context ctx, int idx) {
            // Each holder has its own adapter, but all of them read mChannelNames, so their rows
            // are the same.
            this.spinAdapter = new ChannelSpinAdapter(ctx, mChannelNames);
            this.index = idx;
        }
        
        public ChannelSpinAdapter getAdapter() {
            return spinAdapter;
        }

        public int getIndex() {
            return this.index;
        }

        public int getSelected() {
            return this.selected;
        }

        public Spinner getSpinner() {
            return spin;
        }

        /**
         * Called on every bind, so after row recycling this is the spinner that now shows this
         * variable; onItemSelected compares the spinner's tag with this holder to tell.
         */
        public void setSpinner(Spinner sp) {
            spin = sp;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    
    /**
     * Handles a channel choice in one row's spinner and finds the row's variable through the
     * spinner's tag, so getView must set the tag before any selection fires.
     */
    private class ItemClickSelectListener implements AdapterView.OnItemSelectedListener {

        public ItemClickSelectListener() 
        {
            
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            
            DataHolder dh = (DataHolder) parent.getTag();
            int curIndex = dh.getIndex();
            int prevChan = dh.getSelected();
            Log.e("ChannelSel", "==================onItemSelected poistion = " + position);

            Log.e("ChannelSel", "onItemSelected for var " + curIndex + " select chan is "
                    + position + " prev select chan is " + prevChan);
                    
            // Variable that already owns the chosen channel, or -1 when the channel is free.
            int prevVar;
            if (mForDigit)
                prevVar = mDevice.mDigitChanSelVar[position];
            else
                prevVar = mDevice.mAnalogChanSelVar[position];

            Log.e("ChannelSet", "onItemSelected, prev Var " + prevVar);

            /* set value */
            if (position>0) {
                // A channel belongs to one variable, so the previous owner is moved back to no
                // channel. Its stored selection is set to 0 before its spinner changes. The
                // callback that setSelection triggers then sees prevChan 0 and does not clear the
                // channel just taken.
                // Its spinner is changed only while it still shows that row: a recycled spinner
                // shows another row, and a row not bound yet has none; it shows 0 when bound.
                if (prevVar >= 0 && prevVar != curIndex) {
                   DataHolder dh1 = mMonVals.get(prevVar);
                   Log.e("ChannelSelect", "=====onItemSelected set var " + prevVar + " selection to 0");
                   dh1.setSelected(0);
                   Spinner sp1 = dh1.getSpinner();
                   if (sp1 != null && sp1.getTag() == dh1)
                       sp1.setSelection(0);
                }
                // A variable holds one channel: the one it leaves is freed.
                if (prevChan > 0 && prevChan != position) {
                    if (mForDigit)
                        mDevice.mDigitChanSelVar[prevChan] = -1;
                    else
                        mDevice.mAnalogChanSelVar[prevChan] = -1;
                }
                // Example, analog: variable 2 had channel 3 and picks channel 1, held by variable
                // 0; variable 0 is reset to 0, entry 3 gets -1, and here entry 1 gets 2.
                if (mForDigit)
                    mDevice.mDigitChanSelVar[position] = curIndex;
                else
                mDevice.mAnalogChanSelVar[position] = curIndex;
                Log.e("ChannelSelect", "=====onItemSelected Set channel " + position + " var to " + curIndex);
            } else {
                // prevChan is never negative, so the old channel is always freed here; when it was
                // already 0 this just writes -1 to entry 0.
                if (prevChan >= 0) {
                    if (mForDigit)
                        mDevice.mDigitChanSelVar[prevChan] = -1;
                    else
                    mDevice.mAnalogChanSelVar[prevChan] = -1;
                    Log.e("ChannelSelect", "onItemSelect, 0 channel selected, Set channel " + prevChan + " var to -1");
                }
                // Entry 0 stands for no channel and is kept at -1, so no variable is recorded as
                // its owner.
                if (mForDigit)
                    mDevice.mDigitChanSelVar[position] = -1;
                else
                mDevice.mAnalogChanSelVar[position] = -1;
                Log.e("ChannelSelect", "onItemSelected Set channel " + position + " var to -1");
            }
    
            Log.e("ChannelSelect", "onItemSelected set Var " + curIndex + " channel to " + position);
            
            // Written last because the steps above read the old value as prevChan. When getView
            // restores a row, this callback fires with position equal to prevChan, so with
            // consistent state nothing is cleared and the same values are written back.
            mMonVals.get(curIndex).setSelected(position);


            Log.e("ChannelSelect", "==================onItemSelected ============done");
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Spinner adapter that draws each channel row as its label with the matching icon on the left.
     */
    public class ChannelSpinAdapter extends BaseAdapter {
        private Context mCtx;
        private List<String> mList;
        private int mVarIndex;

        public ChannelSpinAdapter(Context ctx, List<String> list) {
            mCtx = ctx;
            mList = list;
        }
        public void setVarIndex(int idx) {
            mVarIndex = idx;
        }
        public int getVarIndex() {
            return mVarIndex;
        }
        
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            LayoutInflater inflater = LayoutInflater.from(mCtx);
            if (convertView == null) {
                // A recycled view is reused as is, and only its text and icon are reset below.
                convertView = inflater.inflate(R.layout.chan_spin_item, null);
            }

            tv = (TextView) convertView.findViewById(R.id.tvChan);
            tv.setText(mList.get(position));
            // Needs an icon at every name index; setCompoundDrawables draws with the drawable's
            // own bounds, which is why loadChannelRes calls setBounds.
            tv.setCompoundDrawables(mChannelIcons.get(position), null, null, null);
            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

    }

    /**
     * List adapter with one row per DataHolder, showing the variable's name and its channel
     * spinner.
     */
    public class DataAdapter extends BaseAdapter {
        private Activity myContext;

        public DataAdapter(Activity context) {
            myContext = context;
        }

        @Override
        public Object getItem(int position) {
            return mMonVals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mMonVals.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Spinner spin;
            DataHolder dh = mMonVals.get(position);

            // A new row gets its spinner adapter and listener only once; a recycled row keeps
            // both. This works because all spinner adapters have the same rows and the listener
            // finds the variable through the tag.
            if (convertView == null) {
                view = myContext.getLayoutInflater().inflate(
                        R.layout.analog_selitem, null);
                spin = (Spinner) view.findViewById(R.id.itemSpin); 
                spin.setAdapter(dh.getAdapter());
                spin.setOnItemSelectedListener(new ItemClickSelectListener());
              
            } else {
                view = convertView;
                spin =  (Spinner) view.findViewById(R.id.itemSpin);
            }

            TextView tvFuncode = (TextView) view.findViewById(R.id.itemFuncode);
            
            // Name arrays are indexed by variable number, the same as the row position.
            if (mForDigit)
                tvFuncode.setText(mDevice.mDigitValName[position]);
            else
                tvFuncode.setText(mDevice.mAnalogVarName[position]);
            // Holder and tag are set before setSelection, so the callback it triggers reads this
            // row's holder, not the one the recycled spinner showed before.
            int sel = dh.getSelected();
            dh.setSpinner(spin);
            spin.setTag(mMonVals.get(position));
            spin.setSelection(sel);
            return view;
        }
    }


    /**
     * Uses only resources, so it can run before setContentView. Labels are the no-channel string,
     * then the channel string with suffixes 0 to chcnt-1; for analog, row 1 shows suffix 0 and row
     * 4 shows suffix 3.
     */
    public void loadChannelRes()
    {
        int i;
        int chcnt;

        Resources res = getResources();

        String strName = res.getString(R.string.nochannel);
        mChannelNames.add(strName);

        strName = res.getString(R.string.channel);
        if (mForDigit)
            chcnt = 10;
        else
            chcnt = 4;
        for (i=0; i<chcnt; i++) {
            mChannelNames.add(strName + i);
        }

        Drawable icon = res.getDrawable(R.drawable.ic_red);
        mChannelIcons.add(icon);

        // Icons from here on are for channel rows 1 to 10, each sized 20 by 20 pixels.
        icon = res.getDrawable(R.drawable.ic_red);
        icon.setBounds(0, 0, 20, 20);
        mChannelIcons.add(icon);
    
        icon = res.getDrawable(R.drawable.ic_green);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_blue);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_yellow);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_brown);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_cyan);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_darkblue);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_gold);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_magenta);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);

        icon = res.getDrawable(R.drawable.ic_purple);
        mChannelIcons.add(icon);
        icon.setBounds(0, 0, 20, 20);
    
    }
    /**
     * Needs the layout already set, since it looks up the list view. For each variable it scans
     * the device array for the first entry holding that variable's number; if none is found, the
     * holder keeps selection 0.
     */
    public void loadViewData() {
        int i, j;
        
        ListView listView = (ListView) findViewById(R.id.listAnalogChanSel);

        if (mForDigit) {
            for (i=0; i<mDevice.mDigitValCnt; i++) {
                DataHolder holder = new DataHolder(this, i);

                // The scan reads entries 0 to 10, so the digit array must hold at least 11
                // entries; the analog scan below needs 5.
                for (j=0; j<11; j++) {
                    if (mDevice.mDigitChanSelVar[j] == i) {
                        holder.setSelected(j);
                        Log.e("ChanSelection", "init Var " + i + " seletion to " + j);
                        break;
                    }
                }
                mMonVals.add(holder);
            }
        } else {
            Log.e("ChannelSelection", "=====total ananlog channeis " + mDevice.mAnalogValCnt);
            for (i=0; i<mDevice.mAnalogValCnt; i++) {
                DataHolder holder = new DataHolder(this, i);

                for (j=0; j<5; j++) {
                    if (mDevice.mAnalogChanSelVar[j] == i) {
                        holder.setSelected(j);
                        Log.e("ChanSelection", "init Var " + i + " seletion to " + j);
                        break;
                    }
                }
                mMonVals.add(holder);
            }
        }
        
        DataAdapter d = new DataAdapter(this);
        listView.setAdapter(d);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to the analog set when the extra is absent.
        mForDigit = getIntent().getBooleanExtra("forDigit", false);

        loadChannelRes();
        
        setContentView(R.layout.analog_channel_select);

        if (mForDigit)
            getActionBar().setTitle(getResources().getString(R.string.title_setdigit));
        else
            getActionBar().setTitle(getResources().getString(R.string.title_setanalog));

        // Runs after setContentView, since it looks up the list view in the layout.
        loadViewData();
        
    }

    protected void onDestroy() {
        super.onDestroy();
    }

}
