/*
 * Shows a four-page image guide in a Gallery, with a row of dots beneath it where one dot is
 * highlighted for the current page, and runs a contact import on a background thread. onCreate
 * builds the dot text and its highlight span before calling showPage(0). It then gives this
 * activity to the page adapter and to the selection listener. For the import, startImportContact
 * shows a loading dialog and passes importHandler to a ContactImportTask. showImportCompleteDialog
 * reuses a single completion dialog that it builds on first use.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.task.ContactImportTask;

/**
 * 功能使用说明导航页
 */
public class GuideFutureActivity extends Activity {

	/**
	 * 导航页包含的图片
	 */
	int[] guideImages = {
		R.drawable.guide_item_image_0,
		R.drawable.guide_item_image_1,
		R.drawable.guide_item_image_2,
		R.drawable.guide_item_image_3
		};
	/**
	 * Replaced by startImportContact on every call. The previous task object is dropped, not
	 * stopped.
	 */
	ContactImportTask importTask = null;

	Dialog loadingDialog = null;
	Dialog completeDialog = null;
	/**
	 * Built once with the activity. Every import task started here reports to this same handler.
	 */
	Handler importHandler = new ImportContactHandler(this);
	private Gallery gallery;
	private TextView pageIndex;
	private SpannableStringBuilder indexText;
	private ForegroundColorSpan highlightSpan;
	Thread loadThread;

	/**
	 * 当前所在页码
	 */
	final void showPage(int index) {
		// Each page owns three characters of indexText (" ● "). For example, page 2 spans
		// characters 6 to 9. Setting the same highlightSpan again moves it instead of adding a
		// second one, so only one dot is white at a time. An index outside 0 to 3 goes past the
		// text and throws.
		indexText.setSpan(highlightSpan, 3*index, 3*index+3, 0);
		pageIndex.setText(indexText);
	}

	/**
	 * 显示导入联系人完成的对话框
	 */
	static void showImportCompleteDialog(GuideFutureActivity activity, int backgroundResId) {
		// The dialog and its cancel listener are created once per activity. Later calls only
		// refresh the background and the click listener below, so each call can pass a different
		// backgroundResId.
		if (activity.completeDialog == null) {
			activity.completeDialog = new Dialog(activity, R.style.import_contact_dialog);
			activity.completeDialog.setContentView(R.layout.guide_future_import_contact_complete_dialog);
			activity.completeDialog.setCanceledOnTouchOutside(true);
			activity.completeDialog.setCancelable(true);
			activity.completeDialog.setOnCancelListener(new CompleteDialogCancelListener(activity));
		}
		View view = activity.completeDialog.findViewById(R.id.relativeLayoutImportComplete);
		view.setBackgroundResource(backgroundResId);
		view.setOnClickListener(new CompleteDialogClickListener(activity));
		activity.completeDialog.show();
	}

	/**
	 * 显示加载对话框并在后台线程导入联系人
	 */
	static void startImportContact(GuideFutureActivity activity) {
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new Dialog(activity, R.style.import_contact_dialog);
			activity.loadingDialog.setContentView(R.layout.guide_future_import_contact_loading_dialog);
		}
		activity.loadingDialog.show();
		// Each call creates a new task and thread, but all of them share importHandler. The
		// loading dialog is shown before the work starts.
		activity.importTask = new ContactImportTask(activity, activity.importHandler);
		activity.loadThread = new Thread(activity.importTask);
		activity.loadThread.start();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_future_layout);
        


        //初始化进度点元件
		indexText = new SpannableStringBuilder();
		// One dot per guide image, so the dot count and the span range in showPage follow
		// guideImages.length.
		for (int i=0; i<guideImages.length; ++i) {
			indexText.append(" ● ");
		}
		highlightSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
		
		pageIndex = (TextView) findViewById(R.id.pageindex);
		// This must run after indexText, highlightSpan and pageIndex are set, because showPage
		// uses all three.
		showPage(0);

		//初始化用于翻页的Gallery控件
		gallery = (Gallery)findViewById(R.id.viewpager);
		gallery.setAnimationDuration(200);//item间动画的时间
		gallery.setUnselectedAlpha(1.0f);//未选中图片的透明度
		gallery.setVerticalFadingEdgeEnabled(false);//禁用上下边缘
		gallery.setHorizontalFadingEdgeEnabled(false);//禁用左右边缘
		gallery.setSpacing(0);//item之间的间隔距离
		gallery.setDrawingCacheEnabled(true);
		gallery.buildDrawingCache();//提前cache图片

		// The activity is passed twice, once as the context and once as the owner the adapter
		// works with.
		GuideFuturePagerAdapter adapter = new GuideFuturePagerAdapter(this, this);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new PageSelectedListener(this));
    }


    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	gallery.destroyDrawingCache();
    	gallery = null;
    }
}
