/*
 * Searches places by the keyword typed in et_soso, within the city stored under "city01", and
 * shows the hits through AddressAdapter. onCreate runs the base setup, then builds the views, then
 * starts the first search, so the adapter exists before any result arrives. Each search answers
 * asynchronously in onPoiSearched, which refills the same poiItems list that the adapter holds.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.AddressAdapter;
import com.bravivio.sxdr.storage.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址: a keyword search of the places in the located city (Preference "city01"). A tapped
 * place goes out through AddressAdapter's broadcasts ("setAddress" for AddAddressActivity,
 * "setAddressToChat" for the chat) and closes this screen.
 */
public class AmapActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private EditText et_soso;
    private AddressAdapter addressAdapter;
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned; a
     * new list object would leave the adapter showing stale rows.
     */
    private List<PoiItem> poiItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_amap);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("选择地址");
        et_soso = (EditText) findViewById(R.id.et_soso);
        ListView list_view = (ListView) findViewById(R.id.list_view);
        addressAdapter = new AddressAdapter(this, poiItems);
        list_view.setAdapter(addressAdapter);
    }

    /**
     * The empty keyword lists the city's places.
     */
    @Override
    public void initData() {
        search();
    }

    @Override
    public void initClick() {
        findViewById(R.id.tv_soso).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_soso:
                search();
                break;
        }
    }

    public void search() {
        // The city is read from preferences on every search, so a changed location applies to the
        // next tap without reopening the screen.
        PoiSearch.Query query = new PoiSearch.Query(et_soso.getText().toString(), Preference.getStringPreferences(context, "city01", ""));
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // A failed search also clears the list, so the screen never keeps the previous keyword's
        // places next to a new keyword.
        poiItems.clear();
        // Only a SUCCESS code copies the result's places; any other code leaves the list empty and
        // the adapter shows no rows.
        if (code == PoiSearch.SUCCESS) {
            poiItems.addAll(result.getPois());
        }
        addressAdapter.notifyDataSetChanged();
    }
}
