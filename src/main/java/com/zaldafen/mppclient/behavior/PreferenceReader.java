/*
 * Reads one value from the shared preferences file that AppStopTracker.init writes, choosing the
 * typed getter from the runtime type of the default value.
 */
package com.zaldafen.mppclient.behavior;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceReader {
    /**
     * The default must be boxed as the wanted type: passing 0L reads a long, while passing 0 reads
     * an int. Any other type, or a null default, returns null without reading. If the stored value
     * has a different type, the Android getter throws ClassCastException.
     */
    public static Object getPreference(Context context,String name,Object defaultValue){
        // All keys live in this one file.
        SharedPreferences shareData =  context.getSharedPreferences("APP_TESTING_SHARE_DATA", Context.MODE_PRIVATE);
        if(defaultValue instanceof String){
            return shareData.getString(name, (String) defaultValue);
        }else if(defaultValue instanceof Integer){
            return shareData.getInt(name, (Integer) defaultValue);
        }else if(defaultValue instanceof Boolean){
            return shareData.getBoolean(name, (Boolean) defaultValue);
        }else if(defaultValue instanceof Float){
            return shareData.getFloat(name, (Float) defaultValue);
        }else if(defaultValue instanceof Long){
            return shareData.getLong(name, (Long) defaultValue);
        }
         return null;
    }
}
