/*
 * Lets objects write themselves to JSON text and refill from parsed JSON.
 */
package cf.android.jsonserialization;

import org.json.JSONObject;

public interface JsonSerializable {
	
	public String toJson();
	public void   fromJson(JSONObject jo);

}
