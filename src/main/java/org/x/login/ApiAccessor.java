/*
 * Loads the bundled country.json asset and turns it into one flat list of CountryItem rows for a
 * country picker. getCountryList opens the asset, readTextFile drains it into a string, and
 * parserCountryData walks the JSON object. The parser emits one header row per top-level key,
 * followed by one row per object in that key's array. The list is then sorted by pyIndex, so
 * header and data rows are ordered together by that string.
 */
package org.x.login;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.x.core.CountryItem;

public class ApiAccessor {

    /**
     * Returns null only when opening the asset throws. Read errors are absorbed inside
     * readTextFile, and a JSON error yields whatever was parsed before it.
     */
    public static List<CountryItem> getCountryList(Context ctx) {
        List<CountryItem> list = null;
        try {
            // 第二个参数为从哪种readmode来读取，AssetManager.ACCESS_UNKNOWN是未知的访问方式、
            //AssetManager.ACCESS_RANDOM是随机访问的方式 AssetManager.ACCESS_STREAMING是流的方式，AssetManager.ACCESS_BUFFER是缓冲的方式
            InputStream is = ctx.getAssets().open("country.json", AssetManager.ACCESS_UNKNOWN);
            String strCountry = readTextFile(is);
            list = parserCountryData(strCountry);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        return list;
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1, closes both streams, and
     * decodes the bytes with the platform default charset. If a read throws, the bytes gathered so
     * far are returned.
     */
    private static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }


    /**
     * 解析国家数据
     */
    private static List<CountryItem> parserCountryData(String countryStr) {
        List<CountryItem> list = new ArrayList<>();
        try {
            JSONObject json = new  JSONObject(countryStr);

            Iterator<?> it = json.keys();

            // 遍历json对象的所有key
            for(; it.hasNext();)
            {
                // Each top-level key becomes a header row: name and pyIndex both hold the key and
                // index is true. It is added before the rows of its array.
                CountryItem countryKey = new CountryItem();

                String key = (String) it.next();
                countryKey.setName(key);
                countryKey.setPyIndex(key);
                countryKey.setIndex(true);
                list.add(countryKey);

                // 取出每个key存放的json数组，此时在java中已经把json转换成java对象，在Android中已经转成一个JSONArray对象
                JSONArray jarray = json.getJSONArray(key);

                // 遍历jsonarray
                for (int i = 0 ; i < jarray.length() ; i++) {
                    CountryItem country = new CountryItem();
                    JSONObject jobject = jarray.getJSONObject(i);

                    // Every field is optional; a key absent from the object leaves that
                    // CountryItem field as its constructor set it.
                    if (jobject.has("py-full")) {
                        country.setPyFull(jobject.getString("py-full"));
                    }

                    if (jobject.has("zone-phone")) {
                        country.setZonePhone(jobject.getString("zone-phone"));
                    }

                    if (jobject.has("py_index")) {
                        country.setPyIndex(jobject.getString("py_index"));
                    }

                    if (jobject.has("zone-time")) {
                        country.setZoneTime(jobject.getString("zone-time"));
                    }

                    if (jobject.has("py-short")) {
                        country.setPyShort(jobject.getString("py-short"));
                    }

                    if (jobject.has("name-en")) {
                        country.setNameEn(jobject.getString("name-en"));
                    }

                    if (jobject.has("name")) {
                        country.setName(jobject.getString("name"));
                    }

                    country.setIndex(false);
                    list.add(country);
                }
            }

            // Collections.sort is stable, so rows with equal pyIndex keep their insertion order.
            // For example, header "A" was added before a row whose py_index is "A", so it stays
            // ahead of it.
            Collections.sort(list, new Comparator<CountryItem>() {
                public int compare(CountryItem lhs, CountryItem rhs) {
                    return lhs.getPyIndex().compareTo(rhs.getPyIndex());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
