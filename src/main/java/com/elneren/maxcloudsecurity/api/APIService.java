/*
 * Declares the backend's form-encoded POST endpoints for Retrofit. Each @Field name is the exact
 * key written into the request body, and each method returns a Call that callers enqueue. Paths
 * are relative to the base URL of the Retrofit instance that creates this service.
 */
package com.elneren.maxcloudsecurity.api;

import com.elneren.maxcloudsecurity.model.LoginModel;
import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.model.RegistrationModel;
import com.elneren.maxcloudsecurity.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    /**
     * Shares its path and its field list with userOrglogin; the two differ only in the type that
     * the reply is parsed into.
     */
    @FormUrlEncoded
    @POST("Mobile_Device_registration_orgnaisation")
    Call<User> login(
            @Field("Installationkey") String Installationkey,
            @Field("MachineID") String machineID,
            @Field("IMEI") String IMEI,
            @Field("Mobilenumber") String Mobilenumber,
            @Field("Email_ID") String Email_ID,
            @Field("manufacturer") String manufacturer,
            @Field("Modal_name") String modal_name,
            @Field("Os") String os,
            @Field("RAM") String RAM,
            @Field("Release_version") String Release_version,
            @Field("Sdk_version") String Sdk_version,
            @Field("Available_storage") String Available_storage,
            @Field("Total_storage") String Total_storage,
            @Field("Device_token") String Device_token
    );

    /**
     * Login_user receives whatever loginUser is passed, and APIHelper passes the email here.
     */
    @FormUrlEncoded
    @POST("Insert_company_registration_details")
    Call<RegistrationModel> register(
            @Field("Company_name") String name,
            @Field("Company_Emailid") String email,
            @Field("Login_user") String loginUser,
            @Field("Login_password") String loginPass
    );

    /**
     * The userId key carries the value of the userName parameter, which APIHelper fills with the
     * saved user's device id.
     */
    @FormUrlEncoded
    @POST("updateFcmToken")
    Call<BaseResponse> updateFCMToken(
            @Field("userId") String userName,
            @Field("updatedFcmToken") String updatedToken
    );

    /**
     * Username and password go out as the form fields Login_user and Login_password, the same keys
     * register uses for the new account.
     */
    @FormUrlEncoded
    @POST("Check_login_details")
    Call<LoginModel> userlogin(
            @Field("Login_user") String username,
            @Field("Login_password") String password
    );

    @FormUrlEncoded
    @POST("Mobile_Device_registration_orgnaisation")
    Call<LoginOrgModel> userOrglogin(
            @Field("Installationkey") String Installation_code,
            @Field("MachineID") String machineID,
            @Field("IMEI") String IMEI,
            @Field("Mobilenumber") String Mobilenumber,
            @Field("Email_ID") String Email_ID,
            @Field("manufacturer") String manufacturer,
            @Field("Modal_name") String modal_name,
            @Field("Os") String os,
            @Field("RAM") String RAM,
            @Field("Release_version") String Release_version,
            @Field("Sdk_version") String Sdk_version,
            @Field("Available_storage") String Available_storage,
            @Field("Total_storage") String Total_storage,
            @Field("Device_token") String Device_token
    );
}
