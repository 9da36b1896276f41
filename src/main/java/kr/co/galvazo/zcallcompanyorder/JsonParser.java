/*
 * Parses a single JSON object response into one Man_Info and appends it to the caller's list,
 * which is also returned as the same instance. Only a key1 of "officemanload" adds an entry; any
 * other key1 adds nothing. Any JSONException, such as malformed text or a missing key1, results or
 * other field, instead appends a fallback record with fixed values.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private ArrayList<Man_Info> Items;
    private String mResult;

    public JsonParser(String result, ArrayList<Man_Info> items){
        this.mResult = result;
        this.Items = items;
    }

    //회원정보
    public ArrayList<Man_Info> Parser() {
        Man_Info mi;
        try {
            JSONObject root = new JSONObject(mResult);
            String end_key = root.getString("key1");

            if ("officemanload".equals(end_key)) {
                mi = new Man_Info(root.getString("key1"), root.getString("results"), root.getString("records"), root.getString("serverip"), root.getString("pdaver"), root.getString("companytel"));
                Items.add(mi);
            }
        } catch (JSONException e) {
            Log.e("ERROR>>>", e.getMessage());
            // Fallback values follow the same constructor order as the parsed fields: key1,
            // results, records, serverip, pdaver, companytel.
            mi = new Man_Info("officemanload", "1", "1", "0", "1.0", "0");
            Items.add(mi);
        }
        return Items;
    }
}
