/*
 * A title bar that inflates titlebar_myspace_layout into itself and keeps its left button, right
 * button, title text and container as fields. The constructor runs init first, and every setter
 * then dereferences those fields. Setters that change a margin read the button's current
 * RelativeLayout params, change one margin and set them back. Setting the params again makes the
 * layout be redone. The image setters scale an icon to a fixed dp height and keep its aspect
 * ratio.
 */
package com.garretro.marubox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.marubox.R;

/**
 * 标题栏
 */
public class TitleBarView extends RelativeLayout {

	public Context context;
	public View contentView;
	public Button leftButton;
	public Button rightButton;
	public TextView titleView;
	public RelativeLayout llTitleId;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init(){
		// With this as the root, the layout's children are attached directly to this view, and
		// inflate returns this view.
		contentView = LayoutInflater.from(context).inflate(R.layout.titlebar_myspace_layout,this);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.title);
		llTitleId =(RelativeLayout)findViewById(R.id.llTitleId);
	}
	
	/**
	 * 设置右按钮的可见性，左按钮和标题始终显示
	 * @param visibility 右按钮的可见性
	 */
	public void setButtonsVisibility(int visibility){
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(visibility);
		titleView.setVisibility(View.VISIBLE);
	}
	
	public void setTitleText(int id){
		titleView.setText(id);
	}
	public void setTitleTextStr(String title){
		titleView.setText(title);
	}
	public void setBtnLeft(String left){
		leftButton.setText(left);
	}
	public void setBtnLeft(int id){
		leftButton.setText(id);
		// The cast needs the button's parent to be a RelativeLayout. The margin is in pixels, so
		// values such as 20 or 30 elsewhere are not scaled by density.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) leftButton.getLayoutParams();
		layoutParams.leftMargin=0;
		leftButton.setLayoutParams(layoutParams);
	}
	public void setBtnLeftOnclickListener(OnClickListener listener){
		leftButton.setOnClickListener(listener);
	}
	public void setBtnRightText(String text){
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) rightButton.getLayoutParams();
		layoutParams.rightMargin =20;
		rightButton.setLayoutParams(layoutParams);
		rightButton.setText(text);
	}
	// 添加右上角图片
	public void setBtnRightImage(int id) {
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) rightButton.getLayoutParams();
		layoutParams.rightMargin =30;
		rightButton.setLayoutParams(layoutParams);
		 Drawable img = context.getResources().getDrawable(id);  
		
		int height= 30;  
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 30 dp to whole pixels, rounded. At density 2.0 this is 30 * 2 + 0.5 = 60.5,
		// which becomes 60.
		float h = density * height+0.5f;	
		h = (int) (h); 
        // setCompoundDrawables draws using the bounds as given, so they must be set first. The
        // width keeps the aspect ratio: a 48x48 icon at h = 60 gives 48 * 60 / 48 = 60, minus 20,
        // so the bounds are 40x40.
        img.setBounds(0, 0, img.getIntrinsicWidth()*(int)h/img.getIntrinsicHeight()-20, (int)h -20);  
        rightButton.setCompoundDrawables(null, null, img, null);  
	}

	public void setBtnLeftImage(int id){
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) leftButton.getLayoutParams();
		layoutParams.leftMargin =20;
		leftButton.setLayoutParams(layoutParams);
		 Drawable img = context.getResources().getDrawable(id);  
		
		int height= 25;  
		float density = context.getResources().getDisplayMetrics().density;
		float h = density * height+0.5f;	
		h = (int) (h); 
        // No reduction is applied here. At density 3.0, h is 75, and a 24x48 icon gets 24 * 75 /
        // 48 = 37 after integer division, so the bounds are 37x75.
        img.setBounds(0, 0, img.getIntrinsicWidth()*(int)h/img.getIntrinsicHeight(), (int)h);  
        leftButton.setCompoundDrawables(img, null, null, null);  
	}
	
	public void setBtnRight(int right){
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) rightButton.getLayoutParams();
		layoutParams.rightMargin = 0;
		rightButton.setLayoutParams(layoutParams);
		rightButton.setText(right);
	}
	
	public void setBtnRightOnclickListener(OnClickListener listener){
		rightButton.setOnClickListener(listener);
	}

	public void setTitleTopMaging(int magin){
		// This cast works only when the container's parent is a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llTitleId.getLayoutParams();
		layoutParams.topMargin = magin;
		llTitleId.setLayoutParams(layoutParams);
	}
}
