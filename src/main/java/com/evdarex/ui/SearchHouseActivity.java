/*
 * Lets the user type a search term for houses, shows suggestions fetched in the background and a
 * list of past terms, and opens ConditionActivity with flag "housesearch" and the chosen term.
 * onCreate must run initView before registerListener, because the footer holding tv_del_history is
 * inflated in initView. Each non-blank text change starts a SearchKeyWordsThread. Its reply passes
 * through the shared result field and a message to handleMessage on the UI thread, where
 * parserJson fills wordlist for the suggestion list. History is a comma-joined string in
 * SharedPreferences under "keyword", newest first; the submit paths call setHistoryString before
 * starting the next activity (the suggestion path only for a non-empty name), and onResume reloads
 * the list.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdarex.R;
import com.evdarex.activity.adapter.JSONAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHouseActivity extends BaseActivity implements Handler.Callback
{

    private Button btn_back, btn_clear;
    private TextView tv_search_word, tv_del_history;
    private LinearLayout ll_search_word;
    private EditText et_search;
    private ListView listview, lv_history;
    /**
     * Trimmed text of the last submission from the editor or the suggestion label.
     */
    private String keywords = "";
    private SharedPreferences sp;
    private String history_str = "";
    /**
     * Latest untrimmed editor text. It is written on the UI thread in onTextChanged and read by
     * SearchKeyWordsThread to drop stale replies.
     */
    private String search_keyword;
    private Handler handler;
    /**
     * Suggestions from the last parsed reply; index i is row i of listview. The old array is kept
     * when a reply has a non-zero code or fails to parse.
     */
    private JSONArray wordlist;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initView();
        registerListener();
    }

    private void initView()
    {
        sp = getSharedPreferences(SharedPreferencesInfo.SPNAME, 0);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        et_search = (EditText) findViewById(R.id.et_search);
        ll_search_word = (LinearLayout) findViewById(R.id.ll_search_word);
        tv_search_word = (TextView) findViewById(R.id.tv_search_word);
        listview = (ListView) findViewById(R.id.listview);
        lv_history = (ListView) findViewById(R.id.lv_history);
        // Hidden until the editor holds a non-blank character.
        ll_search_word.setVisibility(View.GONE);
        // Created on the UI thread, so messages sent from SearchKeyWordsThread reach handleMessage
        // on that thread, where views may be changed.
        handler = new Handler(this);
        // The footer row comes after the history rows, so its position equals
        // history_words.length.
        addFooter();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads history on each return to the screen, since a submission from here has just
        // reordered it.
        setHistory();
    }

    private void addFooter()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.search_footer, null);
        tv_del_history = (TextView) view.findViewById(R.id.tv_del_history);
        lv_history.addFooterView(view);
    }

    /**
     * Parsed history entries; index i is row i of lv_history.
     */
    private String[] history_words;

    private void setHistory()
    {
        // With no stored history, the list's adapter and visibility are left as they were. split
        // drops the trailing empty piece, so "b,a," gives ["b", "a"].
        history_str = sp.getString("keyword", "");
        if (!history_str.equals(""))
        {
            history_words = history_str.split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchHouseActivity.this, R.layout.textview2,
                    history_words);
            lv_history.setAdapter(adapter);
            lv_history.setVisibility(View.VISIBLE);
        }
    }

    private void registerListener()
    {
        btn_back.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    finish();
                }
            });

        btn_clear.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    et_search.setText("");
                }
            });
        tv_del_history.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Removing the key empties the stored history. The list is hidden rather than
                    // reloaded, so history_words keeps the old entries.
                    sp.edit().remove("keyword").commit();
                    lv_history.setVisibility(View.GONE);
                }
            });

        et_search.addTextChangedListener(new TextWatcher()
            {

                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (s.toString().trim().length() > 0)
                    {
                        tv_search_word.setText("搜索“" + s + "”");
                        // Kept untrimmed. The thread compares this exact text, so adding a space
                        // still starts a new request.
                        search_keyword = s.toString();
                        ll_search_word.setVisibility(View.VISIBLE);
                        if (!search_keyword.trim().equals(""))
                        {
                            // A new thread starts for every non-blank change; only the reply for
                            // the latest text is shown.
                            SearchKeyWordsThread skwt = new SearchKeyWordsThread();
                            skwt.start();
                        }
                    }
                    else
                    {
                        // Blank or whitespace-only text brings the history back and hides the
                        // suggestion label.
                        setHistory();
                        tv_search_word.setText("");
                        ll_search_word.setVisibility(View.GONE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                public void afterTextChanged(Editable s)
                {}
            });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // event can be null for keyboard actions, hence the null check before reading
                    // the key code.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    {
                        keywords = et_search.getText().toString().trim();
                        // Blank text shows a toast and stays on this screen; the action is still
                        // consumed by returning true.
                        if (keywords.equals(""))
                            Toast.makeText(getApplicationContext(), "关键字不能为空！", Toast.LENGTH_SHORT).show();
                        else
                        {
                            setHistoryString(keywords);
                            Intent intent = new Intent(SearchHouseActivity.this, ConditionActivity.class);
                            intent.putExtra("flag", "housesearch");
                            intent.putExtra("keywords", keywords);
                            startActivity(intent);
                        }
                        return true;
                    }
                    return false;
                }
            });

        tv_search_word.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Trimmed before saving, so leading and trailing spaces never reach the
                    // history or the intent.
                    keywords = et_search.getText().toString().trim();
                    setHistoryString(keywords);
                    Intent intent = new Intent(SearchHouseActivity.this, ConditionActivity.class);
                    intent.putExtra("flag", "housesearch");
                    intent.putExtra("keywords", keywords);
                    startActivity(intent);
                }
            });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position indexes the array last shown by handleMessage. A missing
                    // property_name gives an empty term, which skips the history but still opens
                    // ConditionActivity with empty keywords.
                    if (wordlist != null && !wordlist.equals(""))
                    {
                        Object object = wordlist.optJSONObject(position).opt("property_name");
                        String keywords = object == null ? "" : object.toString();
                        if (!keywords.equals(""))
                            setHistoryString(keywords);
                        Intent intent = new Intent(SearchHouseActivity.this, ConditionActivity.class);
                        intent.putExtra("flag", "housesearch");
                        intent.putExtra("keywords", keywords);
                        startActivity(intent);
                    }
                }
            });

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                {
                    // Indexes the array from the last setHistory() run. The footer is not in that
                    // array: a tap on it outside tv_del_history does nothing.
                    if (position >= history_words.length)
                        return;
                    // Moves the tapped term to the front of the stored history. history_words is
                    // not rebuilt until the next setHistory, which onResume runs on return.
                    setHistoryString(history_words[position]);
                    Intent intent = new Intent(SearchHouseActivity.this, ConditionActivity.class);
                    intent.putExtra("flag", "housesearch");
                    intent.putExtra("keywords", history_words[position]);
                    startActivity(intent);
                }
            });
    }

    /**
     * Puts the term at the front of the history. A term that is already stored has its "term,"
     * entry removed first. Example: saving "b" over "a,b," gives "b,a,".
     */
    private void setHistoryString(String str)
    {
        String save_str;
        if (!UIData.hasAddWord(str, sp))
            save_str = str + "," + sp.getString("keyword", "");
        else
            save_str = str + "," + ("," + sp.getString("keyword", "")).replace("," + str + ",", ",").substring(1);
        // commit writes before returning, so the next read of "keyword" sees the new order.
        sp.edit().putString("keyword", save_str).commit();
    }

    /**
     * Last accepted reply text, written by SearchKeyWordsThread and read by handleMessage.
     */
    private String result = "";

    private class SearchKeyWordsThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            // Captures the text this request is for. After the blocking call it is compared with
            // the current search_keyword; a reply for text that has since changed is discarded
            // without touching result.
            String words = search_keyword;
            String reply = HttpGetJson.getinstance().getSearchKeywordsListString(words);
            if (!words.equals(search_keyword))
                return;
            result = reply;
            Message msg = new Message();
            msg.what = 0;
            // what 0 is the only case handleMessage acts on.
            handler.sendMessage(msg);
        }
    }

    private void parserJson()
    {
        try
        {
            // Expects code 0 and a data field whose content is itself a JSON object holding
            // word_list.
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0)
            {
                String data = jsonObject.getString("data");
                JSONObject jobj = new JSONObject(data);
                // optJSONArray gives null when word_list is missing or not an array, and
                // handleMessage then hides the suggestions.
                wordlist = jobj.optJSONArray("word_list");
            }
        }
        catch (JSONException e)
        {
            // On a parse failure, wordlist keeps its earlier value.
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0:
            // An empty or null reply leaves the suggestion list unchanged.
            if (result != null && !result.equals(""))
            {
                parserJson();
                if (wordlist != null && !wordlist.equals(""))
                {
                    // Binds property_name and house_num of each element to the two text views of a
                    // row.
                    JSONAdapter adapter = new JSONAdapter(this, wordlist, R.layout.search_word_item, new String[] {
                            "property_name", "house_num" }, new int[] { R.id.tv_name, R.id.tv_num });
                    listview.setAdapter(adapter);
                    listview.setVisibility(View.VISIBLE);
                }
                else
                    listview.setVisibility(View.GONE);
            }
            break;
        }
        // Returning true marks the message as handled.
        return true;
    }
}
