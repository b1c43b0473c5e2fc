package standin;

import java.util.Arrays;
import java.util.List;

/**
 * The areas the stand-in server answers for (part of the stand-in for the app's servers): one
 * line each.
 */
class Areas {

    static List<Area> all(Store store) throws Exception {
        return Arrays.asList(
                new FileHost(store),
                new Pingbacks(store),
                new SkinStore(store));
    }
}
