/*
 * Lists the supported cities and returns the one picked. onCreate sets up an empty list and posts
 * the city-list request. Its callback fills mCities and the adapter side by side, so a row's
 * position indexes the same city in both. A tap stores the city's code and name, then sets the
 * result and finishes.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出支持的城市，选中后保存为当前城市，并以 RESULT_OK 返回它（extra "entity"）。
 */
public class CityChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept in step with mAdapter's rows: onItemClick reads a city by the tapped position, so
     * entries must be added to both lists in the same order.
     */
    private final List<SupportCity.ListEntity> mCities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_city_choose_title);
        setSupportActionBar(toolbar);
        ListView listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        loadCities();
    }

    private void loadCities() {
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_SUPPORT_CITIES_LIST(), null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Code 1 is the only reply treated as success; any other code toasts the reply's
                // desc, or the friendly error text when desc is empty.
                if (result.getCode() == 1) {
                    // The "results" field is decoded as a SupportCityList; a null decode or a null
                    // list adds nothing and shows no toast, so the list stays empty.
                    SupportCityList cityList = JsonUtil.decode(result.getResult().optString("results"), SupportCityList.class);
                    if (cityList != null && cityList.getList() != null) {
                        for (SupportCity.ListEntity entity : cityList.getList()) {
                            mCities.add(entity);
                            mAdapter.add(entity.getCcityname());
                        }
                    }
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SupportCity.ListEntity entity = mCities.get(position);
        // 先保存城市，首页的城市监听者从存储中读取它
        Utility.setSpData(this, Utility.PARAMS_USER_CITYCODE, entity.getCcitycode());
        Utility.setSpData(this, Utility.PARAMS_USER_CITY, entity.getCcityname());
        // The caller gets the whole entity under "entity"; RESULT_OK is set only here, so backing
        // out leaves the default canceled result.
        setResult(RESULT_OK, new Intent().putExtra("entity", entity));
        finish();
    }
}
