package com.elneren.maxcloudsecurity.api;

import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.utils.Logger;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service. Its base URL is the stored local server address, or the default
 * service address when none is stored.
 */
public class BaseAPIHelper {

    private static BaseAPIHelper current;
    protected APIService apiService;
    private App application;

    public void setApplication(App application) {
        this.application = application;
    }

    public void createRestAdapter() {
        createRestAdapter(SharedPreferencesUtils.getLocalIp());
    }

    private void createRestAdapter(String baseUrl) {
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
        current = this;
    }

    /**
     * Points the current helper at another server at once, for every later request.
     */
    public static void changeApiBaseUrl(String baseUrl) {
        current.createRestAdapter(baseUrl);
    }

    public interface OnRequestComplete<T> {
        void onSuccess(T response);

        void onFailure(String message, int code);
    }

    /**
     * Hands a reply to onSuccess(Response); a request that gets no reply fails with the common
     * error message.
     */
    public static abstract class ResponseHandler<T> implements Callback<T> {
        private final OnRequestComplete<T> onRequestComplete;
        private final String methodName;

        public ResponseHandler(OnRequestComplete<T> onRequestComplete, String methodName) {
            this.onRequestComplete = onRequestComplete;
            this.methodName = methodName;
        }

        public abstract void onSuccess(Response<T> response);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            onSuccess(response);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            Logger.error(methodName + ": " + t);
            onRequestComplete.onFailure(App.getInstance().getString(R.string.error_common_api), 0);
        }
    }
}
