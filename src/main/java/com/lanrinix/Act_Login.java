/*
 * One screen serves both login and registration, and switchAction toggles between them by showing
 * or hiding the confirm-password and email fields and relabelling the buttons. The isLogin flag
 * records the current mode, and doLoginOrRegister uses it to choose between validating and
 * launching LoginTask or RegisterUserTask. Each task calls the remote service in doInBackground
 * and handles the outcome on the UI thread in onPostExecute. A successful login stores the user
 * id, name and ticket through DT_AppData, reports RESULT_OK and closes the screen.
 */
package com.lanrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinix.data.DT_AppData;
import com.dallevio.data.IUserInfo;

public class Act_Login extends BaseActivity {
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtPasswordAgain;
	private EditText txtEmail;

	/**
	 * True while the screen is in login mode; it starts false so that the switchAction call at the
	 * end of onCreate flips it into login mode.
	 */
	boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is in place when the base class runs;
		// Act_Cover sets it in its constructor instead.
		viewResourceId = R.layout.act_login;

		super.onCreate(savedInstanceState);

		txtUserName = (EditText) findViewById(R.id.txt_username);
		txtPassword = (EditText) findViewById(R.id.txt_password);
		txtPasswordAgain = (EditText) findViewById(R.id.txt_password_again);
		txtEmail = (EditText) findViewById(R.id.txt_email);

