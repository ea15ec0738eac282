package com.example.dwd.myapplication.retrifit;

import com.alibaba.fastjson.JSONObject;
import com.pan.bean.FileItemVo;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface BTResourceService {

    /**
     * Every call posts form-encoded fields; these two reply with a BaseModel wrapping a String.
     */
    @FormUrlEncoded
    @POST("/downLinkToNetDiskShareLink")
    Observable<BaseModel<String>> transferLink(@Field("link") String link, @Field("fname") String fname, @Field("fsize") String fsize,
                                        @Field("token") String token);

    @FormUrlEncoded
    @POST("/flash/activateVip")
    Observable<BaseModel<String>> activateVip (@Field("code") String code, @Field("from") String from, @Field("uid") String uid);

    /** Adds a netdisk share link as a cloud download; body: {code, files?}. */
    @FormUrlEncoded
    @POST("/netdisk/add")
    Observable<BaseModel<JSONObject>> add(@Field("uid") String uid, @Field("link") String link, @Field("pwd") String pwd);

    /** fsids: JSON array of the chosen fs_ids. */
    @FormUrlEncoded
    @POST("/netdisk/selectFiles")
    Observable<BaseModel<Object>> selectFiles(@Field("uid") String uid, @Field("link") String link, @Field("fsids") String fsids);

    @FormUrlEncoded
    @POST("/netdisk/listFiles")
    Observable<BaseModel<List<FileItemVo>>> listFiles(@Field("link") String link, @Field("fs_id") String fsId);
}
