package com.meldanor.wi_phone.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the whole body as the declared type (entity, String[] or Boolean); rsCode is left to the
 * callers. An empty body fails with Gson's "End of input at line 1 column 1 path $".
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson mGson;

    private ResponseConverterFactory(Gson gson) {
        mGson = gson;
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return adapter.read(mGson.newJsonReader(value.charStream()));
                } finally {
                    value.close();
                }
            }
        };
    }
}
