/*
 * Keeps the signed-in user, its private key, saved credentials and a few app settings in several
 * private SharedPreferences files, one file per concern, so clearing one file leaves the others
 * intact. Maps are stored as Gson JSON strings and read back through ApiManager's JSON-to-map
 * conversion. saveUserFromWebResponse splits a login response into key and profile, isUserLogged
 * tests the key, and clear signs the user out while keeping credentials. Every setter uses the
 * blocking commit(), so the value is on disk when it returns.
 */
package cf.local.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cf.api.ApiManager;

import com.selvevio.android.geltaksi.values.AppState;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalData {

    /**
     * Pulls private_key out of the caller's map before saving, so the key lives only under
     * privateKey and not inside the stored user JSON; the caller's map is changed as a side
     * effect.
     */
    public static void saveUserFromWebResponse(Context c,HashMap<String,Object> user){
        if (user.get("private_key")!= null){
            String privateKey = user.get("private_key").toString();
            user.remove("private_key");
            setPrivateKey(c,privateKey);
        }
        setUser(c,user);
    }
    

    /**
     * Wipes only userdata.xml, removing both user and privateKey, so isUserLogged turns false
     * afterwards. Credentials are read before the wipe and written back after it, so they outlast
     * a sign-out.
     */
    public static void clear(Context c){
        HashMap<String, Object> credentials=getCredentials(c);

        SharedPreferences pref = c.getSharedPreferences("userdata.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();

        setCredentials(c, credentials);
    }

    /**
     * With nothing saved the stored value is "", which JSONObject rejects with a JSONException;
     * that is caught and an empty map is returned, never null.
     */
    public static HashMap<String,Object> getUser(Context c){
        SharedPreferences pref = c.getSharedPreferences("userdata.xml",Context.MODE_PRIVATE);
        String userJson   = pref.getString("user", "");
        HashMap<String,Object> user= new HashMap<String, Object>();
        try{
            user = ApiManager.convertJsonObjectToHashmap(new JSONObject(userJson));

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return user;
    }


    /**
     * Returns 0 when no user is stored, because getUser then yields an empty map without an id.
     */
    public static int getUserId(Context c){
        HashMap<String,Object> user = getUser(c);
        return user.containsKey("id") ?  Integer.parseInt(user.get("id").toString()) : 0;
    }

    public static void setUser(Context c,HashMap<String,Object> user){
        SharedPreferences pref = c.getSharedPreferences("userdata.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String userJson = new Gson().toJson(user);
        editor.putString("user",userJson);
        editor.commit();
    }


    public static void setPrivateKey(Context c,String privateKey){
        SharedPreferences pref = c.getSharedPreferences("userdata.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("privateKey",privateKey);
        editor.commit();
    }

    public static String getPrivateKey(Context c){
        SharedPreferences pref = c.getSharedPreferences("userdata.xml", Context.MODE_PRIVATE);
        String privateKey   = pref.getString("privateKey", "");
        return privateKey;
    }

    /**
     * Signed-in state depends only on a non-empty private key, not on the stored user map.
     */
    public static boolean isUserLogged(Context c){
        return !getPrivateKey(c).equals("");
    }

    /**
     * Like getUser, an absent or unparsable value gives an empty map.
     */
    public static HashMap<String,Object> getCredentials(Context c){
        SharedPreferences pref = c.getSharedPreferences("credential.xml", Context.MODE_PRIVATE);
        String credentialsJson   = pref.getString("credentials", "");
        HashMap<String,Object> credential= new HashMap<String, Object>();
        try{
            credential = ApiManager.convertJsonObjectToHashmap(new JSONObject(credentialsJson));

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return credential;
    }


    public static void setCredentials(Context c,HashMap<String,Object> credential){
        SharedPreferences pref = c.getSharedPreferences("credential.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String credentialJson = new Gson().toJson(credential);
        editor.putString("credentials",credentialJson);
        editor.commit();
    }

    public static void setRememberMe(Context c,boolean remember){

        System.out.println("REMEMBER " + remember);
        SharedPreferences pref = c.getSharedPreferences("remember.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("remember", remember);
        editor.commit();
    }


    /**
     * Defaults to true, so remember-me is on until set to false.
     */
    public static boolean getRememberMe(Context c){
        SharedPreferences pref = c.getSharedPreferences("remember.xml", Context.MODE_PRIVATE);
        boolean remember   = pref.getBoolean("remember", true);
        return remember;
    }


    /**
     * Reads 0 until setDifference has stored a value.
     */
    public static int getDifference(Context c){
        SharedPreferences pref = c.getSharedPreferences("time.xml", Context.MODE_PRIVATE);
        int diff   = pref.getInt("difference", 0);
        return diff;
    }

    public static void setDifference(Context c,int difference){
        SharedPreferences pref = c.getSharedPreferences("time.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("difference", difference);
        editor.commit();
    }

    
    /**
     * The state is stored as its enum ordinal, so for example 1 maps to TRANSFER_REQUESTED;
     * reordering AppState changes which constant an already-stored number means.
     */
    public static AppState getApplicationState(Context c){
        SharedPreferences pref = c.getSharedPreferences("state.xml", Context.MODE_PRIVATE);
        int state   = pref.getInt("state", 0);
        return AppState.values()[state];
    }

    public static void setApplicationState(Context c,AppState applicationState){
        SharedPreferences pref = c.getSharedPreferences("state.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("state", applicationState.ordinal());
        editor.commit();
    }


    /**
     * "empty" marks that nothing is saved yet; the first call saves the device's default language,
     * so later calls keep returning that language even if the device locale changes.
     */
    public static String getApplicationLanguage(Context c){
        SharedPreferences pref = c.getSharedPreferences("language.xml", Context.MODE_PRIVATE);
        String lang   = pref.getString("lang","empty");

        if( lang.equals( "empty" ) ) {
            lang = Locale.getDefault().getLanguage();
            setApplicationLanguage( c, lang );
        }

        return lang;
    }

    public static void setApplicationLanguage(Context c,String lang){
        SharedPreferences pref = c.getSharedPreferences("language.xml",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("lang", lang);
        editor.commit();
    }
    

}
