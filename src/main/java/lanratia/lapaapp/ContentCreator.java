package lanratia.lapaapp;

public interface ContentCreator {
    /**
     * Builds an AuthException from the given client. Creation may itself throw ExceptionBase.
     */
    AuthException create(com.android.volley.Request<?> client) throws ExceptionBase;
}
