/*
 * Offers seven buttons, each opening its own test activity through an explicit intent with no
 * extras. onCreateView inflates the layout and binds each button to one private helper. Each
 * helper builds a fresh intent against the host activity and starts it, and no state is kept
 * between clicks.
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

public class LiftTestFragment extends Fragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate adds nothing beyond the default behaviour; all setup happens in onCreateView.
        super.onCreate(savedInstanceState);

    }
    /**
     * Each helper here uses getActivity() as the intent's package context, so it works only while
     * the fragment is attached; these helpers are private and reached only from the click handlers
     * in onCreateView.
     */
    private void doCallTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CallTestActivity.class);
        startActivity(intent);
    }
    private void fastRunTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FastRunTestActivity.class);
        startActivity(intent);
    }
    private void outCallComTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OutCallComTestActivity.class);
        startActivity(intent);
    }
    private void FlatBed() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FlatBedTestActivity.class);
        startActivity(intent);
    }
    private void SaftCheckFloor() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SaftCheckFloorTestActivity.class);
        startActivity(intent);
    }
    private void ReClosed() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReClosedTestActivity.class);
        startActivity(intent);
    }
    private void AntiTrouble() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AntiTroubleTestActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must contain all seven button ids; for a missing id findViewById returns null
        // and the following setOnClickListener throws.
        View v = inflater.inflate(R.layout.fragment_lifttest, container, false);

        Button btn = (Button) v.findViewById(R.id.btnCallLift);
        // Each click handler just forwards to its helper, so changing which activity a button
        // opens means editing the helper rather than the listener.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallTest();
            }
        });

        Button btnFastRun = (Button) v.findViewById(R.id.btnFastRun);
        btnFastRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastRunTest();
            }
        });

        Button btnOutcallCom = (Button) v.findViewById(R.id.btnOutcallCom);
        btnOutcallCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outCallComTest();
            }
        });

        Button btnFlatBed = (Button) v.findViewById(R.id.btnFlatBed);
        btnFlatBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlatBed();
            }
        });

        Button btnSaftCheckFloor = (Button) v.findViewById(R.id.btnSaftCheckFloor);
        btnSaftCheckFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaftCheckFloor();
            }
        });
        Button btnReClosed = (Button) v.findViewById(R.id.btnReClosed);
        btnReClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReClosed();
            }
        });
        Button btnAntiTrouble = (Button) v.findViewById(R.id.btnAntiTrouble);
        btnAntiTrouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiTrouble();
            }
        });





        // No view references are kept in fields, so the buttons are looked up and bound again each
        // time the view is recreated.
        return v;
    }


}
