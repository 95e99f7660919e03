/*
 * Shows a full-screen, swipeable viewer over a list of image URLs passed in intent extras,
 * starting at a given index. onCreate connects a ViewPager to ImagePagerAdapter and sets up four
 * buttons. onPageSelected keeps currentPosition and the "n/total" label in step with the pager,
 * and the next, previous and share buttons all read currentPosition. The index survives recreation
 * through onSaveInstanceState, and onStop closes the viewer once the app has left the foreground.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.garretro.marubox.R;

import app.http.MediaUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public String[] imageUrls;
    public ImageView deleteButton;
    public ImageView nextButton;
    public TextView positionText;
    public ImageView previousButton;
    public ImageView shareButton;
    public ViewPager viewPager;
    public int currentPosition = 0;

    public ImagePagerActivity() {
        ImageLoader.getInstance();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_pager);
        MediaUtils.setTransparentStatusBar(this);
        Bundle extras = getIntent().getExtras();
        this.imageUrls = extras.getStringArray("dataArray");
        // The extras must be present and carry "dataArray"; "dataPosition" defaults to 0. A saved
        // state wins over the intent: if the viewer opened at index 2, was swiped to 4 and then
        // recreated, it reopens at 4.
        this.currentPosition = extras.getInt("dataPosition", 0);
        if (bundle != null) {
            this.currentPosition = bundle.getInt("STATE_POSITION");
        }
        new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_thumb_default).showImageOnFail(R.mipmap.ic_thumb_default).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        this.viewPager = findViewById(R.id.pager);
        this.viewPager.setAdapter(new ImagePagerAdapter(this, this.imageUrls));
        this.viewPager.setCurrentItem(this.currentPosition);
        this.viewPager.setOnPageChangeListener(this);
        this.positionText = findViewById(R.id.tv_position);
        // The label is one-based, so index 0 of five images reads "1/5".
        this.positionText.setText((this.currentPosition + 1) + "/" + this.imageUrls.length);
        this.deleteButton = findViewById(R.id.iv_delete);
        this.previousButton = findViewById(R.id.iv_previous);
        this.nextButton = findViewById(R.id.iv_next);
        this.shareButton = findViewById(R.id.iv_share);
        this.deleteButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        // The label's top margin equals the status bar height, so it sits below the status bar
        // that was made transparent earlier in onCreate.
        int statusBarHeight = MediaUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.positionText.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        this.positionText.setLayoutParams(layoutParams);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // onCreate reads this index back as STATE_POSITION.
        bundle.putInt("STATE_POSITION", this.viewPager.getCurrentItem());
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The activity finishes only when the app as a whole is no longer in the foreground.
        if (MediaUtils.isAppInForeground(this)) {
            return;
        }
        finish();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager calls this after a swipe or a setCurrentItem call, so after onCreate this is
        // the only place that moves currentPosition.
        this.currentPosition = position;
        this.positionText.setText((this.currentPosition + 1) + "/" + this.imageUrls.length);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                View inflate = LayoutInflater.from(this).inflate(R.layout.simple_common_dialog, (ViewGroup) null);
                ((TextView) inflate.findViewById(R.id.tv_message)).setText(getResources().getString(R.string.confrm_msg_delete_file));
                // The positive button is labelled cancel and has no listener, so it only closes
                // the dialog. The negative button, labelled delete, hands the action to
                // ActionClickListener with code 3.
                new AlertDialog.Builder(this).setTitle((String) null).setView(inflate).setPositiveButton(getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null).setNegativeButton(getResources().getString(R.string.delete), new ActionClickListener(3, this)).show();
                return;
            case R.id.iv_next:
                int next = this.currentPosition + 1;
                // With five images and currentPosition 4, next is 5, which is past the last index
                // 4, so nothing happens. The previous button stops the same way below 0.
                if (next <= this.imageUrls.length - 1) {
                    this.viewPager.setCurrentItem(next);
                    return;
                }
                return;
            case R.id.iv_previous:
                int previous = this.currentPosition - 1;
                if (previous >= 0) {
                    this.viewPager.setCurrentItem(previous);
                    return;
                }
                return;
            case R.id.iv_share:
                String url = this.imageUrls[this.currentPosition];
                // A file:// Uri may not leave the app, so the image goes out through the app's
                // FileProvider.
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(url.substring(7)));
                imageUri.toString();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // The read grant lets whichever app is picked in the chooser open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", imageUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share To"));
                return;
            default:
                return;
        }
    }
}
