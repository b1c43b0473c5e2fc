/*
 * Shows the account-deletion declaration, with links to the user agreement and privacy pages
 * opened in HtmlActivity. The next-step button stays disabled until the user ticks the read
 * checkbox. The checkbox state is just the View's selected flag, toggled by tapping the whole read
 * container. Next step opens AccountDeleteActivity and closes this screen, while cancel only
 * closes it.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.SystemBarHelper;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class AccountDeleteDeclareActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_delete_declare);
        SystemBarHelper.fitRootView(findViewById(R.id.root_view));
        // Must be assigned before setUpViews, which loads the checkbox drawables through context.
        context = this;
        setUpViews();
    }

    /**
     * This activity itself, used for resources and as the source of the agreement intents.
     */
    private Context context;
    TextView nextStepButton;
    View checkBox;

    private void setUpViews() {
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.private_agreement).setOnClickListener(this);
        findViewById(R.id.read_container).setOnClickListener(this);

        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        ViewUtils.setBackground(cancelButton, DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRectWithStroke(0xff0084ff,
                (float) DensityUtils.dp2px(15), 0xff0084ff, 1), DrawableFactory.createRoundedRectWithStroke(0xff0076e5,
                (float) DensityUtils.dp2px(15), 0xff0076e5, 1)));

        nextStepButton = (TextView) findViewById(R.id.next_step_btn);
        nextStepButton.setOnClickListener(this);

        GradientDrawable pressed = DrawableFactory.createRoundedRectWithStroke(0xffffffff, DensityUtils.dp2px(15),
                ColorBlendUtils.applyAlpha(0xff969ca6, 0.6f), DensityUtils.dp2px(2));
        GradientDrawable focus = DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.applyAlpha(0xff000000, 0.1f),
                DensityUtils.dp2px(15), ColorBlendUtils.applyAlpha(0xff969ca6, 0.6f), DensityUtils.dp2px(2));
        GradientDrawable normal = DrawableFactory.createRoundedRectWithStroke(0xffffffff, DensityUtils.dp2px(15),
                ColorBlendUtils.applyAlpha(0xff969ca6, 0.3f), DensityUtils.dp2px(2));
        StateListDrawable stateListDrawable1 = DrawableFactory.createPressedEnabledSelector(pressed, focus, normal);
        ViewUtils.setBackground(nextStepButton, stateListDrawable1);
        nextStepButton.setTextColor(ColorBlendUtils.createEnabledColorStateList(0xff202020, ColorBlendUtils.applyAlpha(0xff202020, 0.3f)));

        checkBox = findViewById(R.id.checkbox);
        // The selector draws the checked image while the view is selected and the unchecked image
        // otherwise.
        ViewUtils.setBackground(checkBox, DrawableFactory.createSelectedSelector(
                context.getResources().getDrawable(R.drawable.uncheck_state_img),
                context.getResources().getDrawable(R.drawable.check_state_img)));
        // Mirrors the checkbox's initial selected state, so the button starts disabled unless the
        // layout pre-selects the box.
        nextStepButton.setEnabled(checkBox.isSelected());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_container:
                // Tapping anywhere in the container flips the flag. The button's enabled state is
                // then kept equal to it.
                checkBox.setSelected(!checkBox.isSelected());
                nextStepButton.setEnabled(checkBox.isSelected());
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.next_step_btn:
                startActivity(new Intent(this, AccountDeleteActivity.class));
                // Closing the declaration means backing out of the next step leaves the deletion
                // flow instead of showing this page again.
                finish();
                break;
            case R.id.user_agreement: {
                Intent htmlIntent = new Intent();
                // HtmlActivity reads the page location from the "URL" extra. Here it points at a
                // bundled asset page.
                htmlIntent.putExtra("URL", "file:///android_asset/agreement.html");
                htmlIntent.setClass(context, HtmlActivity.class);
                startActivity(htmlIntent);
            }
            break;
            case R.id.private_agreement: {
                Intent htmlIntent = new Intent();
                htmlIntent.putExtra("URL", "file:///android_asset/private.html");
                htmlIntent.setClass(context, HtmlActivity.class);
                startActivity(htmlIntent);
            }
            // There is no default branch, so clicks from any other view are ignored.
            break;
        }
    }
}
