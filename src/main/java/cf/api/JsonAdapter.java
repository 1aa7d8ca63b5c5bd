/*
 * Gives every JsonListener callback an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
package cf.api;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonAdapter implements ApiManager.JsonListener{

	@Override
	public void onResponse(JSONObject obj) {
		
		
	}

	@Override
	public void onResponse(JSONArray arr) {
		
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onError(String errorMessage) {
		
	}

}