		Button btnLeft = ((Button) findViewById(R.id.btnSearch));
		btnLeft.setBackgroundResource(R.drawable.btn_title_normal_back);
		btnLeft.setText("返回");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Act_Login.this.finish();
			}
		});

		View btnR = findViewById(R.id.btnSetting);
		btnR.setVisibility(View.GONE);

        Button signIn = (Button) findViewById(R.id.btn_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	doLoginOrRegister();
            }
        });

        Button btnRegister = (Button) findViewById(R.id.btn_current_action);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switchAction();
            }
        });
        
        // Runs once with isLogin false, so the screen opens in login mode with the
        // registration-only fields hidden.
        switchAction();
	}

	/**
	 * Flips the mode: from login mode it shows the registration layout, and from registration mode
	 * it shows the login layout; isLogin is updated only after all the views have changed.
	 */
	protected void switchAction() {
		if(this.isLogin){
			View v=findViewById(R.id.txt_password_again);
			v.setVisibility(View.VISIBLE);
			
			findViewById(R.id.txt_email).setVisibility(View.VISIBLE);

			TextView tv=(TextView)this.findViewById(R.id.txt_message);
			tv.setText("请输入信息注册账户");
			
			String txt="已经有慧泊车账户？请点击这里登录系统";
			
			// The span's end comes from txt, which holds the same text as this literal, so the
			// underline covers the whole label.
			SpannableString ss = new SpannableString("已经有慧泊车账户？请点击这里登录系统");
			ss.setSpan(new UnderlineSpan(), 0,txt.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			Button b=(Button)findViewById(R.id.btn_current_action);
			b.setText(ss);
			
			b=(Button)findViewById(R.id.btn_sign_in);
			b.setText("注册");
			
			isLogin=false;
		}
		else{
			View v=findViewById(R.id.txt_password_again);
			v.setVisibility(View.GONE);
			
			findViewById(R.id.txt_email).setVisibility(View.GONE);

			TextView tv=(TextView)this.findViewById(R.id.txt_message);
			tv.setText("请输入信息登录");
			
			String txt="还没有账户？请点击这里注册";
			
			SpannableString ss = new SpannableString(txt);
			ss.setSpan(new UnderlineSpan(), 0,txt.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			Button b=(Button)findViewById(R.id.btn_current_action);
			b.setText(ss);
			
			b=(Button)findViewById(R.id.btn_sign_in);
			b.setText("登录");
			
			isLogin=true;
		}
	}

	/**
	 * Reads the fields through findViewById rather than the cached members; both refer to the same
	 * views. The username needs at least 2 characters and the password at least 1, so "a" with any
	 * password shows an alert and no task starts.
	 */
	void doLogin(){
		EditText txt=(EditText) this.findViewById(R.id.txt_username);
        String userName = txt.getText().toString();
        
        txt=(EditText) this.findViewById(R.id.txt_password);
        String password=txt.getText().toString();
        
        //Validate
        if(userName==null || userName.length()<2){
        	this.showAlert("用户名不正确");
        	return;
        }
        if(password==null || password.length()<1){
        	this.showAlert("密码不正确");
        	return;
        }
        LoginTask e = new LoginTask();
        e.userName=userName;
        e.password=password;
        e.execute(0, 0, 0);
        
        // Shown after execute; LoginTask.onPostExecute hides it whether the login succeeds or
        // fails.
        this.showProgress("登录中", "正在登录系统");
        
	}
    /**
     * doLogin writes the credentials before execute, and doInBackground writes userId, ticket and
     * succeeded. AsyncTask runs onPostExecute after doInBackground, so those results are visible
     * when onPostExecute reads them.
     */
    class LoginTask extends AsyncTask<Integer, Integer, Integer> {
    	String password;
    	String userName;
    	long userId;
    	String ticket;
    	boolean succeeded=false;
    	
    	IUserInfo ui=new IUserInfo();
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Act_Login.this.hideProgress();
			
			if(succeeded){
				// Loads the stored user, overwrites its id, name and ticket, and writes it back;
				// any other fields of u stay as getLoginUser returned them.
				DT_AppData d=new DT_AppData(Act_Login.this);
				IUserInfo u=d.getLoginUser();
				u.setId(this.userId);
				u.setName(userName);
				u.setTicket(this.ticket);
				d.setLoginUser(u);
				
				Act_Login.this.showToast("登录成功：" + userName);
				
                final Intent resultIntent = new Intent("");
                resultIntent.putExtra("action", "");

                // Send the result to the parent activity if there is one
                if (Act_Login.this.getParent() == null) {
                	Act_Login.this.setResult(Activity.RESULT_OK, resultIntent);
                }
                else {
                	Act_Login.this.getParent().setResult(Activity.RESULT_OK, resultIntent);
                }
				
                Act_Login.this.finish();
			}
			else{
				Act_Login.this.showToast("登录失败，请检查用户名密码");
			}

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Response format: "ticket|userId"
			String res = ServiceManager.getDallevio().loginUser(userName, password);
			
			if(res!=null && res.length()>0){
				// For example, "abc|42" gives ticket "abc" and userId 42. The pipe is escaped
				// because split takes a regular expression.
				String[] sa=res.split("\\|");
				
				ticket=sa[0];
				this.userId=Long.parseLong(sa[1]);
				
				succeeded=true;
			}
			else{
				succeeded=false;				
			}
			return null;
		}
    }
    
    /**
     * Applies the same length rules as doLogin and also requires the two password entries to match
     * exactly; unlike login, it shows no progress dialog.
     */
    void doRegister(){
        String strUserName = txtUserName.getText().toString();
        String strPassword = txtPassword.getText().toString();
        String passAgain = txtPasswordAgain.getText().toString();
        String email = txtEmail.getText().toString();
        
        //Validate
        if(strUserName==null || strUserName.length()<2){
        	this.showAlert("用户名不正确");
        	return;
        }
        if(strPassword==null || strPassword.length()<1){
        	this.showAlert("密码不正确");
        	return;
        }

        if(!strPassword.equals(passAgain)){
        	this.showAlert("用户密码两次输入不一样");
        	return;
        }
        RegisterUserTask e = new RegisterUserTask();
        e.password=strPassword;
        e.userName=strUserName;
        e.email=email;
        e.execute(0, 0, 0);
    }
    
    /**
     * The response is read as "status|value". "OK|17" means success with user id 17, and any other
     * status shows the part after the pipe as the error text.
     */
    class RegisterUserTask extends AsyncTask<Integer, Integer, Integer> {
    	String password;
    	String email;
    	String userName;
    	String res;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(res!=null && res.length()>0){
				String[] sa=res.split("\\|");
				
				if("OK".equalsIgnoreCase(sa[0])){
					long uid=Long.parseLong(sa[1]);
					
					Act_Login.this.finish();
					Act_Login.this.showToast("成功注册用户" + userName + "，ID:" + uid);
				}
				else{
					//Error
					Act_Login.this.showToast("错误:" + sa[1]);
				}
			}
			else{
				//Error
				Act_Login.this.showToast("未知错误");
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			res = ServiceManager.getDallevio().registerUser(userName, password);
			return null;
		}
    }

	/**
	 * Routes the main button's click according to isLogin.
	 */
	void doLoginOrRegister() {
		if(this.isLogin) doLogin();
		else doRegister();
	}
}
