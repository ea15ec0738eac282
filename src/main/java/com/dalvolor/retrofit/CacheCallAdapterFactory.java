package com.dalvolor.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/** Adapts service calls to rx.Observable; with no cached calls, every call goes to the network. */
public class CacheCallAdapterFactory extends CallAdapter.Factory {
    private final CallAdapter.Factory rxFactory = RxJavaCallAdapterFactory.create();

    public static CacheCallAdapterFactory create(CacheOperateImpl cacheOperate) {
        return new CacheCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // The RxJava factory returns null for return types it does not handle, so Retrofit then
        // tries the next factory.
        return rxFactory.get(returnType, annotations, retrofit);
    }
}
