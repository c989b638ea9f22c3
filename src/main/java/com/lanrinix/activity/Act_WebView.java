/*
 * Hosts web pages in a WebView and keeps its own history list, hrefArray, which drives the back
 * key and is saved across restarts. Pages served over https from a host in OWN_HOSTS can use the
 * "lanrinix" bridge. Through it they can set the title and right button, show alerts, go back,
 * load further pages, send SMS, open route, navigator or discover screens, and log a user in.
 * Every bridge method first checks ownPage, which looks at the last entry of hrefArray. File
 * inputs go through LanrinixWebChromeClient, which keeps the upload callback and opens an image
 * chooser. The title bar's right button sends the detail company's name, address and a map link by
 * SMS.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.ServiceManager;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.view.TitleBar;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.IUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Act_WebView extends Activity implements LanrinixBase{
	/**
	 * Set from saved state or after the first onStart, so the intent's URL is loaded only once.
	 */
	boolean restored = false;
	WebView webView;
	ValueCallback<Uri> mUploadMessage;
	TitleBar titleBar;
	/**
	 * The last entry is the page shown: loadUrl pushes and goback pops. Links followed inside the
	 * page are not added.
	 */
	ArrayList<String> hrefArray = new ArrayList<String>(100);
	OnAcquireImageListener acquireImage = new OnAcquireImageListener(this);
	String upfileId;//　当前打开的网页中需要上传文件的元素id，就是input标记设置的id。
	long companyId;
	// The app's own pages; the "lanrinix" bridge answers only these, loaded over https.
	static final List<String> OWN_HOSTS = Arrays.asList("service.example", "parking.example", "so.parking.example",
			"so.parking-service.example", "www.app-info.example");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp)getApplication()).addActivity(this);
		setContentView(R.layout.pact_webview);
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.addJavascriptInterface(new LanrinixScriptInterface(), "lanrinix");
		webView.setWebChromeClient(new LanrinixWebChromeClient());
		// The flag written in onSaveInstanceState tells this activity's own saved bundle apart
		// from an empty one.
		if(savedInstanceState!=null && savedInstanceState.getBoolean("lanrinix_saved", false)){
			//restore data from savedInstanceState
			hrefArray = savedInstanceState.getStringArrayList("saved_url_array");
			if(!hrefArray.isEmpty()){
				// Reloads only the last page of the restored history; earlier entries come back
				// when goback pops.
				webView.loadUrl(hrefArray.get(hrefArray.size() - 1));
			}
			upfileId = savedInstanceState.getString("file_element_id");
			restored = true;
		}
		titleBar = (TitleBar)findViewById(R.id.titleBar);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("lanrinix_saved", true);
		outState.putStringArrayList("saved_url_array", hrefArray);
		// Stored only when set; on restore getString gives null if the key is absent.
		if(upfileId != null){
			outState.putString("file_element_id", upfileId);
		}
	}
	
	void setTitleBar(){
		titleBar.left().setBackgroundResource(R.drawable.btn_title_normal_back);
		titleBar.left().setText("返回");
		titleBar.left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.right().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.right().setText("转发");
		titleBar.right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCommand(LanrinixConstants.CMD_FORWARD_MESSAGE, null, null);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, rebinding the title bar buttons, before the first page is loaded.
		setTitleBar();
		Intent intent = getIntent();
		if(!restored){
			String url = intent.getStringExtra("url");
			// A missing "companyid" extra gives 0.
			companyId = intent.getLongExtra("companyid", 0);
			if(url!=null){
				loadUrl(url);
			}
			restored = true; // the page stays when the screen comes back
		}
	}

	@Override
	public void doCommand(int cid, Object param1, Object param2) {
		LanrinixActivityHelper h = new LanrinixActivityHelper(this);
		
		if(cid == LanrinixConstants.CMD_SHOW_ROUTE_TO){
			h.startMapActivity("current_route");
			// The map screen replaces this one, so this activity finishes right after starting it.
			finish();
		}else if(cid == LanrinixConstants.CMD_IMAGE_SELECTED){
			Uri result = (Uri)param1;
			// The callback is answered at most once and then cleared, so a second result cannot
			// reach an upload that has already been answered.
			if(mUploadMessage != null ) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}else if(cid == LanrinixConstants.CMD_FORWARD_MESSAGE){
			DT_AppData d = new DT_AppData(this);
			long pid = d.getDetailParking();
			DT_ParkingListDataUtil dt = new DT_ParkingListDataUtil(this);
			ICompanyInfo item = new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			dt.loadCompanyData(pid, item, pi);
			IDPoint pp = new IDPoint();
			// Company coordinates are stored as microdegrees, so 39915000 becomes 39.915 before
			// conversion by gps2mars.
			pp.setLatitude(item.getLatitude().longValue()/1e6);
			pp.setLongitude(item.getLongitude().longValue()/1e6);
			IDPoint dp = ServiceManager.getDallevio().gps2mars(pp);
			String msg = "我在" + item.getName()+",地址是:" + item.getAddress() +",查看地图:https://maps.google.com/maps?q=" + dp.getLatitudeE6()/1e6 +
					","+ dp.getLongitudeE6()/1e6;
			
			// smsto: with no number lets the user choose the recipient; the text goes in the
			// sms_body extra.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", msg);
			startActivity(smsIntent);
		}
	}

	@Override
	public void onCommandFinished(LanrinixTask t) {
		
	}

	/**
	 * With an empty history the empty string has no scheme, so the result is false. Hosts must
	 * match exactly, so https on a listed host passes, while http or an unlisted subdomain does
	 * not.
	 */
	boolean ownPage(){
		Uri u = Uri.parse(hrefArray.isEmpty() ? "" : hrefArray.get(hrefArray.size() - 1));
		return "https".equals(u.getScheme()) && OWN_HOSTS.contains(u.getHost());
	}
	
	public void loadUrl(String url){
		hrefArray.add(url);
		webView.loadUrl(url);
	}
	
	void goback(){
		// With one page or none left, back closes the screen. Otherwise the top entry is dropped
		// and the previous URL is loaded again rather than taken from WebView history.
		if(hrefArray.size() <= 1){
			finish();
		}else{
			hrefArray.remove(hrefArray.size() - 1);
			webView.loadUrl(hrefArray.get(hrefArray.size() - 1));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
			// Returning true consumes the key, so the system never handles back here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(acquireImage.checkResult(requestCode, resultCode, data)){}
		doCommand(LanrinixConstants.CMD_IMAGE_SELECTED, null, null); // a chooser left without an image is answered with none
	}

	/**
	 * Bridge calls arrive off the UI thread, so each method that touches views or starts screens
	 * posts its work with runOnUiThread.
	 */
	private class LanrinixScriptInterface {
		public void setTitle(String msg){
			if(!ownPage()) return;
			final String tmsg = msg;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleBar.title().setText(tmsg);
				}
			});
		}
        public void alert(String msg) {
        	if(!ownPage()) return;
        	final String tmsg = msg;
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
		            new LanrinixActivityHelper(Act_WebView.this).showAlert("慧泊车", tmsg);
				}
			});
        }
        public void goback() {
        	if(!ownPage()) return;
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Act_WebView.this.goback();
				}
			});
        }
        public void sendSMS(String dest, String msg) {
        	if(!ownPage()) return;
        	// A null destination becomes an empty one, so the SMS app opens with no recipient.
        	if(dest == null)dest="";
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dest));
			smsIntent.putExtra("sms_body", msg);
			Act_WebView.this.startActivity(smsIntent);
        }
        public void navigator() {
        	if(!ownPage()) return;
        	Act_WebView.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LanrinixActivityHelper(Act_WebView.this).startNavigator();
				}
			});
        }
        public void showRoute() {
        	if(!ownPage()) return;
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doCommand(LanrinixConstants.CMD_SHOW_ROUTE_TO, null, null);
				}
			});
        }
        public void href(String path){
        	if(!ownPage()) return;
        	// The path is joined to a fixed https base whose host is in OWN_HOSTS, so the new page
        	// keeps bridge access once loadUrl pushes it.
        	final String url = "https://so.parking-service.example/" + path;
        	Act_WebView.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	loadUrl(url);
				}
			});
        }
        public void setRight(int show, String msg){
        	if(!ownPage()) return;
        	final int ss = show;
        	final String mm = msg;
        	Act_WebView.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A positive show displays the button with msg; zero or a negative value hides
					// it.
					if(ss>0){
						titleBar.right().setVisibility(View.VISIBLE);
						titleBar.right().setText(mm);
					}else{
						titleBar.right().setVisibility(View.GONE);
					}
				}
			});
        	
        }
        
        public void editCompany(long companyId){
        	if(!ownPage()) return;
        	final long cid = companyId;
        	Act_WebView.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LanrinixActivityHelper(Act_WebView.this).startDiscoverActivity(cid);
				}
			});
        }
        
        public void prepareFile(String eleId){
        	if(!ownPage()) return;
        	// Saved in onSaveInstanceState and restored in onCreate.
        	upfileId = eleId ;
        }
        
        /**
         * A uid that does not parse leaves userId at 0 and is rejected, as are an empty name or
         * ticket. For example "42", "a", "t" returns true at once, while storing the user and
         * finishing run later on the UI thread.
         */
        public boolean loginDone(String userName, String uid, String ticket){
        	if(!ownPage()) return false;
        	long userId = 0;
        	try{
        		userId = Long.parseLong(uid);
        	}catch(Exception e){}
        	if(userId>0 && userName!=null && userName.length()>=1 && ticket !=null && ticket.length()>=1) {
        		// store the logged-in user and close this webview.
        		final IUserInfo p = new IUserInfo();
        		p.setId(userId);
        		p.setName(userName);
        		p.setTicket(ticket);
        		runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					DT_AppData d = new DT_AppData(Act_WebView.this);
    					// The user is stored first, then the optional discover screen is started,
    					// and only then does this screen finish.
    					d.setLoginUser(p);
    					
    					Intent intent = Act_WebView.this.getIntent();
    					if(intent!=null){
    						String moreAction = intent.getStringExtra("moreAction");   
    						if ("start_discovering".equals(moreAction)) {
    							new LanrinixActivityHelper(Act_WebView.this).startDiscoverActivity();
    						}
    					}
    					
    					finish();
    				}
    			});
        		return true;
        	}else{
				return false;
        	}
        }
    }

	@Override
	public Activity getActivity() {
		return this;
	}
	
	class LanrinixWebChromeClient extends WebChromeClient {
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
        	// The overload with an accept type ignores it and uses the same path: keep the
        	// callback, then open the chooser.
        	openFileChooser( uploadMsg );
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Kept until doCommand with CMD_IMAGE_SELECTED answers and clears it after the chooser
            // returns.
            mUploadMessage = uploadMsg;
            acquireImage.onClick(webView);
        }
    }
}
