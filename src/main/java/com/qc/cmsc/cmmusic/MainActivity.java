/*
 * Demo screen with two buttons that run environment initialisation and an init check away from the
 * UI thread. Each click shows a progress dialog that cannot be cancelled and starts a worker
 * thread. The worker thread posts a Message to mUIHandler, and the handler dismisses the dialog
 * and writes the result into tv. The dialog field is shared and is replaced on every click.
 */
package com.qc.cmsc.cmmusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qc.cmsc.cmmusic.init.QCInitCmmInterface;

import gionee.view.R;

import java.util.Hashtable;

public class MainActivity extends Activity {
	Button init;
	Button check;
	TextView tv;
	ProgressDialog dialog ;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch the views.
	 */
	private UIHandler mUIHandler = new UIHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmmusic_main);
		init = (Button)findViewById(R.id.init);
		check = (Button)findViewById(R.id.check);
		tv = (TextView)findViewById(R.id.tv);
		init.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog = ProgressDialog.show(MainActivity.this, "正在初始化", "请稍候……", true, false);
				new Thread(new Tinit()).start();
			}
		});

		check.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog = ProgressDialog.show(MainActivity.this, "正在check", "请稍候……", true, false);
				new Thread(new Tcheck()).start();
			}
		});
	}

	class Tinit extends Thread{
		public void run(){
			Looper.prepare();
			super.run();
			// The result is read by the keys "code" and "desc". A missing key shows as the text
			// "null" in the concatenated message.
			Hashtable<String,String> ht = QCInitCmmInterface.initCmmEnv(MainActivity.this);
			String code = ht.get("code");
			String desc = ht.get("desc");
			Message msg = new Message() ;
			msg.what = 0 ;
			msg.obj = "code: "+code+"\r\n"+"desc: "+desc ;
			mUIHandler.sendMessage(msg) ;
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	class Tcheck extends Thread{
		public void run(){
			Looper.prepare();
			super.run();
			boolean rv = QCInitCmmInterface.initCheck(MainActivity.this);
			Message msg = new Message() ;
			msg.what = 1 ;
			// The boolean is autoboxed to a Boolean here and unboxed again by the handler's case
			// 1.
			msg.obj = rv ;
			mUIHandler.sendMessage(msg) ;
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean rv ;
			// These cases must match the what values set by Tinit (0) and Tcheck (1). Any other
			// value is ignored and leaves the dialog showing.
			switch(msg.what){
			case 0:
				dialog.dismiss();
				String s = (String) msg.obj ;
				tv.setText(s);
				break ;
			case 1:
				dialog.dismiss();
				rv = (Boolean) msg.obj;
				tv.setText("check： " + rv );
				break;
			}

		}
	}
}
