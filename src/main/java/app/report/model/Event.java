/*
 * One analytics event with its time, free memory, network state, optional transaction id and
 * free-form extras. toString writes it as a single flat JSON object, which Report nests in its
 * events array.
 */
package app.report.model;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    public CharSequence timeStamp;
    public String eventName;
    public String callingObject;
    public String freeRam;
    public String networkType;
    public String transactionId;
    public Map<String, String> extras;

    public Event(String eventName, String callingObject, CharSequence timeStamp, String freeRam, String networkType,String transactionId, Map<String, String> extras) {
        this.eventName = eventName;
        this.callingObject = callingObject;
        this.timeStamp = timeStamp;
        this.freeRam = freeRam;
        this.networkType = networkType;
        this.transactionId = transactionId;
        this.extras = extras;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventName", eventName);
            json.put("timeStamp", timeStamp);
            json.put("freeRam", freeRam);
            json.put("callingObject", callingObject);
            json.put("networkType", networkType);
            // The transaction id key is written only when the id is non-empty, so events recorded
            // outside a transaction leave it out.
            if (transactionId != null && !TextUtils.isEmpty(transactionId)) {
                json.put("transactionId", transactionId);
            }

            if (extras != null) {
                // Extras are written after the fixed keys, so an extra named e.g. "eventName"
                // replaces the standard value.
                for (Map.Entry<String, String> m : extras.entrySet())
                    json.put(m.getKey(), m.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
