package com.example.dwd.myapplication.retrifit;

import com.selnedor.xiaokanba.model.BaseModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface BTResourceService {

    /**
     * Both calls post form-encoded fields, and each reply body is a BaseModel wrapping a String.
     */
    @FormUrlEncoded
    @POST("/downLinkToNetDiskShareLink")
    Observable<BaseModel<String>> transferLink(@Field("link") String link, @Field("fname") String fname, @Field("fsize") String fsize,
                                        @Field("token") String token);

    @FormUrlEncoded
    @POST("/flash/activateVip")
    Observable<BaseModel<String>> activateVip (@Field("code") String code, @Field("from") String from, @Field("uid") String uid);
}
