/*
 * Reads the product list from the class path on the first call to all and caches it; find scans
 * that list by id.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the store catalogue (product id, type, title, description, price) that the three store
 * stand-ins answer product queries from. It is read from stubs/store-catalogue.json on the class path.
 */
public final class StoreCatalogue {
    private static JSONArray products;

    private StoreCatalogue() {
    }

    /** Every product, in catalogue order. */
    public static synchronized JSONArray all() {
        if (products == null) {
            try (InputStream in = StoreCatalogue.class.getResourceAsStream("/stubs/store-catalogue.json")) {
                products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("store catalogue unreadable", e);
            }
        }
        return products;
    }

    /** The product with this id, or null when the store does not sell it. */
    public static JSONObject find(String productId) {
        JSONArray all = all();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            if (p.optString("id").equals(productId)) {
                return p;
            }
        }
        return null;
    }
}
