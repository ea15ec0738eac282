/*
 * Declares two form-encoded POST calls to the forum plugin's member endpoints; Retrofit builds
 * each request, and each returns an Rx Observable of the server's BaseModel envelope.
 */
package com.mob.bbssdk.retrifit;

import com.mob.bbssdk.model.User;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {
    @FormUrlEncoded
    @POST("plugin.php?id=bbssdk:api&mod=member&action=checkbind")
    Observable<BaseModel> checkbind(@Field("uid") String id);


    @FormUrlEncoded
    @POST("plugin.php?id=bbssdk:api&mod=member&action=oauthstatus")
    Observable<BaseModel<User>> oauthstatus(@FieldMap Map<String, String> params);

}
