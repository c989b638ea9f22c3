/*
 * Runs one account call, chosen by action (register, mobile check or login), and turns the
 * pipe-separated reply into a toast, a stored login or a closed screen. All fields must be filled
 * before execute. doInBackground only stores the raw reply in res, and onPostExecute parses it on
 * the UI thread.
 */
package com.lanrinix.asynctask;

import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.dallevio.data.IUserInfo;

public class LoginOrRegisterUserTask extends LanrinixTask {
	public String action;
	public String userName;
	public String email;
	public String mobile;
	public String password;
	
	public String res;
	
	public LoginOrRegisterUserTask(LanrinixBase activity) {
		super(activity);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// A null or empty reply ends with a generic error toast; this includes an action that
		// matched no branch, which leaves res null.
		if ( res == null || res.length() <= 0) {
			showToast("未知错误");
			return;
		}
		// The reply is split on '|': "OK|42" gives ["OK","42"], so sList[1] holds the id, code or
		// error text.
		String[] sList = res.split("\\|");
		if ("login".equals(action)) {
			// loginUser answers "ticket|userId"
			IUserInfo u = new IUserInfo();
			u.setId(Long.parseLong(sList[1]));
			u.setName(userName);
			u.setTicket(sList[0]);
			new DT_AppData(act.getActivity()).setLoginUser(u);
			act.getActivity().finish();
			showToast("登录成功：" + userName);
		} else if ("mobilecheck".equals(action) && "OK".equalsIgnoreCase(sList[0])) {
			showToast("手机验证码:" + sList[1]);
		} else if ("OK".equalsIgnoreCase(sList[0])) {
			// On register success the second field is the new user id; the screen closes before
			// the toast is shown.
			long uid = Long.parseLong(sList[1]);
			act.getActivity().finish();
			showToast("成功注册用户" + userName + "，ID:" + uid);
		} else {
			showToast("错误:" + sList[1]);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		if ("register".equals(action)) {
			res = ServiceManager.getDallevio().registerUser(userName, password);
		} else if ("mobilecheck".equals(action)) {
			res = ServiceManager.getDallevio().getMobileCheck(mobile);
		} else if ("login".equals(action)) {
			res = ServiceManager.getDallevio().loginUser(userName, password);
		}
		return null;
	}
}
