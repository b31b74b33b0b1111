package com.torberia.library.search.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.PreferenceStore;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级搜索的本地数据：搜索历史、热词（library/hot_words 取回后缓存）、检索的分馆。
 * 分馆表在 R.array.adv_search_libraries，每项为 "类别|名称|馆代码"
 */
public class LibrarySearchStore extends PreferenceStore {
    private static final String HISTORY_KEY = "ADV_SEARCH_HISTORY";
    private static final String HOT_WORDS_KEY = "ADV_SEARCH_HOT_WORDS";
    private static final String UNCHECKED_KEY = "ADV_SEARCH_LIB_UNCHECKED";
    private static final int MAX_HISTORY = 10;

    private final Context context;

    public LibrarySearchStore(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 一个可选的分馆
     */
    public static class LibraryOption {
        private final String name;
        private final String code;
        private boolean checked;

        LibraryOption(String name, String code, boolean checked) {
            this.name = name;
            this.code = code;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public interface OnHotWordsLoadedListener {
        void onHotWordsLoaded();
    }

    ///////////////// 历史 /////////////////

    public List<String> getHistory() {
        return readList(HISTORY_KEY);
    }

    /**
     * 新记录放在最前，重复的去掉，最多保留 MAX_HISTORY 条
     */
    public void saveHistory(String keyword) {
        List<String> history = getHistory();
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_HISTORY) history.remove(history.size() - 1);
        writeList(HISTORY_KEY, history);
    }

    public void clearHistory() {
        writeList(HISTORY_KEY, new ArrayList<String>());
    }

    ///////////////// 热词 /////////////////

    public List<String> getHotWords() {
        return readList(HOT_WORDS_KEY);
    }

    /**
     * 在后台线程取热词，存好后回调（回调在该线程中）
     */
    public void setOnHotWordsLoadedListener(final OnHotWordsLoadedListener listener) {
        new Thread() {
            @Override
            public void run() {
                String json = new ApiRequest("library", "hot_words",
                        "token=" + RequestFactory.create(null, null, null)).request(false);
                try {
                    JSONObject reply = new JSONObject(json);
                    if (reply.getInt("code") != 0) return;
                    JSONArray data = reply.getJSONArray("data");
                    List<String> words = new ArrayList<String>();
                    for (int i = 0; i < data.length(); i++) words.add(data.getString(i));
                    writeList(HOT_WORDS_KEY, words);
                    if (listener != null) listener.onHotWordsLoaded();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    ///////////////// 分馆 /////////////////

    /**
     * 类别 -> 该类别的分馆，按资源中的顺序
     */
    public HashMap<String, List<LibraryOption>> getLibraryOptions() {
        List<String> unchecked = readList(UNCHECKED_KEY);
        HashMap<String, List<LibraryOption>> map = new LinkedHashMap<String, List<LibraryOption>>();
        for (String line : context.getResources().getStringArray(R.array.adv_search_libraries)) {
            String[] parts = line.split("\\|");
            List<LibraryOption> list = map.get(parts[0]);
            if (list == null) {
                list = new ArrayList<LibraryOption>();
                map.put(parts[0], list);
            }
            list.add(new LibraryOption(parts[1], parts[2], !unchecked.contains(parts[2])));
        }
        return map;
    }

    /**
     * @return false（不保存）如果一个分馆都没选
     */
    public boolean saveSelection(HashMap<String, List<LibraryOption>> options) {
        List<String> unchecked = new ArrayList<String>();
        int checked = 0;
        for (List<LibraryOption> list : options.values()) {
            for (LibraryOption option : list) {
                if (option.isChecked()) checked++;
                else unchecked.add(option.code);
            }
        }
        if (checked == 0) return false;
        writeList(UNCHECKED_KEY, unchecked);
        return true;
    }

    /**
     * 选中分馆的代码，逗号分隔
     */
    public String getLibraryCodes() {
        StringBuilder codes = new StringBuilder();
        for (List<LibraryOption> list : getLibraryOptions().values()) {
            for (LibraryOption option : list) {
                if (!option.isChecked()) continue;
                if (codes.length() > 0) codes.append(',');
                codes.append(option.code);
            }
        }
        return codes.toString();
    }

    /**
     * 如 "已选5所"
     */
    public String getLibraryCount() {
        int count = 0;
        for (List<LibraryOption> list : getLibraryOptions().values()) {
            for (LibraryOption option : list) {
                if (option.isChecked()) count++;
            }
        }
        return "已选" + count + "所";
    }

    private List<String> readList(String key) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void writeList(String key, List<String> list) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, new JSONArray(list).toString());
        editor.apply();
    }
}
