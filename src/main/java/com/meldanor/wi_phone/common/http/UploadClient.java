/*
 * Lazily created singleton holding a Retrofit instance set up for file uploads. It has its own
 * OkHttpClient with upload-level logging and longer read and write timeouts than HttpClient.
 * create hands out API proxies bound to the fixed file-service base URL.
 */
package com.meldanor.wi_phone.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UploadClient{

    /** UploadClient的单例 **/
    private static volatile UploadClient INSTANCE;

    private Retrofit retrofit;

    private UploadClient(){

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggerInterceptor loggingInterceptor = new HttpLoggerInterceptor(HttpLoggerInterceptor.Level.UPLOAD);

        builder.addInterceptor(loggingInterceptor);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);

        // A failed connection is reported to the caller instead of being retried by OkHttp, so an
        // upload body is not resent automatically.
        builder.retryOnConnectionFailure(false);

        OkHttpClient client = builder.build();

        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:12000/wiphone/file/")
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }


    public static UploadClient getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building it twice.
        if(INSTANCE == null) {
            synchronized (UploadClient.class) {
                if(INSTANCE == null) {
                    INSTANCE = new UploadClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 创建指定类的http请求对象
     * @param service 类
     */
    public <T> T create(Class<T> service){
        return retrofit.create(service);
    }
}
