/*
 * Email and password login screen with a forgotten-password request. Login validates both fields,
 * saves the email to preferences and passes a LoginModel to userLogin. Forgot-password validates
 * only the email, then sendMail POSTs it as userEmail to Get_Forget_Password and toasts the
 * result. The Volley queue lives only as long as this activity, and back closes the whole task
 * instead of returning.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.model.LoginModel;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.Logger;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.elneren.maxcloudsecurity.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseAppCompactActivity {

    /**
     * Read when a button is tapped, and ed_mail is read again inside getParams when the reset
     * request is actually sent.
     */
    EditText ed_mail, ed_pass;
    Button btn_login;
    TextView txt_forgot_pass;
    LinearLayout ll_SignUp;


    // Volley
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        ((TextView) findViewById(R.id.toolbar_name)).setText(getResources().getString(R.string.app_name));


        // One Volley queue per activity instance, shared by every request started here and
        // stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        ed_mail = findViewById(R.id.ed_mail);
        ed_pass = findViewById(R.id.ed_pass);
        txt_forgot_pass = findViewById(R.id.txt_forgot_pass);
        ll_SignUp = findViewById(R.id.ll_SignUp);
        btn_login = findViewById(R.id.btn_login);


        // The email is saved to preferences before userLogin is called, so it is stored even if
        // the login later fails.
        btn_login.setOnClickListener(view -> {
            if(isValidData()){
                LoginModel requestModel = new LoginModel();
                requestModel.setUsername(ed_mail.getText().toString());
                requestModel.setPassword(ed_pass.getText().toString());
                SharedPreferencesUtils.putUserEmail(ed_mail.getText().toString());
                userLogin(requestModel);
            }
        });

        // Forgot-password checks only the email field, using the same empty and format tests as
        // isValidData; the password field is ignored.
        txt_forgot_pass.setOnClickListener(view -> {
            if(StringUtils.isEmpty(ed_mail.getText().toString().trim())){
                ed_mail.setError(getString(R.string.error_email_address));
                ed_mail.requestFocus();
            }else if (!CommonUtils.validateEmail(ed_mail.getText().toString().trim())) {
                ed_mail.setError(getString(R.string.error_invalid_email));
                ed_mail.requestFocus();
            }else {
                sendMail();
            }
        });

        ll_SignUp.setOnClickListener(view -> startActivity(new Intent(UserLoginActivity.this, RegistrationActivity.class)));
    }

    /**
     * The two branches differ only in the target URL. When the stored local address equals the
     * fixed cloud base URL, that literal is used; otherwise the stored address is used. Both end
     * in Get_Forget_Password because SettingsActivity stores addresses ending with the service
     * path. matches() treats its argument as a regular expression that must cover the whole
     * string, so each dot in it matches any character.
     */
    private void sendMail() {

        if (SharedPreferencesUtils.getLocalIp().matches("https://cloud.vendor.example/Thin_client_service.asmx/")) {

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://cloud.vendor.example/Thin_client_service.asmx/".concat("Get_Forget_Password"),
                    response -> {
                        Logger.debug(response);
                        try {
                            // The reply must be JSON with a string "response". Only exactly "true"
                            // counts as success; a missing key or non-JSON body fails too.
                            JSONObject obj = new JSONObject(response);
                            Log.d("update_details", obj.getString("response"));
                            if(obj.getString("response").equals("true")){
                                Toast.makeText(mActivity, R.string.check_email, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> Logger.error(error.toString())
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userEmail",ed_mail.getText().toString());
                    return params;
                }
            };
            // A 15 second timeout with zero retries means the POST is sent only once; with no
            // retries the backoff multiplier has no effect.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0
                    , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } else {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    SharedPreferencesUtils.getLocalIp().concat("Get_Forget_Password"),
                    response -> {
                        Logger.debug(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("update_details", obj.getString("response"));
                            if(obj.getString("response").equals("true")){
                                Toast.makeText(mActivity, R.string.check_email, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> Logger.error(error.toString())
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userEmail",ed_mail.getText().toString());
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0
                    , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        }

    }

    // Check Vaidations
    private boolean isValidData(){

        // Email is checked first, trimmed, for presence and then format. The password is checked
        // untrimmed and only for being non-empty.
        if(StringUtils.isEmpty(ed_mail.getText().toString().trim())){
            ed_mail.setError(getString(R.string.error_email_address));
            ed_mail.requestFocus();
            return false;
        }else if (!CommonUtils.validateEmail(ed_mail.getText().toString().trim())) {
            ed_mail.setError(getString(R.string.error_invalid_email));
            ed_mail.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(ed_pass.getText().toString())){
            ed_pass.setError(getString(R.string.error_pass));
            ed_pass.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further requests are processed once the screen is
        // gone; this runs before super.onDestroy.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Back finishes this activity and every activity below it with the same affinity in the task,
     * closing the app rather than returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        UserLoginActivity.this.finishAffinity();
    }
}
