/*
 * Shows the recommended themes held in the static sJson as a list of rows, each with a name and an
 * icon loaded from its URL, and opens a theme's store page when its row is tapped. onCreate sets
 * up the image loader, parses sJson once into a list, and looks up the layout and view ids by name
 * through ResUtils. The adapter and the click listener both index that list by position. Text that
 * is not a JSON array gives an empty list instead of a crash, because parseThemes logs the error
 * and returns whatever it read first.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.retro.ads.GoogleAdsUtil;
import com.ixlefen.ikeyboard.theme.retro.utils.BitmapUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.LogForTest;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ThemeDemoActivity extends Activity {

    /** The recommended themes, a JSON array of objects with name, pkg_name and icon (a URL). */
    public static String sJson;
    private static final String KEY_NAME = "name";
    private static final String KEY_PKG_NAME = "pkg_name";
    private static final String KEY_ICON = "icon";
    private static final String MARKET_URL = "market://details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getResId(this, "layout", "activity_theme_demo"));
        // Runs before the adapter is set, so the image loader is ready before any row asks it for
        // an icon.
        BitmapUtils.InitImageLoader(this);
        // Parsed once and shared, so row n of the list opens the store page of the theme shown in
        // row n.
        final List<JSONObject> themes = parseThemes(sJson);
        // Ids are resolved once here by name instead of on every getView call.
        final int itemLayoutId = ResUtils.getResId(this, "layout", "theme_item");
        final int nameId = ResUtils.getResId(this, "id", "theme_name");
        final int iconId = ResUtils.getResId(this, "id", "theme_icon");
        ListView listView = findViewById(ResUtils.getResId(this, "id", "theme_list"));
        listView.setAdapter(new ArrayAdapter<JSONObject>(this, itemLayoutId, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one. Otherwise it inflates without
                // attaching, because the ListView attaches the row itself.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(itemLayoutId, parent, false);
                JSONObject theme = getItem(position);
                ((TextView) row.findViewById(nameId)).setText(theme.optString(KEY_NAME));
                // The icon loads asynchronously, and a recycled row's ImageView is handed the
                // current row's URL each time.
                ImageLoader.getInstance().displayImage(theme.optString(KEY_ICON), (ImageView) row.findViewById(iconId));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, pkg_name theme.pixel gives a data string of MARKET_URL followed by
                // theme.pixel, opened with ACTION_VIEW.
                String pkgName = themes.get(position).optString(KEY_PKG_NAME);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkgName)));
            }
        });
        GoogleAdsUtil.showAds(this);
    }

    private static List<JSONObject> parseThemes(String json) {
        List<JSONObject> themes = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                themes.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            // Any themes added before the failing element are kept, so a broken element part-way
            // through still yields the earlier rows.
            LogForTest.logW("ThemeDemoActivity", "themes not read: " + e.getMessage());
        }
        return themes;
    }
}
