/*
 * Base screen for picking a category from the three-level tree in the cached "Categories" master
 * array, shown as three lists inside a view flipper. onCreate sets the subclass layout, binds the
 * lists, makes this activity their click listener and fills the top list. Tapping a row with a
 * "child" array fills the next list and flips forward; tapping a row without one passes it to the
 * subclass through onCategoryChosen. level tracks the visible list, and Back or home steps it
 * down, finishing below the first level.
 */
package com.rensafen.mercari.category;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.ui.CustomeViewFlipper;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/** カテゴリー選択画面の基底クラス */
abstract class CategorySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /** 出品のカテゴリ選択画面のページャー */
    protected CustomeViewFlipper flipper;
    /** 大カテゴリーのリスト */
    protected ListView mainList;
    /** 中カテゴリーのリスト */
    protected ListView subList;
    /** 小カテゴリのリスト */
    protected ListView subSubList;

    /** 選択されたカテゴリの名前 */
    protected String categoryName;
    /** 選択されたカテゴリのID */
    protected int categoryId;

    /** 小カテゴリを選択する際に使う */
    protected String rootCategoryName;
    /** 中カテゴリを選択する際に使う */
    protected String parentCategoryName;

    /** ユーザが現在どの階層を選択しているか */
    protected int level = 1;

    /**
     * setContentLayout has to run before bindViews, because the lists are looked up in the layout
     * the subclass sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();

        bindViews();
        registerItemClickListeners();

        final JSONArray categories = MasterCache.getMasterArray("Categories");
        mainList.setAdapter(createCategoryAdapter(toJsonObjectList(categories)));
    }

    /**
     * Copies the parsed objects into a new ArrayList so that subclasses can insert rows, as the
     * search screen does with its all row.
     */
    protected List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
        List<JSONObject> objectList = new ArrayList<>();
        objectList.addAll(JsonUtils.toJsonObjectList(jsonArray));
        return objectList;
    }

    /** サブクラスごとにレイアウトを設定 */
    abstract void setContentLayout();

    protected void bindViews() {
        flipper = (CustomeViewFlipper) findViewById(R.id.flipper);
        mainList = (ListView) findViewById(R.id.main_list);
        subList = (ListView) findViewById(R.id.sub_list);
        subSubList = (ListView) findViewById(R.id.sub_sub_list);
    }

    /** カテゴリのリストごとにクリックリスナーを登録 */
    private void registerItemClickListeners() {
        mainList.setOnItemClickListener(this);

        subList.setOnItemClickListener(this);

        subSubList.setOnItemClickListener(this);
    }

    /** カテゴリのリスト(大・中・小)を表示するためのアダプターを作成 */
    protected BaseAdapter createCategoryAdapter(final List<JSONObject> objectList) {
        // Resource id 0 is passed because getView inflates the row layout itself and reuses
        // convertView when one is given.
        return new ArrayAdapter<JSONObject>(this, 0, objectList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.exhibit_category_item_row, null);
                }

                final JSONObject item = getItem(position);
                if (item != null) {
                    final String name = item.optString("name");
                    ((TextView) convertView.findViewById(R.id.item_text)).setText(name);
                }
                // The row's JSON object is stored as the view tag. onItemClick reads it back from
                // the tag rather than by position, so a view with no tag, such as a guide footer,
                // is ignored.
                convertView.setTag(item);

                return convertView;
            }
        };
    }

    /** カテゴリの選択中に使う */
    protected void onLevelIncreasing() {
        // for sub class
    }

    /** カテゴリーの選択が終わった時に呼び出す */
    abstract void onCategoryChosen(String categoryName, JSONObject clickedObject);

    /**
     * Level 1 is the top list, so stepping below it closes the screen. Otherwise the flipper goes
     * back one page and subclasses are told through onLevelDecreased.
     */
    private void goBackOneLevel() {
        level--;
        if (level < 1) {
            finish();
        } else {
            flipper.showPrevious();
            onLevelDecreased();
        }
    }

    protected void onLevelDecreased() {
        // for sub class
    }

    /**
     * Back is routed to goBackOneLevel, and false is returned for every key code, Back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOneLevel();
        }
        return false;
    }

    @Override
    protected void onHomeSelected() {
        goBackOneLevel();
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if(id == R.id.ban_guide_tv) {
            gotoGuide(GuideConstants.BAN_GUIDE);
        } else if(id == R.id.fake_brand_guide_tv) {
            gotoGuide(GuideConstants.FAKE_BRAND_GUIDE);
        } else if(id == R.id.rules_and_manners_guide_tv) {
            gotoGuide(GuideConstants.RULES_AND_MANNERS_GUIDE);
        }
    }

    /**
     * level is raised before the leaf check, so onCategoryChosen and getCategoryName run with the
     * number of the list that would come next. For a row with children, level 2 means the tap came
     * from the top list and fills the middle list. Level 3 means it came from the middle list and
     * fills the bottom list. For example, tapping a top row with children sets level to 2, keeps
     * its name and id, saves the name as rootCategoryName and flips to the middle list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final JSONObject jsonObject = (JSONObject) view.getTag();
        if (jsonObject == null) {
            return;
        }

        onLevelIncreasing();

        level++;
        if (!jsonObject.has("child")) {
            onCategoryChosen(getCategoryName(jsonObject), jsonObject);
            return;
        }

        final JSONArray children = jsonObject.optJSONArray("child");
        switch (level) {
            case 2:
                categoryName = jsonObject.optString("name");
                categoryId = jsonObject.optInt("id");
                rootCategoryName = categoryName;

                subList.setAdapter(createCategoryAdapter(toJsonObjectList(children)));
                break;
            case 3:
                categoryName = jsonObject.optString("name");
                categoryId = jsonObject.optInt("id");
                parentCategoryName = categoryName;

                subSubList.setAdapter(createCategoryAdapter(toJsonObjectList(children)));
                break;
        }

        flipper.showNext();
    }

    /** カテゴリ名の取り出しに使う */
    protected String getCategoryName(JSONObject jsonObject) {
        return jsonObject.optString("name");
    }
}
