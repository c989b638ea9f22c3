/*
 * Shows one form that switches between login and register modes and sends the entered values to a
 * LoginOrRegisterUserTask. The field action holds the current mode: switchAction flips it and
 * rewrites the visible fields, the prompt and both button labels, and doLoginOrRegister reads it
 * to pick which checks to run. Both check methods end in startTask, which passes action on as the
 * task's action, so the task gets "login" or "register" to match the mode on screen. A separate
 * button sends a "mobilecheck" task that carries only the mobile number.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinix.LanrinixApp;
import com.lanrinix.R;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.asynctask.LoginOrRegisterUserTask;
import com.lanrinix.view.TitleBar;

public class Act_LoginOrRegister extends Activity implements LanrinixBase {
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtPasswordAgain;
	private EditText txtEmail;
	
	/**
	 * Null until onCreate calls switchAction. After that it is always "login" or "register", and
	 * it is passed unchanged to the task as its action.
	 */
	String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp) getApplication()).addActivity(this);
		setContentView(R.layout.pact_registeruser);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		txtUserName = (EditText) findViewById(R.id.txt_username);
		txtPassword = (EditText) findViewById(R.id.txt_password);
		txtPasswordAgain = (EditText) findViewById(R.id.txt_password_again);
		txtEmail = (EditText) findViewById(R.id.txt_email);

		titleBar.left().setBackgroundResource(
				R.drawable.btn_title_normal_back);
		titleBar.left().setText("返回");
		
		titleBar.left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_LoginOrRegister.this.finish();
				return;
			}
		});
		titleBar.right().setVisibility(View.GONE);
		
		final View btnSetting = findViewById(R.id.btnSetting);
		btnSetting.setVisibility(View.GONE);
		
		final Button btnSignIn = ((Button) findViewById(R.id.btn_sign_in));
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doLoginOrRegister();
				return;
			}
		});	

		final Button btnRegister = ((Button) findViewById(R.id.btn_current_action));
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchAction();
			}
		});	
		
		findViewById(R.id.btn_getmobilecheck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Username and password are null for this request, and only the text of the mobile
				// field is sent.
				startTask("mobilecheck", null, null, ((EditText) findViewById(R.id.txt_mobile)).getText().toString());
			}
		});
		
		// action is still null here, so the else branch runs and the screen opens in login mode
		// with the register-only fields hidden.
		switchAction();
	}
	
	/**
	 * The current action picks the branch, and each branch stores the mode it has just shown. For
	 * example, from "login" it shows the repeat-password and email fields, relabels both buttons
	 * and sets action to "register"; a second call goes back to login.
	 */
	protected void switchAction() {
		if ("login".equals(action)) {
			View view = findViewById(R.id.txt_password_again);
			view.setVisibility(View.VISIBLE);
			view = findViewById(R.id.txt_email);
			view.setVisibility(View.VISIBLE);
			TextView label= (TextView) findViewById(R.id.txt_message);
			label.setText("请输入信息注册账户");
			
            String str = "已经有慧泊车账户？请点击这里登录系统";     
            SpannableString ss = new SpannableString( "已经有慧泊车账户？请点击这里登录系统");     
            UnderlineSpan span = new UnderlineSpan();     
            // The span runs from 0 to the full string length, so the whole toggle label is
            // underlined.
            ss.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
            
            Button b = (Button) findViewById(R.id.btn_current_action);
            b.setText(ss);
            
            b = (Button) findViewById(R.id.btn_sign_in);
            b.setText("注册");
            
            action="register";
		} else {
			View view = findViewById(R.id.txt_password_again);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.txt_email);
			view.setVisibility(View.GONE);

			TextView label= (TextView) findViewById(R.id.txt_message);
			label.setText("请输入信息登录");
	        
	        String str = "还没有账户？请点击这里注册";     
            SpannableString ss = new SpannableString( str);     
            UnderlineSpan span = new UnderlineSpan();     
            ss.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
            
            Button b = (Button) findViewById(R.id.btn_current_action);
            b.setText(ss);
            
	        b = (Button) findViewById(R.id.btn_sign_in);
            b.setText("登录");
            
	        action="login";
		}
	}
	
	/**
	 * Runs three checks in order and stops at the first failure with an alert: a verification code
	 * of exactly four characters after trimming, a username of at least two characters, and a
	 * non-empty password. For example, "12345" fails the code check before the username is read.
	 * The username and password are sent untrimmed.
	 */
	void doLogin() {
		EditText txt = (EditText) findViewById(R.id.txt_mobilecheck);
		String mobileCheck = txt.getText().toString();
		if (mobileCheck != null) {
			mobileCheck = mobileCheck.trim();
		}
		
		if (mobileCheck == null
				|| mobileCheck.length() != 4	) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "请正确输入手机验证码");
			return;
		}
	
		EditText t = (EditText) findViewById(R.id.txt_username);
		String userName = t.getText().toString();
		t = (EditText) findViewById(R.id.txt_password);

		String password = t.getText().toString();
		if (userName == null || userName.length() < 2) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "用户名不正确");
			return;
		}
		if (password == null || password.length() < 1) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "密码不正确");
			return;
		}
		startTask(action, userName, password, null);
	}
	
	/**
	 * Reads the fields cached in onCreate. It requires a username of at least two characters and a
	 * non-empty password, and alerts on the first check that fails.
	 */
	void doRegister() {
		String strUserName = txtUserName.getText().toString();

		String strPassword = txtPassword.getText().toString();
		String passAgain = txtPasswordAgain.getText().toString();
		String email = txtEmail.getText().toString();

		if (strUserName == null || strUserName.length() < 2) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "用户名不正确");
			return;
		}
		if (strPassword == null || strPassword.length() < 1) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "密码不正确");
			return;
		}
		
		// The comparison is exact, so a trailing space in only one of the two fields counts as a
		// mismatch.
		if (!strPassword.equals(passAgain) ) {
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("提示", "用户密码两次输入不一样");
			return;
		}
		startTask(action, strUserName, strPassword, null);
	}
	
	/**
	 * Builds a new task on each call and sets its fields before execute(0), so the task starts
	 * with this request's values.
	 */
	void startTask(String taskAction, String userName, String password, String mobile) {
		LoginOrRegisterUserTask t = new LoginOrRegisterUserTask(this);
		t.action = taskAction;
		t.userName = userName;
		t.password = password;
		t.mobile = mobile;
		t.execute(0);
	}
	
	/**
	 * Any action other than "login", including null, goes to the registration checks.
	 */
	void doLoginOrRegister() {
		if ("login".equals(action)) {
			doLogin();
		}  else {
			doRegister();
		}
		
	}

	/**
	 * Ignores every finished task, so this screen does nothing with the login, register or
	 * mobilecheck outcome.
	 */
	@Override
	public void onCommandFinished(LanrinixTask tsk) {

		return;
	}

	@Override
	public void doCommand(int iCommand, Object objParam1, Object objParam2) {
		return;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
