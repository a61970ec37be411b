/*
 * A single OkHttp request call: made by CallFactory, run synchronously or with a callback, and can
 * be cancelled or cloned.
 */
package lanratia.lapaapp;

import okhttp3.Request;
import okhttp3.Response;

public  interface HttpCall extends Cloneable {
    interface CallFactory {
        HttpCall newCall(Request request);
    }
    void setCallback(final Callback callback);


    abstract Response execute() ;

    Request request();

    boolean isExecuted();

    boolean isCanceled();
    void cancel();

    HttpCall clone();

}
