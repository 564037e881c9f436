/*
 * Retrofit converter factory: each response type other than ResponseBody gets a converter that
 * reads the whole body as a string and parses it against the full generic type.
 */
package com.zenrovik.ads.data.converter;

import com.zenrovik.ads.model.JsonModel;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns a response body into the declared type through JsonModel.JsonParser; a ResponseBody is
 * left to Retrofit.
 */
public class ApiConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == ResponseBody.class) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return JsonModel.JsonParser.parse(type, value.string());
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    // convert may throw only IOException, so other parse failures are wrapped in
                    // one.
                    throw new IOException(e);
                } finally {
                    // The body is closed whether parsing succeeds or fails.
                    value.close();
                }
            }
        };
    }
}
