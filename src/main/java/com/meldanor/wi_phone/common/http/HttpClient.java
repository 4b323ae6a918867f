/*
 * Builds the Retrofit API proxies used for network calls and supplies a shared thread-switching
 * transformer. Both proxies run over one OkHttpClient with logging and fixed timeouts. Both decode
 * responses with ResponseConverterFactory and adapt calls with RxJava2. getInstance targets the
 * service address kept in DiskCacheHelper, while getPlatformApi targets the second entry of
 * APIConstants.BASE_URL. Callers chain schedulers() onto the returned Observables.
 */
package com.meldanor.wi_phone.common.http;

import com.meldanor.wi_phone.common.API;
import com.meldanor.wi_phone.common.APIConstants;
import com.meldanor.wi_phone.common.DiskCacheHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpClient {


    private static API sApi;
    private static API sPlatformApi;
    /**
     * Shared by both proxies so they reuse one connection pool; it allows 30 s to connect and 15 s
     * to read each response.
     */
    private static OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggerInterceptor())    //打Log日志拦截
            .connectTimeout(30L, TimeUnit.SECONDS)    //设置连接超时
            .readTimeout(15L, TimeUnit.SECONDS)//设置读取超时
            .build();


    private HttpClient() {
    }


    /**
     * Rebuilds the proxy on every call, so the base URL is whatever getServiceIp returns at that
     * moment; sApi only holds the most recent one.
     */
    public static API getInstance() {
        sApi = new Retrofit.Builder()
                .baseUrl(DiskCacheHelper.getServiceIp())
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HTTP_CLIENT)
                .build()
                .create(API.class);
        return sApi;
    }

    /**
     * Built on first use and then reused, since its base URL comes from a constant.
     */
    public static API getPlatformApi() {
        if (sPlatformApi == null) {
            sPlatformApi = new Retrofit.Builder()
                    .baseUrl(APIConstants.BASE_URL[1])
                    .addConverterFactory(ResponseConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HTTP_CLIENT)
                    .build()
                    .create(API.class);
        }
        return sPlatformApi;
    }

    /**
     * 统一的线程调度器
     */
    public static <T> ObservableTransformer<T, T> schedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
