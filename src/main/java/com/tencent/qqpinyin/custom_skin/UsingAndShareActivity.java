package com.tencent.qqpinyin.custom_skin;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.provider.FileProviderUtils;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

import java.io.File;

/**
 * Preview of one of the user's own skins, opened from the custom skin list with the skin's
 * "id" and its preview image "path". Use switches the keyboard to the skin and answers
 * RESULT_OK once it is in use; Share hands the preview image to another app.
 */
public class UsingAndShareActivity extends BaseActivity implements View.OnClickListener {

    private long skinId;
    private String previewPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_and_share);
        Intent intent = getIntent();
        skinId = intent.getLongExtra("id", 0L);
        previewPath = intent.getStringExtra("path");
        if (previewPath != null && new File(previewPath).exists()) {
            ((ImageView) findViewById(R.id.iv_using_share_preview)).setImageBitmap(BitmapFactory.decodeFile(previewPath));
        }
        findViewById(R.id.btn_using_share_use).setOnClickListener(this);
        findViewById(R.id.btn_using_share_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_using_share_use) {
            // Reply 1 means the skin is in use; any other reply leaves the screen open.
            SkinManager.getInstance(this).changeSkinInBackground(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, skinId, false, null, true);
        } else if (v.getId() == R.id.btn_using_share_share) {
            if (previewPath == null || !new File(previewPath).exists()) {
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getUri(this, previewPath));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
    }
}
