// Stand-in for the passport SDK's unified sign-in panel (see UnionLoginUiController), phone
// sign-in only: the number (android.R.id.text1), "Get code" (android.R.id.button1), which has
// PassportLoginManager send the SMS code, the code (android.R.id.text2) and "Sign in"
// (android.R.id.button2), whose answer goes to the listener of the controller that opened it.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class UnionLoginActivity extends Activity {

    private UnionLoginUiController controller;
    private EditText numberEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = UnionLoginUiController.attach(this);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Sign in with your phone");
        panel.addView(title);
        numberEdit = addField(panel, android.R.id.text1, "Phone number", InputType.TYPE_CLASS_PHONE);
        addButton(panel, android.R.id.button1, "Get code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passport().sendSmsCode(numberEdit.getText().toString(), null, null, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Toast.makeText(UnionLoginActivity.this, "Code sent", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(UnionLoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        codeEdit = addField(panel, android.R.id.text2, "SMS code", InputType.TYPE_CLASS_NUMBER);
        addButton(panel, android.R.id.button2, "Sign in").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passport().loginBySmsCode(numberEdit.getText().toString(), codeEdit.getText().toString(), null,
                        null, controller.listener);
            }
        });
        setContentView(panel);
    }

    @Override
    public void onBackPressed() {
        controller.listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancelled");
        super.onBackPressed();
    }

    private PassportLoginManager passport() {
        return PassportLoginManager.getInstance(this, null, null);
    }

    private EditText addField(LinearLayout panel, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        panel.addView(field);
        return field;
    }

    private Button addButton(LinearLayout panel, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        panel.addView(button);
        return button;
    }
}
