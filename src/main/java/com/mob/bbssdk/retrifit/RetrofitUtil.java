/*
 * Builds one shared Retrofit client whose OkHttp stack sends each form POST as an AES-encrypted,
 * Base64 text body, then decrypts a successful reply back into JSON before Gson parses it. init
 * must run once before getService, which lazily creates the ApiService proxy from the shared
 * retrofit field. Callers compose the service's Observables with applySchedulers, which subscribes
 * on the io scheduler, delivers on the Android main thread and unwraps each BaseModel through
 * flatResponse. A nonzero status becomes an ApiException.
 */
package com.mob.bbssdk.retrifit;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvolor.retrofit.CacheCallAdapterFactory;
import com.dalvolor.retrofit.CacheOperateImpl;
import com.mob.bbssdk.impl.ForumKeySecretManager;
import com.mob.tools.utils.Data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitUtil {
    /**
     * Base URL that every relative path in ApiService resolves against.
     */
    private final static String DEFAULT_HOST = "http://bbs.demo-forum.example/";
    /**
     * init sets this to BODY level, and as a network interceptor it runs after the encrypting
     * interceptor, so it logs the encoded bodies rather than the plain form fields.
     */
    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();// 打印所有的log日志
    private static ApiService service;
    /**
     * Set only after retrofit is built, so a repeated init call returns early and keeps the first
     * client and cache adapter.
     */
    private static boolean isInit = false;
    public static Retrofit retrofit;//单例，保证是同一个retrifit，本质是同一个okhttpClient ,可以配置一些网络的处理

    public static void init(Context context) {
        if (isInit) {
            return;
        }
        Gson gson = new GsonBuilder()
                .setDateFormat("yyy-MM-dd HH:mm:ss").create();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .addInterceptor(new Interceptor(){
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request request = chain.request();
                        // Only form-encoded POSTs are rewritten; other methods and body types pass
                        // through unencrypted, and so do their responses.
                        if (!"POST".equalsIgnoreCase(request.method()) || !(request.body() instanceof FormBody)) {
                            return chain.proceed(request);
                        }

                        //拿出Formbody
                        FormBody formBody = (FormBody) request.body();
                        //重构Formbody
                        Map<String, String> map = new HashMap<String, String>(formBody.size());
                        for (int i = 0; i < formBody.size(); i++) {
                            map.put(formBody.name(i), formBody.value(i));
                        }
                        try {

                            // The key is the first 16 characters of the forum secret, and a
                            // shorter secret throws, which the catch below wraps. The map is
                            // serialized to JSON with fastjson, encrypted, then Base64-encoded
                            // without line breaks.
                            final String data = android.util.Base64.encodeToString(Data.AES128Encode(ForumKeySecretManager.getForumSecret().substring(0, 16), JSON.toJSONString(map)), Base64.NO_WRAP);
                            // The server receives no form fields, only the single encoded string
                            // as text/plain.
                            Request newRequest = request.newBuilder().post(new RequestBody() {
                                @Override
                                public MediaType contentType() {
                                    return MediaType.parse("text/plain");
                                }

                                @Override
                                public void writeTo(BufferedSink sink) throws IOException {
                                    sink.write(data.getBytes());
                                    sink.flush();
                                }
                            }).build();

                            //加密后再发送
                            Response response = chain.proceed(newRequest);
                            // Non-2xx responses are returned without any decryption.
                            if (!response.isSuccessful()) {
                                return response;
                            }
                            //解密响应体
                            byte encrypted[] = android.util.Base64.decode(response.body().string(), Base64.NO_WRAP);
                            // trim drops any leading or trailing characters up to the space
                            // character that the decrypted text carries.
                            final String respbdy = Data.AES128Decode(ForumKeySecretManager.getForumSecret().substring(0, 16), encrypted).trim();

                            return response.newBuilder().body(new ResponseBody() {
                                @Override
                                public MediaType contentType() {
                                    return MediaType.parse("application/json");
                                }

                                @Override
                                public long contentLength() {
                                    // Counted in bytes rather than characters, so multibyte text
                                    // matches what source() delivers.
                                    return respbdy.getBytes().length;
                                }

                                @Override
                                public BufferedSource source() {
                                    // Each call wraps the same bytes in a new Buffer.
                                    return  new Buffer().write(respbdy.getBytes());
                                }
                            }).build();

                        } catch (Throwable throwable) {
                            // Key, crypto or parsing failures leave through the interceptor's
                            // declared IOException path.
                            throw  new IOException(throwable);
                        }



                    }
                })
                .build();

        // The Gson converter parses the JSON the interceptor has restored.
        retrofit = new Retrofit.Builder().baseUrl(DEFAULT_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))//设置使用Gson解析
                .addCallAdapterFactory(CacheCallAdapterFactory.create(CacheOperateImpl.createInstance(context.getApplicationContext())))
                .client(okHttpClient).build();
        isInit = true;
    }


    /**
     * init must have run first; otherwise retrofit is null and create throws a
     * NullPointerException.
     */
    public static ApiService getService() {
        if (service == null) {
            service = retrofit.create(ApiService.class);
        }
        return service;
    }

     /**
      * Turns an Observable of BaseModel of T into an Observable of T. For example, oauthstatus
      * yields the User itself or an error.
      */
     public static <T> Observable.Transformer<BaseModel<T>, T> applySchedulers() {
        return new Observable.Transformer<BaseModel<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseModel<T>> tObservable) {
                // The request runs on the io scheduler. flatMap comes after observeOn, so
                // unwrapping and the caller's callbacks run on the main thread.
                return tObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<BaseModel<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(BaseModel<T> result) {
                                return flatResponse(result);
                            }
                        });
            }
        };
    }



    private static <T> Observable<T> flatResponse(final BaseModel<T> result) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // Status is compared as a double, so a JSON 0 or 0.0 counts as success: res is
                // emitted once and the stream completes. Any other value, for example 1.5, becomes
                // ApiException with code 1, since intValue truncates.
                if (result.getStatus().doubleValue() == 0.0) {
                    // Nothing is emitted to a subscriber that has already unsubscribed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(result.getRes());
                        subscriber.onCompleted();
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new ApiException(result.getStatus().intValue(),result.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Carries the server's status code and message to onError handlers.
     */
    public static class ApiException extends Exception {
        public String error;
        public int code;

        public ApiException(int code, String error) {
            super(error);
            this.code = code;
            this.error=error;
        }

        @Override
        public String toString() {
            // For code 2 and message bad this gives code2message followed by the class name, a
            // colon and bad, because Throwable's toString prefixes the class name.
            return "code"+code+"message"+super.toString();
        }
    }

}
