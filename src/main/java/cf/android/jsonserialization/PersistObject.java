/*
 * Saves JsonSerializable objects, or lists of them, as JSON text in the app's private files
 * directory and reads them back. Saving writes the toJson string. Restoring reads the whole file,
 * parses it, and either passes the JSONObject to fromJson on an instance the caller gives, or, for
 * arrays, converts the elements to maps through ApiManager or builds one new instance of a named
 * class per element. clearObject deletes the file.
 */
package cf.android.jsonserialization;

import android.content.Context;

import cf.api.ApiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistObject {

	public PersistObject () {
		
	}
	
	public void saveObject(Object o, String filename, Context context) throws Exception {
		
		// The type check comes before any write, so a wrong argument leaves an earlier save
		// untouched.
		if (!(o instanceof JsonSerializable)) throw new Exception("Object is not Json Serializable");
		
		JsonSerializable json = (JsonSerializable) o;
		String jsonString =json.toJson();
		
		saveStringTofile(jsonString, filename, context);
		
		System.out.println("Saved " + jsonString + " >>>> " +filename);
	}
	
	
	/**
	 * Fills o in place and returns that same reference. A missing file fails in openFileInput, and
	 * text that is not a JSON object fails in the JSONObject constructor.
	 */
	public Object restoreObject(Object o, String filename, Context context) throws Exception {
		if (!(o instanceof JsonSerializable)) throw new Exception("Object is not Json Serializable");

		JsonSerializable json = (JsonSerializable) o;
		
		String jsonString = getStringFromFile(filename, context);
		 
		JSONObject jsonObject = new JSONObject(jsonString);
		
		json.fromJson(jsonObject);
		
		System.out.println("REstored " + jsonObject + " >>>> " + filename);
		
		return o;
	  
	}
	
	public void saveArray(ArrayList<Object> array, String filename, Context context) throws Exception {
		JSONArray jsonArray = new JSONArray();
		
		for (Object object : array) {
			if (!(object instanceof JsonSerializable)) throw new Exception("Object is not Json Serializable");
			JsonSerializable json = (JsonSerializable) object;
			String jsonString =json.toJson();
			 
			// Each toJson string is parsed again, so the file holds one array of objects rather
			// than an array of quoted strings.
			JSONObject jsonObject = new JSONObject(jsonString);

			jsonArray.put(jsonObject);
			
		}
		String jsonArrayString = jsonArray.toString();
		// The file is written only after every element has passed the check, so a bad element
		// leaves the old file as it was.
		saveStringTofile(jsonArrayString, filename, context);
		
	}

	public ArrayList<HashMap<String, Object>> restoreArray(String filename, Context context) throws Exception {
		String jsonString = getStringFromFile(filename, context);
		 
		JSONArray jsonArray = new JSONArray(jsonString);
	
		// Gives each element as a map of field names to values, so no class name is needed.
		return ApiManager.convertJsonArrayToArrayListHashMap(jsonArray);
	}
	
	public ArrayList<Object> restoreArray(String filename, Context context, String classname) throws Exception {
		ArrayList<Object> result = new ArrayList<Object>();
		
		String jsonString = getStringFromFile(filename, context);
		 
		JSONArray jsonArray = new JSONArray(jsonString);
	
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
			
				// classname must be fully qualified and have a public no-argument constructor.
				// Reflection errors are not caught and end the whole restore.
				Object newObject = Class.forName(classname).newInstance();

				if ((newObject instanceof JsonSerializable)) {
					((JsonSerializable)newObject).fromJson(jsonObject);
					result.add(newObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		
		return result;
	}
	
	public void clearObject(String filename, Context context) {
		  File dir = context.getFilesDir();
		  File file = new File(dir, filename);
		  // The boolean result is ignored, so clearing a file that is absent does nothing.
		  file.delete();
	}
	
	private void saveStringTofile(String data, String filename, Context context) throws IOException {
		
		// MODE_PRIVATE without append replaces any earlier contents.
		FileOutputStream fos=context.openFileOutput(filename, Context.MODE_PRIVATE);
		  
		// getBytes and the later toString both use the platform default charset, so a save and a
		// restore on the same device agree.
		fos.write(data.getBytes());
  		fos.close(); 

	}
	
	private String getStringFromFile(String filename, Context context) throws IOException {
		
		FileInputStream fis=context.openFileInput(filename);

      ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
      
      int n;
      
      byte[] buffer = new byte[1024];
      
      while ((n = fis.read(buffer)) != -1) {
    	  // The bytes are decoded once at the end, so a character split across two reads stays whole.
    	  fileContent.write(buffer, 0, n);
      }
      fis.close();
      return fileContent.toString();

	}
	  
}
