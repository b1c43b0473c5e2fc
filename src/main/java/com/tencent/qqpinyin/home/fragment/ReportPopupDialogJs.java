/*
 * Shows a full-width bottom-sheet dialog that offers report, delete, copy or share actions for one
 * community item. The rows shown depend on the action code of the item passed to setTopic or
 * setDynamic. setupViews first collapses the sheet to a single red delete-dynamic row, which code
 * 0 and any unlisted code keep. Code 1 reveals the title, four reason rows and dividers; code 2
 * relabels the row as delete-topic; code 3 shows copy and share. onClick turns the tapped row plus
 * reportType into a numeric response code, sends it back through the item's sendResponse, and
 * dismisses the dialog.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

import org.greenrobot.eventbus.EventBus;

public class ReportPopupDialogJs extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Action code copied from the item by setTopic or setDynamic; it stays 0 if neither setter is
     * called, so the sheet then shows the delete-dynamic layout.
     */
    private int reportType;
    private ShareInfo topic;
    private ActionInfo dynamic;

    private TextView titleView;
    private TextView cancelButton;

    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;

    private TextView reportButton1;

    private TextView reportButton2;

    private TextView reportButton3;

    private TextView reportButton4;

    private TextView reportButton5;
    /**
     * Pid of whichever item was set last.
     */
    private String content;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform title bar so only the inflated layout is shown.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The dialog is built here with the bottom-sheet style, and its window is pinned full
        // width to the bottom edge.
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Tapping outside cancels without going through onClick, so no response code is sent in
        // that case.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the same full-width bottom placement once the dialog is starting, matching
        // what onCreateDialog set before content was attached.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_community_report, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View centerView = view.findViewById(R.id.ll_report_container);
        AutoLayoutScaler.applyScale(centerView);
        titleView = view.findViewById(R.id.tv_title);
        reportButton1 = view.findViewById(R.id.tv_btn_report1);
        reportButton2 = view.findViewById(R.id.tv_btn_report2);
        reportButton3 = view.findViewById(R.id.tv_btn_report3);
        reportButton4 = view.findViewById(R.id.tv_btn_report4);
        reportButton5 = view.findViewById(R.id.tv_btn_report5);
        cancelButton = view.findViewById(R.id.tv_btn_cancel);
        divider1 = view.findViewById(R.id.view1);
        divider2 = view.findViewById(R.id.view2);
        divider3 = view.findViewById(R.id.view3);
        divider4 = view.findViewById(R.id.view4);
        divider5 = view.findViewById(R.id.view5);
        // Must run after every view above is looked up, because setupViews dereferences all of
        // them.
        setupViews();
    }


    /**
     * Reads reportType, and for code 3 also dynamic, so the setters must be called before the view
     * is created for the right rows to appear.
     */
    public void setupViews(){
        reportButton1.setOnClickListener(this);
        reportButton2.setOnClickListener(this);
        reportButton3.setOnClickListener(this);
        reportButton4.setOnClickListener(this);
        reportButton5.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Each row gets its own selector built from the same colours with zero corner radius, so
        // no drawable instance is shared between views.
        StateListDrawable d = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(reportButton1, d);
        StateListDrawable d1 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(reportButton2, d1);
        StateListDrawable d2 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(reportButton3, d2);
        StateListDrawable d3 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(reportButton4, d3);
        StateListDrawable d4 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(reportButton5, d4);
        StateListDrawable d5 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(cancelButton, d5);
        // Default state for code 0 and unlisted codes: only the fifth row is visible, labelled
        // delete-dynamic in red.
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
        divider4.setVisibility(View.GONE);
        divider5.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        reportButton1.setVisibility(View.GONE);
        reportButton2.setVisibility(View.GONE);
        reportButton3.setVisibility(View.GONE);
        reportButton4.setVisibility(View.GONE);
        reportButton5.setText(mContext.getResources().getString(R.string.community_delete_dynamic));
        reportButton5.setTextColor(0xff_F03939);
        //显示举报
        if (reportType == 1) {
            //其它选项需要显示
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            reportButton1.setVisibility(View.VISIBLE);
            reportButton2.setVisibility(View.VISIBLE);
            reportButton3.setVisibility(View.VISIBLE);
            reportButton4.setVisibility(View.VISIBLE);
            // In report mode the fifth row becomes the "other" reason, shown in dark neutral text
            // instead of red.
            reportButton5.setText(mContext.getResources().getString(R.string.community_report_other));
            reportButton5.setTextColor(0xff_202020);
        } else if (reportType == 2) {
            // Repeats the defaults, so for code 2 only the fifth row's label changes, to
            // delete-topic.
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            reportButton1.setVisibility(View.GONE);
            reportButton2.setVisibility(View.GONE);
            reportButton3.setVisibility(View.GONE);
            reportButton4.setVisibility(View.GONE);
            reportButton5.setText(mContext.getResources().getString(R.string.community_delete_topic));
            reportButton5.setTextColor(0xff_F03939);
        } else if (reportType == 3) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
            // Code 3 shows only the fifth divider among the five.
            divider5.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            reportButton1.setVisibility(View.GONE);
            reportButton2.setVisibility(View.GONE);
            reportButton3.setVisibility(View.GONE);
            // Precondition: dynamic is set here. Both a null and an empty content hide the copy
            // row, so the sheet shrinks to the share row alone.
            if (TextUtils.isEmpty(dynamic.getContent())){
                reportButton4.setVisibility(View.GONE);
            } else {
                reportButton4.setVisibility(View.VISIBLE);
                reportButton4.setText(mContext.getResources().getString(R.string.community_report_copy));
                reportButton4.setTextColor(0xff_202020);
            }
            reportButton5.setText(mContext.getResources().getString(R.string.community_share_report));
            reportButton5.setTextColor(0xff_202020);
        }
    }

    /**
     * A null argument is ignored, which keeps any earlier item. Calling both setters leaves the
     * later call's action code in reportType, and both items still receive responses in
     * submitReport.
     */
    public void setTopic(ShareInfo topic ) {
        if (topic == null) return;
        this.topic = topic;
        this.reportType = topic.getAction();
        this.content = topic.getPid();
    }

    public void setDynamic(ActionInfo dynamic) {
        if (dynamic == null) return;
        this.dynamic = dynamic;
        this.reportType = dynamic.getAction();
        this.content = dynamic.getPid();
    }


    @Override
    public void onClick(View view) {
        // Example: with reportType 1, tapping row 5 sends 5. With reportType 3, row 4 copies the
        // text and sends 9, and row 5 posts the item instead of sending a code.
        int id = view.getId();
        if (id == R.id.tv_btn_report1) {
            submitReport(1);
        } else if (id == R.id.tv_btn_report2) {
            submitReport(2);
        } else if (id == R.id.tv_btn_report3) {
            submitReport(3);
        } else if (id == R.id.tv_btn_report4) {
            // Row 4 is hidden for codes 0 and 2. For any other code a tap sends nothing and only
            // dismisses.
            if (reportType == 1)
                submitReport(4);
            else if (reportType == 3) {
                copyToClipboard(dynamic.getContent());
                submitReport(9);
            }
        } else if (id == R.id.tv_btn_report5) {
            // Row 5 with code 0 is the delete-dynamic action: it sends 7 and then announces the
            // deletion by broadcast.
            if (reportType == 0) {
                submitReport(7);
                //通知其它页面
                sendDeleteBroadcast();
            } else if (reportType == 1) {
                submitReport(5);
            } else if (reportType == 2) {
                submitReport(8);
            } else if (reportType == 3) {
                // Share sends no response code. It sets the item's action to 1 and posts the same
                // object on the default EventBus for its subscribers.
                dynamic.setAction(1);
                EventBus.getDefault().post(dynamic);
            }
        } else if (id == R.id.tv_btn_cancel) {
            submitReport(0);
        }
        // Every branch ends here, including the ones that send nothing.
        dismiss();
    }

    private void sendDeleteBroadcast() {
        // An implicit broadcast carrying only this action string, for any receiver registered for
        // it.
        Intent intent = new Intent("com.tencent.qqpinyin.user.USER_DYNAMIC_DEL");
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the code to both the dynamic and the topic when both are set, then dismisses, so it
     * can also be called from outside onClick.
     */
    public void submitReport( int action ) {
        if (dynamic != null) dynamic.sendResponse(action);
        if (topic != null) topic.sendResponse(action);
        dismiss();
    }

    private void copyToClipboard( String text ) {
        try {
            // Any exception from getting the service or setting the clip is printed and swallowed,
            // so a failed copy still lets onClick send code 9.
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService( Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text);
            ClipboardMonitor.setPrimaryClip(cm, clipData);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
