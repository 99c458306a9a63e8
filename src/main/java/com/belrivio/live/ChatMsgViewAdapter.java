/*
 * Adapts a list of chat messages into list rows, picking a left or right layout by whether a
 * message is incoming and reusing rows through a tag holder. Tapping a voice message plays its
 * file from the voice directory through one shared MediaPlayer, while a Runnable on the given
 * Handler cycles three icon frames every 500 ms. The bplaying flag is set on tap and cleared on
 * completion, on failure or by stop(), and that flag is what ends the loop. Tapping an incoming
 * run-record response asks the device to parse the named file and opens RunrecViewActivity only if
 * parsing succeeds.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	private IdmsApp mApp;
	private Context ctx;   
	private List<IdmsMessage> coll; 
	private LayoutInflater mInflater; 
	private Handler mHandler;
	private SwordDevice mDevice;
	private IdmsServer mServer;
    private MediaPlayer mMediaPlayer= new MediaPlayer(); 
	
	/**
	 * State shared by every row's click handler: the view whose icon is animating, whether a clip
	 * is playing, the frame counter, and the current animation Runnable so that a new tap can
	 * cancel it.
	 */
	TextView tvcontentPlaying= null;
	boolean bplaying= false;
	int progress= 0;
	Runnable animPlaying= null;
    
	/**
	 * Values returned by getItemViewType; they must stay within 0..getViewTypeCount()-1 so the
	 * list recycles left and right rows separately.
	 */
	public interface IMsgViewType   
	{   
	    int IMVT_COM_MSG = 0;   
	    int IMVT_TO_MSG = 1;   
	}   
	
	public ChatMsgViewAdapter(Context context, List<IdmsMessage> coll, Handler handle)   
	{   
		ctx = context;   
		mApp= IdmsApp.getInstance();
		mHandler= handle;
		this.coll = coll;   
		mInflater = LayoutInflater.from(context);
		mDevice= mApp.getSwordDevice();
		mServer= mApp.getServer();

	}  
	
	public int getCount()   
	{   
	    return coll.size();   
	}   
	
	public Object getItem(int position)   
	{   
	    return coll.get(position);   
	}   
	
	public long getItemId(int position)   
	{   
	    return position;   
	}   
	
	public int getItemViewType(int position) 
    {   
        IdmsMessage entity = coll.get(position);  
        
        // Incoming messages map to 0 and outgoing ones to 1, matching the layouts chosen in
        // getView, so a recycled convertView always has the layout for its side.
        return entity.isIncome() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;   
    }   
	
	public int getViewTypeCount() 
    {   
        return 2;   
    }  
	
	public View getView(int position, View convertView, ViewGroup parent)   
	{   
		IdmsMessage entity = coll.get(position);   
		boolean isComMsg = entity.isIncome();   
	      
	    ViewHolder viewHolder = null;   
	    // A recycled row already carries its holder in its tag; only a new row is inflated, with
	    // its layout picked by direction.
	    if (convertView == null)   
	    {   
	        if (isComMsg)   
	        {   
	            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);   
	        }   
	        else  
	        {   
	            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);   
	        }  
	        
	        viewHolder = new ViewHolder();   
	        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);   
	        viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);   
	        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);   
	        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);   
	        viewHolder.isComMsg = isComMsg;   
	          
	        convertView.setTag(viewHolder);   
	    }   
	    else  
	    {   
	        viewHolder = (ViewHolder) convertView.getTag();  
	    }  
	    
	    viewHolder.tvSendTime.setText(entity.getTimeString());  
	    // Voice rows show only the icon and the clip length with an apostrophe, so a length of 7
	    // shows 7'. Other rows show the text and clear the icon and time, because a recycled row
	    // may still hold the other kind's values.
	    if(entity.getType()== IdmsConstants.IDMS_MSGTYPE_VOICE){
		    viewHolder.tvContent.setText(""); 
	    	viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds (0,0, 
	    		R.drawable.chatto_voice_playing, 0); 
	        viewHolder.tvTime.setText(Integer.toString(entity.getLength())+ "'");
	    }else{
		    viewHolder.tvContent.setText(entity.getContent()); 
	        viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds (0,0, 
	        	0, 0); 
		    viewHolder.tvTime.setText(""); 
	    }
	    
	    // The listener is replaced on every bind, so it always acts on the message now shown in
	    // this row.
	    viewHolder.tvContent.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
	    		if(entity.getType()== IdmsConstants.IDMS_MSGTYPE_VOICE){
					File file= new File(IdmsUtils.getVoiceDir(ctx), entity.getContent());
					
					// Stopping a clip fires no completion, so its frames are ended and its icon
					// restored here.
					if(bplaying){
						mHandler.removeCallbacks(animPlaying);
						tvcontentPlaying.setCompoundDrawablesWithIntrinsicBounds (0,0, R.drawable.chatto_voice_playing, 0);
					}
					// The flag is set before playMusic, so a failed start clears it again and the
					// first frame run restores the idle icon.
					bplaying= true;
					playMusic(file.getAbsolutePath()); 
					
					// This is assigned only after the previous row's icon is restored, so the
					// animation now drives the tapped view.
					tvcontentPlaying= (TextView) v;
					progress= 0;
					
					// Cycle the voice icon frames until playback finishes
					mHandler.post(animPlaying= new Runnable(){

						@Override
						public void run() {
							if(bplaying){
							   	// progress values 0, 1, 2 and 3 give frames f1, f2, f3 and then f1
							   	// again; each run reposts itself 500 ms later, so one cycle takes
							   	// 1.5 s.
							   	switch (progress % 3) {                
							   	case 0:                
							   		tvcontentPlaying.setCompoundDrawablesWithIntrinsicBounds (0,0, 
	   				    	   			R.drawable.chatto_voice_playing_f1, 0); 
									break;                
			    				case 1:                   
			    		    		tvcontentPlaying.setCompoundDrawablesWithIntrinsicBounds (0,0, 
							    		R.drawable.chatto_voice_playing_f2, 0);
									break;                
			    				case 2:                   
				    		    	tvcontentPlaying.setCompoundDrawablesWithIntrinsicBounds (0,0, 
							    		R.drawable.chatto_voice_playing_f3, 0);
									break;                
								default:                   
									break;                
							   	}
							   	Log.e(TAG, "===========sleep ");
								progress++;
								mHandler.postDelayed(this, 500);
							}else{
								   	Log.e(TAG, "==============playing finished.");
							    	tvcontentPlaying.setCompoundDrawablesWithIntrinsicBounds (0,0, 
							    		R.drawable.chatto_voice_playing, 0);
							}
						}
						
					});
	    		}else if(entity.isIncome()&& entity.getType()== IdmsConstants.IDMS_MSGTYPE_RUNRECFILE_RESP){
					
					// The message content is used as the run-record file name; if parsing fails, a
					// centred toast is shown and nothing opens.
					String filename= entity.getContent();
					
					if(!mDevice.parseRunrecFile(filename)){
		                Toast t = Toast.makeText(ctx, 
	    	    				  ctx.getResources().getString(R.string.invalidrecfile), 
	    	    				  Toast.LENGTH_SHORT);
	    	    		t.setGravity(Gravity.CENTER, 0, 0);
	    	    		t.show();
	    	    		return;
					}
	    	    	
		        	Intent intent = new Intent(ctx, RunrecViewActivity.class);
		        	ctx.startActivity(intent);
		        	return;
				}	

	        }		    	
	    });
        
		// The row shows only the local part of the sender address, as split out by Smack's
		// StringUtils.
		String jid= entity.getFrom();
		
		String name= StringUtils.parseName(jid);
		
		viewHolder.tvUserName.setText(name);   
	      
	    return convertView;   
	}  
	
	/**
	 * Caches a row's text views in its tag so findViewById runs only when the row is inflated;
	 * isComMsg records which layout the row was built with.
	 */
	static class ViewHolder   
	{   
	    public TextView tvSendTime;   
	    public TextView tvUserName;   
	    public TextView tvContent;   
	    public TextView tvTime;
	    public boolean isComMsg = true;   
	}
	
    /** 
     * Plays the given audio file; clears the playing flag when done or on failure.
     * */  
    private void playMusic(String name){   
    	try {	
    		// The previous clip is stopped first, and reset then returns the player to idle so
    		// that a new data source can be set.
    		if(mMediaPlayer.isPlaying()){
    			mMediaPlayer.stop();
    		}
    		Log.e(TAG, "start playe file "+ name);
        	mMediaPlayer.reset();   
        	mMediaPlayer.setDataSource(name);   
        	mMediaPlayer.prepare();   
        	mMediaPlayer.start();   
        	// Completion clears bplaying, and the animation loop reads that flag on its next tick.
        	mMediaPlayer.setOnCompletionListener(new OnCompletionListener(){   

                @Override   
                public void onCompletion(MediaPlayer mp) {   
                	Log.e(TAG, "============play completed!");
                	bplaying= false;
            	}	
            });   
    	} catch (Exception e) {   
    		e.printStackTrace(); 
    		bplaying= false;
    	}  
    }   
    /**
     * Releases the player without recreating it, so playMusic must not be called on this adapter
     * afterwards.
     */
    void stop(){
    	bplaying= false;
    	mMediaPlayer.release();
    }
	
}
