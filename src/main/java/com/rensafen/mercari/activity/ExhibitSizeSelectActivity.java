/*
 * Lets the user pick an item size. Outside search it shows one flat list of the sizes in the size
 * group the caller passes in. In search mode it shows two levels: size groups on the main list,
 * then that group's sizes on the sub list, switched by the view flipper. depth tracks which level
 * is showing, and it also picks the row layout and decides whether an 'all' row goes first. Clicks
 * read each row's JSON from the view tag that the adapter sets. The chosen id and name go back to
 * the caller as select_id and select_name with RESULT_OK, and back or home steps up a level before
 * closing.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.CustomeViewFlipper;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * 出品画面 > サイズ選択画面
 */
public class ExhibitSizeSelectActivity extends ExhibitSubScreenActivity {

    /**
     * Read from the for_search extra; when true the screen has two levels and adds an 'all' row at
     * the top level.
     */
    private boolean forSearch;

    private CustomeViewFlipper flipper;
    private ListView mainList;
    private ListView subList;

    /**
     * Name and id of the size group picked on the main list in search mode. The name replaces an
     * 'all' pick on the sub list, and the id feeds createOverallItem. selectedId starts at 0, so
     * the 'all' row built in onCreate carries id 0.
     */
    private String selectedName;
    private int selectedId;
    /**
     * 1 while the main list shows and 2 after a group is opened in search mode; goBack closes the
     * screen once it drops below 1.
     */
    private int depth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_select);

        forSearch = getIntent().getBooleanExtra("for_search", false);

        depth = 1;

        findViews();
        setListeners();

        // 検索時はサイズグループを表示
        if (forSearch){

            // With depth 1 and forSearch set, buildItemList puts the 'all' row ahead of every size
            // group.
            mainList.setAdapter(createAdapter(buildItemList(getItemSizeGroups())));

        } else {
            String sizeNum = "";
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // size_num is the id of the size group whose sizes are listed; in this mode the
                // screen has only one level.
                sizeNum = bundle.getString("size_num");
                // サイズ番号が渡されていたら
                if (!Strings.isBlank(sizeNum)) {
                        mainList.setAdapter(createAdapter(buildItemList(getItemSizes(sizeNum))));
                }
            }
            // サイズ番号が渡されなかった場合
            if (Strings.isBlank(sizeNum)) {
                // Without a group id there is nothing to list, so the screen closes with no result
                // set.
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            // The info item opens the size guide; the super call still runs for every item.
            gotoGuide(GuideConstants.SIZE_GUIDE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 部品の初期化
     */
    private void findViews(){
        flipper = (CustomeViewFlipper) findViewById(R.id.flipper);
        mainList = (ListView) findViewById(R.id.main_list);
        subList = (ListView) findViewById(R.id.sub_list);
    }

    /**
     * 指定したMasterのサイズ配列から、リストに表示するための要素を生成。
     */
    private List<JSONObject> buildItemList(JSONArray sizes) {
        List<JSONObject> items = new ArrayList<>();

        // 検索時は最上位の階層に「全て」を表示
        if (forSearch && depth <= 1) {
            // The main-list click raises depth before it builds the sub list, so the sub list
            // never gets this extra row.
            items.add(createOverallItem());
        }
        items.addAll(JsonUtils.toJsonObjectList(sizes));
        return items;
    }

    /**
     * 商品サイズグループ一覧を返す。
     * @return JSONArray形式
     */
    private JSONArray getItemSizeGroups() {
        return MasterCache.getMasterArray("ItemSizeGroups");
    }

    /**
     * 指定した商品サイズグループに属する商品サイズの一覧を返す。
     * @param groupId 商品サイズグループID
     * @return JSONArray形式
     */
    private JSONArray getItemSizes(String groupId) {
        // Sizes sit in one master object keyed by group id, so the id is looked up as a string
        // key.
        return MasterCache.getMasterObject("ItemSizes").optJSONArray(groupId);
    }

    private boolean isOverallName(String name) {
        return SearchKeys.OVERALL_NAME.equals(name);
    }

    /**
     * リストの項目にListenerを追加
     */
    private void setListeners() {
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the row's JSON, set by the adapter in getView; a click on a row
                // without one is ignored.
                final JSONObject item = (JSONObject) view.getTag();
                if (item != null) {
                    Integer selectedId = item.optInt("id");
                    String selectedName = item.optString("name");
                    // A group opens its sizes on the sub list. The 'all' row, and every row
                    // outside search mode, returns a result at once.
                    if (forSearch && !isOverallName(selectedName)) {
                        ExhibitSizeSelectActivity.this.selectedName = selectedName;
                        ExhibitSizeSelectActivity.this.selectedId = selectedId;

                        // depth becomes 2 before buildItemList runs and before any sub-list row is
                        // inflated, so the sub list gets no added 'all' row and uses the plain
                        // item row layout.
                        depth += 1;
                        subList.setAdapter(createAdapter(buildItemList(getItemSizes(String.valueOf(selectedId)))));

                        flipper.showNext();
                    } else {
                        // Picking the 'all' row on the main list returns its name with id 0, the
                        // selectedId it was built with.
                        Intent intent = new Intent();
                        intent.putExtra("select_id", selectedId);
                        intent.putExtra("select_name", selectedName);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = (JSONObject) view.getTag();
                if(item != null) {
                    Intent intent = new Intent();

                    Integer selectedId = item.optInt("id");
                    String selectedName = item.optString("name");

                    // An 'all' entry among the sizes is reported under the group's name, while its
                    // id stays the entry's own.
                    selectedName = buildSelectedName(selectedName);

                    intent.putExtra("select_id", selectedId);
                    intent.putExtra("select_name", selectedName);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 「全て」が選択された場合は前の階層で選択された名前を返す。
     * それ以外はそのまま返す。
     * @param selectedName 選択された名前
     * @return 表示名
     */
    private String buildSelectedName(String selectedName) {
        // Compares with the localized custom_all string, not SearchKeys.OVERALL_NAME, so it
        // matches 'all' entries that come from the size data rather than the row added by
        // createOverallItem.
        return getString(R.string.custom_all).equals(selectedName) ? this.selectedName : selectedName;
    }

    /**
     * 「全て」の項目のJSONObjectを生成。
     */
    private JSONObject createOverallItem() {
        JSONObject item = new JSONObject();
        JsonUtils.putOpt(item, "name", SearchKeys.OVERALL_NAME);
        JsonUtils.putOpt(item, "id", Integer.valueOf(selectedId));  // 選択した親のid
        return item;
    }

    /**
     * 一覧を表示させるためのAdapterを生成して返す。
     * @param items 表示する項目
     * @return 一覧のAdapter
     */
    private BaseAdapter createAdapter(final List<JSONObject> items) {
        // The layout resource is 0 because getView inflates every row itself.
        return new ArrayAdapter<JSONObject>(this, 0, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // The layout follows depth at inflation time. Rows inflated while the top
                    // search level shows get the category row, and all others get the plain row.
                    int row;
                    // 現在の階層が第一階層であり、かつ、検索しているとき
                    if (depth == 1 && forSearch) {
                        row = R.layout.exhibit_category_item_row;
                    }
                    else{
                        row = R.layout.exhibit_item_row;
                    }

                    convertView = View.inflate(getContext(), row, null);
                    TextView inflatedText = (TextView) convertView.findViewById(R.id.item_text);
                    // The row's original compound drawables are kept in the TextView's tag. A
                    // recycled row that showed 'all' had its drawables cleared, and this lets it
                    // get them back when it is reused for a normal item.
                    inflatedText.setTag(inflatedText.getCompoundDrawables());
                }
                final JSONObject item = getItem(position);
                if (item != null) {
                    String name = item.optString("name");
                    TextView textView = (TextView) convertView.findViewById(R.id.item_text);

                    if (SearchKeys.OVERALL_NAME.equals(name)) {  // 「全て」の項目は方向キーを表示させない
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else if (textView.getTag() instanceof Drawable[]) {
                        Drawable[] drawables = (Drawable[]) textView.getTag();
                        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                    }

                    textView.setText(name);
                    // The row view carries its JSON for the click listeners, apart from the
                    // TextView's drawable tag.
                    convertView.setTag(item);
                }
                return convertView;
            }
        };
    }

    /**
     * 一つ前の階層へ移動する。
     * depthが0になった場合は終了する。
     */
    private void goBack() {
        // From 2 this returns to the main list. From 1, the only value outside search mode, it
        // closes the screen.
        depth--;
        if (depth < 1) {
            finish();
        }
        else {
            flipper.showPrevious();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first and the level change follows; false is returned for every key.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 戻るボタンを押した場合
            goBack();
        }
        return false;
    }

    @Override
    protected void onHomeSelected() {
        // The home button steps back one level, just like the back key.
        goBack();
    }
}
