/*
 * Builds a Retrofit RestAdapter for one endpoint that exchanges XML, converting bodies through a
 * Simple XML Persister. It exposes both the adapter and that same serializer, so callers can share
 * one configuration.
 */
package dn.library.utility.task.soap;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.SimpleXMLConverter;

public class SoapAdapter {

    private Serializer serializer;
    private RestAdapter adapter;

    public SoapAdapter (String endPoint) {
        // AnnotationStrategy lets converter annotations on model classes control how their fields
        // are written and read.
        Strategy strategy = new AnnotationStrategy();
        serializer = new Persister(strategy);
        OkHttpClient okHttpClient = new OkHttpClient();
        // Both the read and the connect waits give up after 15 seconds.
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        adapter = new RestAdapter.Builder()
            .setEndpoint(endPoint)
            .setClient(new OkClient(okHttpClient))
            .setConverter(new SimpleXMLConverter(serializer))
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build();
    }

    public RestAdapter getAdapter() {
        return adapter;
    }

    public Serializer getSerializer() {
        return serializer;
    }
}
