/*
 * Gives string key-value access shared across the SDK. Every facade wraps the same MemoryStorage
 * singleton, so a value put through one instance can be read back through any other. save and load
 * move that whole map to and from shared preferences. clearSession drops session data key by key,
 * and keys not in its list, such as appId or android_id, stay.
 */
package app.storage.facade;

import android.content.Context;

import app.storage.prefs.MemoryStorage;
import app.storage.prefs.Storage;

import java.util.HashMap;

public class StorageFacade {
    public Storage storage;

    public StorageFacade() {
        // Every method casts this field to MemoryStorage, so assigning another Storage
        // implementation makes them throw ClassCastException.
        storage = MemoryStorage.getInstance();
    }

    public void save(Context c) {
        ((MemoryStorage)storage).writeTo(c);
    }

    public HashMap<String, String> getMap() {
        // Returns the live map, not a copy, so changes to it alter stored values directly.
        return ((MemoryStorage)storage).getMap();
    }

    public void load(Context c) {
        ((MemoryStorage)storage).readFrom(c);
    }

    /**
     * Values are stored as text via String.valueOf, e.g. put("amount", 10.5) stores "10.5" and a
     * null value stores the string "null".
     */
    public void put(String k, Object v) {
        ((MemoryStorage)storage).put(k, String.valueOf(v));
    }

    public String get(String k,String def) {
        return ((MemoryStorage)storage).get(k,def);
    }

    public void remove(String k) {
        ((MemoryStorage)storage).remove(k);
    }

    /**
     * Removing an absent key is a no-op, so this can be called when no session data is present.
     */
    public void clearSession() {
        ((MemoryStorage) storage).remove("selectedApp");
        ((MemoryStorage) storage).remove("paymentCode");
        ((MemoryStorage) storage).remove("tokenData");
        ((MemoryStorage) storage).remove("token");
        ((MemoryStorage) storage).remove("transactionId");
        ((MemoryStorage) storage).remove("source");
        ((MemoryStorage) storage).remove("orientation");
        ((MemoryStorage) storage).remove("lastOrderID");
        ((MemoryStorage) storage).remove("lastTokenData");
        ((MemoryStorage) storage).remove("phonePeVersionCode");
        ((MemoryStorage) storage).remove("selectedApp");
        ((MemoryStorage) storage).remove("upiClientPackage");
        ((MemoryStorage) storage).remove("app-sdk");
        ((MemoryStorage) storage).remove("orderId");
        ((MemoryStorage) storage).remove("orderAmount");
        ((MemoryStorage) storage).remove("orderNote");
        ((MemoryStorage) storage).remove("customerName");
        ((MemoryStorage) storage).remove("customerPhone");
        ((MemoryStorage) storage).remove("customerEmail");
        ((MemoryStorage) storage).remove("notifyUrl");
        ((MemoryStorage) storage).remove("paymentModes");
        ((MemoryStorage) storage).remove("orderCurrency");
        ((MemoryStorage) storage).remove("vendorSplit");


        ((MemoryStorage) storage).remove("paymentOption");
        ((MemoryStorage) storage).remove("card_number");
        ((MemoryStorage) storage).remove("card_holder");
        ((MemoryStorage) storage).remove("card_expiryMonth");
        ((MemoryStorage) storage).remove("card_expiryYear");
        ((MemoryStorage) storage).remove("card_cvv");


        ((MemoryStorage) storage).remove("paymentCode");

        ((MemoryStorage) storage).remove("paymentCode");

        ((MemoryStorage) storage).remove("paymentCode");
        ((MemoryStorage) storage).remove("upi_vpa");

        ((MemoryStorage) storage).remove("AMAZON");

        ((MemoryStorage) storage).remove("paymentModes");
        ((MemoryStorage) storage).remove("paymentMode");
    }
}
