package unnamed;

import com.dorvofen.location.LocationKey;
import com.dorvofen.location.TokenProvider;

/**
 * A token known only by its id, as read back from a Parcel.
 */
public final class TokenSource implements TokenProvider {
    private LocationKey id;

    public TokenSource(LocationKey id) {
        this.id = id;
    }

    public final LocationKey getId() {
        return this.id;
    }
}
