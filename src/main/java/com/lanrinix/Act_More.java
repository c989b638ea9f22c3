/*
 * Builds a menu screen. The title bar's left button becomes a back button that closes the
 * activity, and the right button is hidden. Two List_RoundButton groups are filled with labelled
 * entries, three in the first and two in the second.
 */
package com.lanrinix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrinix.view.List_RoundButton;

public class Act_More extends BaseActivity {
	List_RoundButton buttons1;
	List_RoundButton buttons2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		viewResourceId = R.layout.act_more;
		super.onCreate(savedInstanceState);
		
		Button btnLeft = ((Button) findViewById(R.id.btnSearch));
		btnLeft.setBackgroundResource(R.drawable.btn_title_normal_back);
		btnLeft.setText("返回");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Act_More.this.finish();
			}
		});
		
		View btnR = findViewById(R.id.btnSetting);
		btnR.setVisibility(View.GONE);
		
		buttons1 = (List_RoundButton) findViewById(R.id.my_buttons1);
		buttons1.addItem().setText("意见反馈");
		buttons1.addItem().setText("给我们评分");
		buttons1.addItem().setText("关于我们");
		
		buttons2=(List_RoundButton)findViewById(R.id.my_buttons2);
		buttons2.addItem().setText("登录");
		buttons2.addItem().setText("检查更新");
		
	}
}
