package data;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import app.data.ChannelRepository;

/**
 * The geo lookup request: a JSON object request whose answer carries the country code.
 */
public class GeoRequest extends JsonObjectRequest {

    public GeoRequest(ChannelRepository repository, int method, String url, JSONObject body,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
