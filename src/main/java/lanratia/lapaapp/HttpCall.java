package lanratia.lapaapp;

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

    /**
     * Narrows the return type so copies need no cast.
     */
    HttpCall clone();

}
