/*
 * Builds and caches one Retrofit proxy for a fixed cloud-service URL whose create, update and
 * delete calls send a JCloudServiceEntity as a Gson JSON body; the proxy is built on first request
 * and kept until clearInstance drops it.
 */
package com.obroro.apphostauth.retrofit.api;

import com.obroro.apphostauth.entity.JCloudServiceEntity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class JCloudServiceApiInterface {
    private static IClouldServiceApiInterface apiInterface;
    
    public static IClouldServiceApiInterface getCloudServiceApiClient() {
        
        if (apiInterface == null) {
            Retrofit retrofit = getClientApi();
            if (retrofit != null) {
                apiInterface = retrofit.create(IClouldServiceApiInterface.class);
            }
        }

        return apiInterface;
    }

    /**
     * 
     * @return {@link Retrofit}
     */
    private static Retrofit getClientApi() {
        // The trailing slash matters: Retrofit requires base URLs to end in "/", and the "." paths
        // below then resolve to this URL.
        final String ctiUrl = "https://cloud-service.example/app/voice-servers/";

        final OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        

        final Retrofit client = new Retrofit.Builder().baseUrl(ctiUrl).client(okClient)
                .addConverterFactory(GsonConverterFactory.create()).build();

        return client;
    }
    
    /**
     * Limpa instância do serviço
     */
    public static void clearInstance(){
        // The next getCloudServiceApiClient call rebuilds the proxy; controllers created earlier
        // keep the proxy they captured.
        apiInterface = null;
    }

    public interface IClouldServiceApiInterface {

        /**
         * All three methods target the base URL itself and differ only in HTTP method.
         */
        @POST(".")
        Call<ResponseBody> create(@Body JCloudServiceEntity cloudServiceCreateDTO);
        
        @PUT(".")
        Call<ResponseBody> update(@Body JCloudServiceEntity cloudServiceUpdateDTO);
        
        @HTTP(method = "DELETE", path = ".", hasBody = true)
        Call<ResponseBody> delete(@Body JCloudServiceEntity cloudServiceUpdateDTO);
    }

}
