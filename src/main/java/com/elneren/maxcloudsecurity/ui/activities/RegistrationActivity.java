/*
 * Collects name, phone number, email and password for a new account and submits them. Tapping
 * submit first runs isValidData, which stops at the first empty or malformed field, marks it with
 * an error and focuses it. Only when that passes are the two password fields compared. A match
 * builds a RegistrationModel and hands it to RegisterUser, while a mismatch shows a toast.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.model.RegistrationModel;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.StringUtils;

public class RegistrationActivity extends BaseAppCompactActivity {

    /**
     * Bound once in onCreate; every check and the request model read the current text at the
     * moment submit is tapped.
     */
    EditText ed_name, ed_number, ed_mail, ed_pass, ed_confirm_pass;
    Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ((TextView) findViewById(R.id.toolbar_name)).setText(getResources().getString(R.string.register));

        ed_name = findViewById(R.id.ed_name);
        ed_number = findViewById(R.id.ed_number);
        ed_mail = findViewById(R.id.ed_mail);
        ed_pass = findViewById(R.id.ed_pass);
        ed_confirm_pass = findViewById(R.id.ed_confirm_pass);
        btn_submit = findViewById(R.id.btn_submit);

        // Validation runs before the password comparison, so an empty confirm field gets its own
        // field error rather than the mismatch toast.
        btn_submit.setOnClickListener(view -> {
            if(isValidData()){
                // Compared untrimmed, so "abc " and "abc" count as different passwords.
                if(ed_pass.getText().toString().equals(ed_confirm_pass.getText().toString())){

                    // Values are copied untrimmed. The number field is never checked by
                    // isValidData, so it can reach the model empty.
                    RegistrationModel requestModel = new RegistrationModel();
                    requestModel.setName(ed_name.getText().toString());
                    requestModel.setNumber(ed_number.getText().toString());
                    requestModel.setEmail(ed_mail.getText().toString());
                    requestModel.setPass(ed_pass.getText().toString());
                    RegisterUser(requestModel);
                }else{
                    Toast.makeText(this, R.string.pass_not_match, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Check Vaidations
    private boolean isValidData(){
        // Checks run in the order name, email, password, confirm, and the first failure returns
        // false, so at most one field shows an error per tap. Name and email are trimmed first, so
        // text made only of spaces counts as empty.
        if(StringUtils.isEmpty(ed_name.getText().toString().trim())){
            ed_name.setError(getString(R.string.error_enter_name));
            ed_name.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(ed_mail.getText().toString().trim())){
            ed_mail.setError(getString(R.string.error_email_address));
            ed_mail.requestFocus();
            return false;
        }else if (!CommonUtils.validateEmail(ed_mail.getText().toString().trim())) {
            ed_mail.setError(getString(R.string.error_invalid_email));
            ed_mail.requestFocus();
            return false;
        }
        // The password fields are not trimmed, so a password made only of spaces passes both
        // checks.
        if(StringUtils.isEmpty(ed_pass.getText().toString())){
            ed_pass.setError(getString(R.string.error_pass));
            ed_pass.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(ed_confirm_pass.getText().toString())){
            ed_confirm_pass.setError(getString(R.string.error_confirm_pass));
            ed_confirm_pass.requestFocus();
            return false;
        }
        return true;
    }
}
