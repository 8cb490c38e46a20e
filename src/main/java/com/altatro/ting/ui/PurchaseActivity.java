package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.util.AccountUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * The VIP screen: the account's VIP status as the server last reported it, what VIP brings, and
 * the way to the store page (PurchaseWebActivity). With the extra "desc" (the profile's VIP
 * description link) it is titled as the description. The store page answers 2 after a payment
 * and the VIP re-check.
 */
public class PurchaseActivity extends BaseActivity {
    static final int REQUEST_STORE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        setupActivity();
        setActionBarTitle(getString(getIntent().hasExtra("desc") ? R.string.purchase_vip_desc : R.string.purchase_vip_activity));
        findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PurchaseActivity.this, PurchaseWebActivity.class), REQUEST_STORE);
            }
        });
        showStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORE && resultCode == 2) {
            showStatus();
        }
    }

    void showStatus() {
        TextView status = (TextView) findViewById(R.id.purchase_status);
        if (AccountUtils.isVip()) {
            Date end = new Date(Long.parseLong(JniApi.getAppSetting("tool_vip_end_time")));
            status.setText(getString(R.string.purchase_vip_until, DateFormat.getDateInstance().format(end)));
        } else {
            status.setText(R.string.purchase_vip_none);
        }
    }
}
