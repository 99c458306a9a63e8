/*
 * Registration screen. It shows this device's UUID, saves the key the user enters, and closes once
 * IdmsUtils reports the software registered. Otherwise it shows a centered failure toast and stays
 * open.
 */
package com.belrivio.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

public class SoftregActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdmsUuidFactory uf = new IdmsUuidFactory(this);
        setContentView(R.layout.softreg);
        TextView tvUuid = (TextView)findViewById(R.id.tvUUID);
        tvUuid.setText(uf.getDeviceUuid().toString());
    }
    
    public void regSoft(View v) {
        EditText et = (EditText)findViewById(R.id.editRegKey);
        // Surrounding whitespace is trimmed before saving, so spaces pasted around a key are not
        // stored.
        String strRegkey = et.getEditableText().toString().trim();
        // The key is stored even if the check that follows fails.
        IdmsUtils.saveRegkey(this, strRegkey);
        if (IdmsUtils.isSoftRegist(this)) {
            finish();
        } else {
            Toast   t = Toast.makeText(this, getResources().getString(R.string.failregsoft), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();            
        }
    }

}
