/*
 * Shows a single web page: onCreate reads the "URL" extra and displays it in a WebViewFragment,
 * and Back closes the whole activity. Every close applies the app's enter and exit transition.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import app.ui.base.BaseActivity;

import app.driver.ui.AttributeIds;
import app.driver.ui.LayoutIds;

import app.ui.fragments.WebViewFragment;

import app.util.NetworkUtils;

public class WebViewActivity extends BaseActivity
{
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(AttributeIds.enterAnimation,
                AttributeIds.exitAnimation);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webViewActivity);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);


        Bundle bundle = getIntent().getExtras();
        String url = "";
        // Without extras no fragment is shown and the layout stays empty.
        if (bundle != null) {
            url = bundle.getString("URL");
            WebViewFragment f = WebViewFragment.newInstance(url);


           showFragment(f, true, false);


        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Syncs the online state with the current connection on every resume.
        setOnline(NetworkUtils.isConnected(this));
    }
}
