/*
 * Sends a JCloudServiceEntity asynchronously to the cloud service, choosing POST, PUT or DELETE by
 * send type. A waitingResponse flag is raised before the request and lowered in whichever branch
 * ends it: a response, a network failure, a synchronous exception or a missing proxy, so callers
 * can poll isWaitingResponse. Outcomes are only printed to standard output.
 */
package com.obroro.apphostauth.retrofit.controller;

import com.obroro.apphostauth.entity.ECloudServiceSendType;
import com.obroro.apphostauth.entity.JCloudServiceEntity;
import com.obroro.apphostauth.retrofit.api.JCloudServiceApiInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JClouldServiceApiController {
    /**
     * Captured once in the constructor, so clearing the shared proxy later does not affect this
     * controller.
     */
    private final JCloudServiceApiInterface.IClouldServiceApiInterface serviceApi;
    /**
     * volatile so a thread polling isWaitingResponse sees the reset done inside the asynchronous
     * callbacks.
     */
    private volatile Boolean waitingResponse = false;
    private static JClouldServiceApiController instance;
    
    /**
     * Lazily creates the shared controller; the constructor is also public, so separate instances
     * can exist.
     */
    public static JClouldServiceApiController getInstance(){
        if(instance == null){
            instance = new JClouldServiceApiController();
        }

        return instance;
    }
    
    public JClouldServiceApiController() {
        serviceApi = JCloudServiceApiInterface.getCloudServiceApiClient();
    }

    public Boolean isWaitingResponse() {
        return waitingResponse;
    }

    /**
     * Envia lista de usuários para o CoudService
     * @param cloudServiceEntity JCloudServiceEntity
     */
    public void sendUsersToClould(JCloudServiceEntity cloudServiceEntity, ECloudServiceSendType sendType ){
        if(serviceApi != null) {
            waitingResponse = true;
            try {                
                Call<ResponseBody> call;

                // A null sendType throws NullPointerException here, which the catch below logs
                // before clearing the flag.
                switch (sendType) {
                    case CREATE:
                        call = serviceApi.create(cloudServiceEntity);
                        break;
                    case UPDATE:
                        call = serviceApi.update(cloudServiceEntity);
                        break;
                    case DELETE:
                        call = serviceApi.delete(cloudServiceEntity);
                        break;
                    default:
                        call = serviceApi.create(cloudServiceEntity);
                }

                // enqueue returns immediately; the flag stays true until one of the callbacks
                // runs.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only exactly 200 counts as success; 201 or 204, for example, is printed
                        // as an error code.
                        if (response.code() == 200) {
                            // Response OK
                            System.out.println("Cloud Service sync users OK!");
                        } else {
                            // Response error
                            System.out.println("Cloud Service Error code: " + response.code());
                        }

                        waitingResponse = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // Connection failure with server
                        System.out.println("Failure Cloud Service");
                        waitingResponse = false;
                    }
                });

            } catch (Exception e) {
                // Exception, connection failure
                System.out.println("Exception Cloud service");
                System.out.println(e.getMessage());
                waitingResponse = false;
            }
   
        }else{
            System.out.println("Service Cloud Service is NULL");
            waitingResponse = false;
        }
    }
}
