/*
 * Fragment offering three setup actions, each on its own button: basic parameter setup, motor
 * learning and well-hole learning. onCreateView inflates the layout and wires each button to a
 * private helper. That helper builds an explicit Intent against the hosting activity and starts it
 * without waiting for a result. A fourth button, for codec adjustment, is hidden. The fragment
 * keeps no state of its own.
 */
package com.belrivio.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvatia.idmstoolkit.R;

public class SelfLearnFragment extends Fragment {
	
	
	public SelfLearnFragment() {
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Runs only from a button click while this fragment's view is shown, so getActivity() has a
     * context to give.
     */
    private void doBasicParamSet() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BasicParamSetActivity.class);
        startActivity(intent);
    }
    
    private void doMotorLearn() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MotorLearnActivity.class);
        startActivity(intent);      
    }
    
    private void doWellholeLearn() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WellholeLearnActivity.class);
        startActivity(intent);  
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selflearn, container, false);
        
        // One local is reused for every button. Each id must exist in fragment_selflearn, or
        // setOnClickListener throws NullPointerException.
        Button   btn = (Button)v.findViewById(R.id.btnBasicSet);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBasicParamSet();  
            }            
        });
        
        btn = (Button)v.findViewById(R.id.btnMotorLearn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMotorLearn();
            }            
        });
        
        btn = (Button)v.findViewById(R.id.btnWellLearn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWellholeLearn();
            }            
        });
        
        // The codec button stays in the layout but gets no listener. GONE also removes the space
        // it would take.
        btn = (Button)v.findViewById(R.id.btnCodecAdj);
        btn.setVisibility(View.GONE);
        return v;


    }
}
