/*
 * Standalone registration screen. The register button reads the four text fields, validates them,
 * and starts a background RegisterUserTask that calls the service's registerUser. On success the
 * screen closes and a toast shows the new user id; otherwise the error text from the response is
 * shown.
 */
package com.lanrinix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Act_Register extends BaseActivity{
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtPasswordAgain;
	private EditText txtEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		viewResourceId = R.layout.act_register;
		super.onCreate(savedInstanceState);
		txtUserName = (EditText) this.findViewById(R.id.txt_username);
		txtPassword = (EditText) this.findViewById(R.id.txt_password);
		txtPasswordAgain = (EditText) this.findViewById(R.id.txt_password_again);
		txtEmail = (EditText) this.findViewById(R.id.txt_email);
		
		Button reg=(Button)findViewById(R.id.btn_register);
		reg.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});
	}

    void doRegister(){
        String strUserName = txtUserName.getText().toString();
        String strPassword = txtPassword.getText().toString();
        String passAgain = txtPasswordAgain.getText().toString();
        String email = txtEmail.getText().toString();
        
        //Validate
        if(strUserName==null || strUserName.length()<2){
        	return;
        }
        if(strPassword==null || strPassword.length()<1){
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
     * doInBackground writes res and onPostExecute parses it. A response such as "OK|17" closes the
     * screen and reports id 17, while one such as "ERR|name taken" shows the text after the pipe.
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
					
					Act_Register.this.finish();
					Act_Register.this.showToast("成功注册用户" + userName + "，ID:" + uid);
				}
				else{
					//Error
					Act_Register.this.showToast("错误:" + sa[1]);
				}
			}
			else{
				//Error
				Act_Register.this.showToast("未知错误");
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			res = ServiceManager.getDallevio().registerUser(userName, password);
			return null;
		}
    }
}
