/*
 * Collects a promo code in a single text field and hands it back to the calling activity as a
 * result extra. Typing is mirrored into mPromoCode by the TextWatcher callbacks, and that value is
 * saved and restored across recreation. The code is returned either by pressing Enter or D-pad
 * center in the field, or by tapping the action button. Both paths set the application-wide
 * S_ip_address to "--", return RESULT_OK and finish. An empty code only shows a toast and keeps
 * the screen open. A second button, shown or hidden by an intent flag, opens the registration URL
 * in a browser.
 */
package com.draremex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draremex.client.BuildConfig;
import com.draremex.data.Global_vars;

import taxi_905.drive.R;

public class Registration extends Activity implements View.OnClickListener, TextWatcher {
    /**
     * Intent extra key whose boolean value decides whether the registration button is visible;
     * when the key is absent the layout's own visibility is kept.
     */
    public static final String BUNDLE_REG_AVAILABLE = "REG_AVAILABLE";
    /**
     * Extra key under which the entered promo code travels back in the result Intent.
     */
    public static final String BUNDLE_RESULT = "EnterPromocodeActivityResult";
    public static final int REQUEST_CODE_OK = 8888;
    private String mPromoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        findViewById(R.id.close).setOnClickListener(this);
        final EditText editText = findViewById(R.id.promo);
        editText.addTextChangedListener(this);
        // The saved code is put back into the field. setText fires onTextChanged, which writes the
        // same value into mPromoCode again.
        if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_PROMO")) {
            mPromoCode = savedInstanceState.getString("CURRENT_PROMO");
            if (mPromoCode != null && !mPromoCode.isEmpty()) {
                editText.setText(mPromoCode);
            }
        }
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only key-down is handled, so one press of Enter submits once rather than once
                // for the press and again for the release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // This path reads the field directly, while the action button relies on
                    // mPromoCode; both hold the same text because onTextChanged keeps them in
                    // step.
                    if(editText.getText().toString() != null && !editText.getText().toString().isEmpty()){
                        Global_vars gv = (Global_vars) getApplicationContext();
                        gv.setS_ip_address("--");
                        setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, editText.getText().toString()));
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.s_enter_promocode),Toast.LENGTH_SHORT).show();
                        }
                        // Returning true consumes the key even when the field is empty, so Enter
                        // never reaches the EditText as input.
                        return true;
                    }
                }
                return false;
            }
        });

        Button regBtn = findViewById(R.id.registration);
        regBtn.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(BUNDLE_REG_AVAILABLE)) {
            regBtn.setVisibility(bundle.getBoolean(BUNDLE_REG_AVAILABLE)?View.VISIBLE:View.GONE);
        }
        findViewById(R.id.action).setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty code is saved, so onCreate finds the key only when there is something
        // to restore.
        if (mPromoCode != null && !mPromoCode.isEmpty()) {
            outState.putString("CURRENT_PROMO", mPromoCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                finish();
                break;
            }
            case R.id.registration: {
                openUrl(BuildConfig.REGURL);
                break;
            }
            case R.id.action: {
                // Empty input, including a field never touched (mPromoCode still null), shows a
                // hint toast instead of returning a result.
                if (mPromoCode != null && !mPromoCode.isEmpty()) {
                    Global_vars gv = (Global_vars) getApplicationContext();
                    gv.setS_ip_address("--");
                    setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, mPromoCode));
                    finish();
                }else{
                    Toast.makeText(this,getResources().getString(R.string.s_enter_promocode),Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs after every edit, so mPromoCode always holds the field's full current text.
        mPromoCode = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void openUrl(String url) {
        // A null or empty URL is ignored, so tapping registration with no configured URL does
        // nothing.
        if (url != null && !url.isEmpty()) {
            Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(policyIntent);
        }
    }
}
