/*
 * Builds one Retrofit client per process and hands out the BTResourceService proxy built from it,
 * so init must run before getApi. Every request first passes through signRequest, which appends
 * token, signature, timestamp, app id and channel as query parameters, and then through body-level
 * logging. resultTransformer is the usual way to consume a call: it subscribes on the io
 * scheduler, delivers on the main thread and unwraps each BaseModel through unwrapModel, so that
 * callers receive the body or an ApiException. The shared static state is retrofit, service and
 * the initialized flag.
 */
package com.example.dwd.myapplication.retrifit;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecuritySignature;
import com.example.dwd.myapplication.app.MyApplication;
import com.selnedor.GlobalConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvolor.retrofit.CacheCallAdapterFactory;
import com.dalvolor.retrofit.CacheOperateImpl;
import com.dalvolor.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

public class RetrofitUtil {

    /** The app server; the system property "app.server.url" points it elsewhere (e.g. a test server). */
    public static final String BASE_URL = System.getProperty("app.server.url", "https://api.service.example/");

    /**
     * One interceptor instance shared by every client; init raises it to BODY, so full request and
     * response bodies are logged.
     */
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    public static Retrofit retrofit;
    private static BTResourceService service;

    /**
     * Once true, init returns at once, so later calls keep the first client and the first
     * context's cache.
     */
    private static boolean initialized = false;

    /**
     * The cache operator receives the application context, not the context that was passed in.
     */
    public static void init(Context context) {
        if(initialized){
            return;
        }
        Gson gson = new GsonBuilder()
                .setDateFormat("yyy-MM-dd HH:mm:ss")
                .create();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order they are added, so the logging interceptor sees the
        // request after signRequest has rewritten its URL.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor((chain) -> {
                    return signRequest(chain);
                })
                .addInterceptor(loggingInterceptor)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
        // getApi needs this to have run first; before init, retrofit is null and create would
        // throw.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CacheCallAdapterFactory.create(CacheOperateImpl.createInstance(context.getApplicationContext())))
                .client(client)
                .build();
        // Set only after the Retrofit build succeeds; if building throws, a later init call tries
        // again.
        initialized = true;
    }

    /**
     * 为请求追加 token、签名、时间戳等公共参数
     * @param chain
     * @return
     * @throws IOException
     */
    private static Response signRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The same ts goes into the signed string and into the "t" parameter. For example, ts 1000
        // and token "abc" sign the text "1000##abc".
        long ts = System.currentTimeMillis();
        String token = MyApplication.getInstance().token();
        String sign = "";
        try {
            SecuritySignature securitySignature = new SecuritySignature(GlobalConfig.getContext());
            sign = securitySignature.sign(ts + "##" + token, "YOUR_JAQ_APP_KEY");

        } catch (JAQException e) {
            e.printStackTrace();
        }

        // addQueryParameter appends and does not replace, so a parameter of the same name already
        // in the URL stays alongside the new one.
        HttpUrl url = request.url()
                .newBuilder()
                .addQueryParameter("token", MyApplication.getInstance().token())
                .addQueryParameter("sign", sign)
                .addQueryParameter("t", String.valueOf(ts))
                .addQueryParameter("v", String.valueOf(GlobalConfig.getAppId()))
                .addQueryParameter("p", String.valueOf(GlobalConfig.channel))
                .build();
        // Logs the URL from before the common parameters were added.
        LogUtils.w("http->" + request.url().toString());
        return chain.proceed(
                request.newBuilder()
                        .url(url)
                        .build()
        );
    }

    /**
     * The first call creates the proxy; later calls return the same instance.
     */
    public static BTResourceService getApi() {
        if (service == null) {
            service = retrofit.create(BTResourceService.class);
        }
        return service;
    }

    /**
     * Apply with compose to a call from getApi. Because flatMap comes after observeOn,
     * unwrapModel's code check runs on the main thread.
     */
    public static <T> Observable.Transformer<BaseModel<T>, T> resultTransformer() {
        return new Observable.Transformer<BaseModel<T>, T>() {
                   @Override
                   public Observable<T> call(Observable<BaseModel<T>> baseModelObservable) {
                       return baseModelObservable
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .flatMap( new Func1<BaseModel<T>, Observable<T>>() {
                                   @Override
                                   public Observable<T> call(BaseModel<T> result) {
                                       return unwrapModel(result);
                                   }
                               });
                   }
               };
    }

    /**
     * A code of 0 emits the body and completes; any other code becomes an ApiException that
     * carries the code and message.
     */
    private static <T> Observable<T> unwrapModel(BaseModel<T> wrapped) {
        // Each emission is guarded by isUnsubscribed, so a subscriber that has already
        // unsubscribed receives neither the body nor the error.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> sub) {
                if (wrapped.getCode() == 0) {
                    if(!sub.isUnsubscribed()) {
                        sub.onNext(wrapped.getBody());
                        sub.onCompleted();
                    }
                } else {
                    if(!sub.isUnsubscribed()) {
                        sub.onError(new ApiException(wrapped.getCode(), wrapped.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * code holds the server's code, and error repeats the message that is passed to super.
     */
    public static class ApiException extends Exception {

        public int code;
        public String error;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
            this.error = msg;
        }

        @Override
        public String toString() {
            // With code 5 and msg "bad", this gives "code5message" followed by Throwable's text,
            // which is the class name, ": " and "bad".
            return "code" + code + "message" + super.toString();
        }
    }
}
