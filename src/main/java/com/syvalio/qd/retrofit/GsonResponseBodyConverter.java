/*
 * Retrofit response converter that reads each response body to the end and returns null in place
 * of a parsed object.
 */
package com.syvalio.qd.retrofit;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 请求响应处理
 */
class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final int successCode = 0;
    private final Gson gson;
    private final Type type;


    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    /**
     * string() drains and closes the body, and an IOException while reading propagates to
     * Retrofit.
     */
    @Override
    public T convert(ResponseBody value) throws IOException {

        // 读取并消耗响应体,不做解析
        value.string();

        return null;
    }
}
