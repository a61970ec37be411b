package lanratia.lapaapp;

/**
 * Whatever the error, evicts this key's entry from CompositionFactory.cache.
 */
public final class RemoveKeyOnError implements Callback<Throwable> {
    public final String key;

    public RemoveKeyOnError(String key) {
        this.key = key;
    }

    @Override
    public void accept(Throwable throwable) {
        CompositionFactory.cache.remove(this.key);
    }
}
