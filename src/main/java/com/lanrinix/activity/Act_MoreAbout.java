/*
 * Builds a settings screen from three List_RoundButton groups. One group opens an about page
 * carrying the installed version name, the second holds a login/logout entry and an update check,
 * and the third is a submit entry for logged-in users. onCreate creates the buttons once. onStart
 * runs each time the screen becomes visible, reads the login user from DT_AppData, and sets the
 * login entry's label and listener and whether the submit group is shown. The update check runs as
 * a CheckUpdateTask, and onCommandFinished reports its outcome.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrinix.LanrinixApp;
import com.lanrinix.R;
import com.lanrinix.asynctask.CheckUpdateTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.List_RoundButton;
import com.lanrinix.view.TitleBar;
import com.dallevio.data.IUserInfo;

public class Act_MoreAbout extends Activity implements LanrinixBase {
	List_RoundButton buttons1;
	List_RoundButton buttons2;
	List_RoundButton discover;
	
	/**
	 * Added empty in onCreate. Its text and click listener are set in onStart because they depend
	 * on who is logged in when the screen appears.
	 */
	List_RoundButton.Button_ImageText loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp) getApplication()).addActivity(this);
		setContentView(R.layout.pact_moreabout);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.left().setBackgroundResource(
				R.drawable.btn_title_normal_back);
		titleBar.left().setText("返回");
		
		titleBar.left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_MoreAbout.this.finish();
				return;
			}
		});
		titleBar.right().findViewById(R.id.btnSetting).setVisibility(View.GONE);

		buttons1 = (List_RoundButton) findViewById(R.id.my_buttons1);	
		buttons2 = (List_RoundButton) findViewById(R.id.my_buttons2);	
		discover = (List_RoundButton) findViewById(R.id.my_discover);
		final Button button1 = buttons1.addItem();
		button1.setText("关于我们");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays as this placeholder if the lookup throws NameNotFoundException, so the
				// page still opens with a vn value.
				String versionName = "未知";
				PackageManager packageManager = getPackageManager();

				// getPackageName()是你当前类的包名
				PackageInfo packInfo;
				try {
					packInfo = packageManager
							.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					versionName = packInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {

				}
				
				LanrinixActivityHelper helper = new LanrinixActivityHelper(Act_MoreAbout.this);
				helper.startWebActivity("https://www.app-info.example/phone/about_hpc.jsp?vn=" + versionName);
				return;
			}
		});
		
		loginButton = buttons2.addItem();
		
		final Button buttonUpdates = buttons2.addItem();
		buttonUpdates.setText("检查更新");
		buttonUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckUpdateTask t = new CheckUpdateTask(Act_MoreAbout.this);
				t.execute(0);
			}
		});
		
		final Button btnDiscover = discover.addItem();
		btnDiscover.setText("提交停车场");
		btnDiscover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanrinixActivityHelper helper = new LanrinixActivityHelper(
						Act_MoreAbout.this);
				helper.startDiscoverActivity();
			}
		});
	}
	
	/**
	 * Runs again on each return to this screen, for example after the login activity closes, so
	 * the login entry matches the user currently stored.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DT_AppData appData = new DT_AppData(this);
		IUserInfo user = appData.getLoginUser();
		
		// A null user and a user whose id is 0 are both treated as logged out.
		if (user == null || user.getId() == 0) {
			discover.setVisibility(View.GONE);
			
			loginButton.setText("登录");
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LanrinixActivityHelper helper = new LanrinixActivityHelper(
							Act_MoreAbout.this);
					helper.startLoginActivity(null);
				}
			});
		} else {
			discover.setVisibility(View.VISIBLE);
			
			// The label shows the user's name, with a second line offering logout.
			loginButton.setText("当前用户:" + user.getName() + "\n注销，重新登录");
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DT_AppData appData = new DT_AppData(Act_MoreAbout.this);
					// Clearing the stored user logs out. The button is then switched to a login
					// entry in place, without waiting for the next onStart.
					appData.setLoginUser(null);
					
					loginButton.setText("登录");
					loginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LanrinixActivityHelper helper = new LanrinixActivityHelper(
									Act_MoreAbout.this);
							helper.startLoginActivity(null);
						}
					});
				}
			});
		}
	}

	@Override
	public void onCommandFinished(LanrinixTask tsk) {
		// Only tasks named "CheckUpdateTask" are handled. The cast below depends on that name
		// belonging to a CheckUpdateTask. Other tasks, and a failed check, which has shown its
		// error, are ignored.
		if ("CheckUpdateTask".equals(tsk.getCommdName()) && !tsk.failed) {
			CheckUpdateTask checkTask = (CheckUpdateTask) tsk;
			// True selects the alert saying an update was found and is downloading. False selects
			// the alert saying the app is up to date.
			if ( checkTask.getUpdating() ) {
				LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
				helper.showAlert("提示", "发现更新软件，正在下载\n下载完成会提示您安装");
			} else {
				LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
				helper.showAlert("提示", "您的软件是最新版本");
			}
		}
		
		return;
	}

	/**
	 * No commands are handled on this screen.
	 */
	@Override
	public void doCommand(int iCommand, Object objParam1, Object objParam2) {
		return;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
