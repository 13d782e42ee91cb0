/*
 * Lets a user reset a forgotten password with a phone number and an SMS code. Pressing the code
 * button posts the phone number. On success, a worker thread posts countdown messages to mHandler,
 * which runs on the main thread and relabels and later re-enables the button. Pressing the reset
 * button posts the phone, encoded password and code. The base class reports responses back through
 * onSucceed or onFailure, which branch on the request URL.
 */
package com.rallerel.mglive.ui.user.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.utils.MgEncodUtil;
import com.rallerel.mglive.utils.Toast;

import org.json.JSONException;

public class FindPasswordActivity extends BaseActionActivity implements View.OnClickListener{

	private EditText accountText;
	private EditText valdateCodeText;
	private EditText passwordText;
	private Button findPwdBtn;
	private Button validateBtn;
	
	/**
	 * Message codes shared by the countdown thread and mHandler: 1 carries new label text in the
	 * bundle, 2 restores the button.
	 */
	private final static int CHANGE_VALDETE_TEXT = 1;
	private final static int ENABLE_VALDETE_BTN = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("找回密码");
		setContentView(R.layout.activity_find_password);
		
		initView();
	}
	

	private void initView() {
		accountText = (EditText)findViewById(R.id.accountText);
		valdateCodeText = (EditText)findViewById(R.id.valdateCodeText);
		passwordText = (EditText)findViewById(R.id.passwordText);
		findPwdBtn = (Button)findViewById(R.id.findPwdBtn);
		findPwdBtn.setOnClickListener(this);
		
		validateBtn = (Button)findViewById(R.id.validateBtn);
		validateBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validateBtn:
			// Only the phone field goes into this request, taken exactly as typed.
			FormEncodingBuilderEx builderEx = new FormEncodingBuilderEx();
			builderEx.add("phone", accountText.getText().toString());
			post(BuildConfig.URL_VALDETE_CODE,builderEx.build());
			break;
		case R.id.findPwdBtn:
			findPassword(accountText.getText().toString(),passwordText.getText().toString(),valdateCodeText.getText().toString());
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * The password is passed through MgEncodUtil.encode, but the phone and code are sent as
	 * entered; the reply arrives in onSucceed under URL_RESET_PWD.
	 */
	public void findPassword(String phone,String password,String code){
		FormEncodingBuilderEx builderEx = new FormEncodingBuilderEx();
		builderEx.add("phone", phone);
		builderEx.add("password", MgEncodUtil.encode(password));
		builderEx.add("code", code);
		post(BuildConfig.URL_RESET_PWD,builderEx.build());
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException{
		
		// Both requests share this callback, so the URL decides the branch; a response for any
		// other URL is ignored.
		if (BuildConfig.URL_RESET_PWD.equals(url)) {

			Toast.makeText(this, "重置成功。", Toast.LENGTH_SHORT).show();
			this.finish();
			
		}else if(BuildConfig.URL_VALDETE_CODE.equals(url)){
			 // Disabling before the countdown stops repeat requests until the ENABLE_VALDETE_BTN
			 // message arrives about ten seconds later.
			 validateBtn.setEnabled(false);
			changeValidateText();
		}
		
		
	}


	@Override
	public void onFailure(String url, ResultModel result) {
		// Failures of either request only show the server message; the button state is left as it
		// is.
		Toast.makeText(getBaseContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
		
	}
	 
	 /**
	  * The Handler is created with the activity's thread looper, so these view updates run on the
	  * main thread even though the messages come from the worker thread.
	  */
	 private Handler mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
		             case CHANGE_VALDETE_TEXT:
		            	 Bundle data = msg.getData();
		            	 String valText= data.getString("validateText");
		            	 validateBtn.setText(valText);
		            	 break;
		             case ENABLE_VALDETE_BTN:
		            	 validateBtn.setEnabled(true);
		            	 validateBtn.setText("获取验证码");
		                 break;
		             default:
		            	 break;
		            }
				// Returning false lets the Handler's own handleMessage run as well, and the base
				// version of that does nothing.
				return false;
			}
		}) ;
	 
	 /**
	  * The loop counts i = 10, 9, …, 1 with a one-second sleep after each message, so the label
	  * shows (10) through (1) and ENABLE_VALDETE_BTN follows about ten seconds after the first
	  * tick.
	  */
	 private void changeValidateText(){
		   new Thread(new Runnable() {
				@Override
				public void run(){
				 try {
					 for(int i=10;i>0;i--){
						 Message message = new Message();
						 message.what = CHANGE_VALDETE_TEXT;
						 Bundle date = new Bundle();
						 // The key must match the "validateText" lookup in mHandler.
						 date.putString("validateText", "("+i+")"+ "获取验证码");
			             message.setData(date);  
			             mHandler.sendMessage(message);  
			             Thread.sleep(1000);
					 }
					 mHandler.sendEmptyMessage(ENABLE_VALDETE_BTN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
			}).start();
	 }
	
}
