/*
 * Shows a success page whose title, image and texts depend on two intent extras: activity_type
 * (default 1) and regist_type (default -1). The account number is shown when the account_num extra
 * is non-empty. ButterKnife binds the views, and the back button's handler closes the screen.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.R;

import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityRegistSuccess extends BukaTranslucentFragmentActivity 
{
	private int activityType;
    private int registType;
    private String accountNum;

	@BindView(R.id.iv_image) ImageView imageView;
	@BindView(R.id.tv_success_describe) TextView successDescripeTv;
	@BindView(R.id.tv_tips) TextView tipsTv;
	@BindView(R.id.tv_account_tips) TextView accountTipsTv;
	@BindView(R.id.tv_account_num) TextView accountNumTv;
	@BindView(R.id.title) TextView titleTv;

	@OnClick(R.id.btn_back) void  click(){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492994);
		// Binding must follow setContentView so the annotated fields are looked up in the inflated
		// layout. Every field used below depends on it.
		ButterKnife.bind(this);

		activityType = getIntent().getIntExtra("activity_type", 1);
		registType = getIntent().getIntExtra("regist_type", -1);
		accountNum = getIntent().getStringExtra("account_num");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new RegistSuccessCloseListener(ActivityRegistSuccess.this));

		// With activity_type 1, the tip line and account-tip line depend on regist_type: 1 and 2
		// each set their own pair of strings. The default -1, or any other value, leaves those two
		// views as the layout defines them.
		if (activityType == 1){
			titleTv.setText(2131690783);
			imageView.setImageResource(2131231347);
			successDescripeTv.setText(2131690788);
			if(registType == 1){
				tipsTv.setText(getString(2131690784));
				accountTipsTv.setText(getString(2131690789));
			}else if(registType ==2){
				tipsTv.setText(getString(2131690787));
				accountTipsTv.setText(getString(2131690790));
			}
		}else if(activityType ==2){
			titleTv.setText(2131689705);
			imageView.setImageResource(2131231208);
			successDescripeTv.setText(2131689709);
			tipsTv.setText(2131690787);
			accountTipsTv.setText(2131689711);
		}

		if(!TextUtils.isEmpty(accountNum)){
			accountNumTv.setText(accountNum);
		}
	}
}
