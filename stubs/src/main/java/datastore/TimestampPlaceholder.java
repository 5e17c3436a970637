// Stand-in for the cloud database's server timestamp: a write stores the server's time in
// milliseconds where it finds VALUE.
package datastore;

public final class TimestampPlaceholder {

    public static final TimestampPlaceholder VALUE = new TimestampPlaceholder();

    private TimestampPlaceholder() {
    }
}
