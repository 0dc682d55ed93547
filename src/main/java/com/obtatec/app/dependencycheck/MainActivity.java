/*
 * Shows the results of the dependency checks as they arrive. onCreate both starts CheckService,
 * which schedules a check pass, and binds to it. On connection the activity registers a callback
 * that appends each result line to a scrolling TextView and colours failures red.
 */
package com.obtatec.app.dependencycheck;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.android.music.R;

/**
 * 启动检查服务，并显示依赖检查结果
 */
public class MainActivity extends Activity {

    private TextView        textView;

    /**
     * Disconnecting does nothing, so the callback stays registered on the service.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("aaa", "onServiceConnected---->");
            // The cast works because the intent targets CheckService in this app's own package, so
            // the binder is the local CheckBinder.
            CheckService.CheckBinder checkBinder = (CheckService.CheckBinder) service;
            checkBinder.getService().setCallback(new CheckService.Callback() {
                @Override
                public void reflashMsg(String msg) {
                    Log.i("aaa", "activity---->" + msg);
                    addContextToView(msg);
                }
            });
        }
        
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.main);

        textView = (TextView) findViewById(R.id.text);
        // Lets the text scroll once the result lines no longer fit.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), CheckService.class.getName());
        // Starting the service triggers a check pass through onStartCommand. Binding is what
        // delivers the callback, so both calls are needed for results to appear.
        startService(intent);
        bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * A line turns red when "fail" appears anywhere in it, including the echoed field values.
     */
    private void addContextToView(String str) {

        str = str+"\n";
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
        
        if(str.contains("fail")){
            // The span ends at length-1 so the added newline is left out. For "x fail" plus "\n"
            // (7 characters) it covers 0 to 6.
            builder.setSpan(redSpan, 0 , str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.append(builder);
        // Separates one record's result from the next.
        textView.append("----------------------------------------------------------------------------\n");
    }

}
