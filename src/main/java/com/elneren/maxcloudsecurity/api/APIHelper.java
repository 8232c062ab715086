/*
 * Singleton facade over the inherited Retrofit service that runs device registration, company
 * registration, user login, organisation login and token updates as asynchronous calls. Each
 * method copies model fields into the service call and enqueues it with a ResponseHandler tagged
 * by an endpoint label. In onSuccess, the parsed body is forwarded only for HTTP 200. Any other
 * status reaches the caller's onFailure with the shared generic error message and the status code.
 * init must run first, as App.onCreate does, so that the service exists.
 */
package com.elneren.maxcloudsecurity.api;

import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.model.LoginModel;
import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.model.RegistrationModel;
import com.elneren.maxcloudsecurity.model.User;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import retrofit2.Response;

public class APIHelper extends BaseAPIHelper {

    private static APIHelper instance;

    /**
     * Builds the helper only when none exists or resetInstance is true, attaching the application
     * before creating the REST adapter. Otherwise it returns the existing helper and ignores the
     * application argument. Being synchronized, concurrent first calls create a single instance.
     */
    public static synchronized APIHelper init(App application, boolean resetInstance) {
        if (instance == null || resetInstance) {
            instance = new APIHelper();
            instance.setApplication(application);
            instance.createRestAdapter();
        }
        return instance;
    }

    /**
     * Posts the user's device details, with the voucher key sent as the installation key, and on
     * 200 hands back the server's User.
     */
    public void login (final User user,
                       final OnRequestComplete<User> onRequestComplete){
        apiService.login(user.getVoucherkey(),user.getMachineID(),user.getIMEI(),user.getMobilenumber(),user.getEmail_ID(),user.getManufacturer(),
                        user.getModal_name(),user.getOs(),user.getRAM(),user.getRelease_version(),user.getSdk_version(),user.getAvailable_storage(),
                        user.getTotal_storage(),user.getDevice_token())
                .enqueue(new ResponseHandler<User>(onRequestComplete,"Mobile_Device_registration") {
                    @Override
                    public void onSuccess(Response<User> response) {
                        // Only exactly 200 counts as success; other 2xx codes such as 201 or 204
                        // are reported through onFailure.
                        if (200 == response.code())
                            onRequestComplete.onSuccess(response.body());
                        else
                            onRequestComplete.onFailure(showGeneralizedError(), response.code());
                    }
                });
    }

    public void registerUser(RegistrationModel model, final OnRequestComplete<RegistrationModel> onRequestComplete) {
        // The email is sent twice, once as the company email and once as the login user name.
        apiService.register(model.getName(),model.getEmail(),model.getEmail(), model.getPass())
                .enqueue(new ResponseHandler<RegistrationModel>(onRequestComplete,"Insert_company_registration_details") {
                    @Override
                    public void onSuccess(Response<RegistrationModel> response) {
                        if (200 == response.code())
                            onRequestComplete.onSuccess(response.body());
                        else
                            onRequestComplete.onFailure(showGeneralizedError(), response.code());
                    }
                });
    }

    public void loginUser(final LoginModel loginModel, final OnRequestComplete<LoginModel> onRequestComplete) {
        apiService.userlogin(loginModel.getUsername(), loginModel.getPassword())
                .enqueue(new ResponseHandler<LoginModel>(onRequestComplete,"Check_login_details") {
                    @Override
                    public void onSuccess(Response<LoginModel> response) {
                        if (200 == response.code())

                            onRequestComplete.onSuccess(response.body());
                        else
                            onRequestComplete.onFailure(showGeneralizedError(), response.code());
                    }
                });
    }

    public void updateFCMToken(final String fcmToken, final OnRequestComplete<BaseResponse> onRequestComplete) {
        // Needs a user saved in SharedPreferencesUtils; its device id is posted as userId.
        apiService.updateFCMToken(SharedPreferencesUtils.getUser().getDeviceId(), fcmToken)
                .enqueue(new ResponseHandler<BaseResponse>(onRequestComplete,"Update_device_token_andriod") {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        if (200 == response.code())
                            onRequestComplete.onSuccess(response.body());
                        else
                            onRequestComplete.onFailure(showGeneralizedError(), response.code());
                    }
                });
    }

    /**
     * Resolves the message through App.getInstance, so it needs App.onCreate to have run; every
     * non-200 status gets this same text.
     */
    private String showGeneralizedError(){return getString(R.string.error_common_api);}

    private String getString(int resId){return App.getInstance().getString(resId);}

    /**
     * Sends the same fields to the same endpoint as login, but with the installation code as the
     * key and the reply parsed as LoginOrgModel.
     */
    public void loginOrgUser(LoginOrgModel model, OnRequestComplete<LoginOrgModel> onRequestComplete) {
        apiService.userOrglogin(model.getInstallation_code(),model.getMachineID(),model.getIMEI(),model.getMobilenumber(),model.getEmail_ID(),model.getManufacturer(),
                model.getModal_name(),model.getOs(),model.getRAM(),model.getRelease_version(),model.getSdk_version(),model.getAvailable_storage(),
                model.getTotal_storage(),model.getDevice_token())
                .enqueue(new ResponseHandler<LoginOrgModel>(onRequestComplete,"Check_login_details") {
                    @Override
                    public void onSuccess(Response<LoginOrgModel> response) {
                        if (200 == response.code())

                            onRequestComplete.onSuccess(response.body());
                        else
                            onRequestComplete.onFailure(showGeneralizedError(), response.code());
                    }
                });
    }
}
