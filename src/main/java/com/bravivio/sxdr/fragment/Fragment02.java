/*
 * Loads product categories from the server and shows them in a vertical RecyclerView. Once the
 * host activity exists, it looks up its views, attaches the adapter to a shared list and starts
 * the request. On success it splits the categories by typeTop "0" and "1" into at most two groups,
 * each wrapped in a Fragment02Info, and refreshes the adapter. Tapping the search area only sends
 * a "showSoso" broadcast for another component to handle.
 */
package com.bravivio.sxdr.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.Fragment02Adapter;
import com.bravivio.sxdr.entity.Fragment02Info;
import com.bravivio.sxdr.entity.TypeInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类型fragment
 */
public class Fragment02 extends Fragment implements View.OnClickListener {

    /**
     * The same list object is handed to the adapter and is only cleared and refilled in place,
     * never reassigned.
     */
    private List<Fragment02Info> fragment02InfoList = new ArrayList<Fragment02Info>();
    private Fragment02Adapter fragment02Adapter;
    private RecyclerView recycler_view;
    private View view02;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment02, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity rather than this fragment's own view, so they
        // must already be in the activity's layout when this runs.
        view02 = getActivity().findViewById(R.id.view02);
        // view02 is visible only on Lollipop (API 21) and newer, and hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view02.setVisibility(View.VISIBLE);
        } else {
            view02.setVisibility(View.GONE);
        }

        recycler_view = (RecyclerView) getActivity().findViewById(R.id.recycler_view_02);
        fragment02Adapter = new Fragment02Adapter(getActivity(),
                fragment02InfoList);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(fragment02Adapter);
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        }));

        getActivity().findViewById(R.id.rl_soso_02).setOnClickListener(this);

        // Called last so the adapter is attached before any response reaches notifyDataSetChanged.
        request();
    }


    /**
     * 按 typeTop 将分类分为 "0" 和 "1" 两组
     */
    public void request() {
        // The parameter map stays empty, so the request carries no parameters.
        Map<String, Object> map = new HashMap<String, Object>();
        ServerRequest.requestHttp(getActivity(),
                ServerUrl.showProductTypes, map, "",
                new ServerResultListener() {

                    @Override
                    public void onSuccess(String data, String msg) {
                        List<TypeInfo> type01 = new ArrayList<TypeInfo>();
                        List<TypeInfo> type02 = new ArrayList<TypeInfo>();
                        List<TypeInfo> typeInfos = JSON.parseArray(data,
                                TypeInfo.class);

                        // Clearing happens only on success; after a failure the previously shown
                        // groups remain.
                        fragment02InfoList.clear();
                        if (typeInfos != null && typeInfos.size() > 0) {
                            for (int i = 0; i < typeInfos.size(); i++) {
                                // Example: typeTop values "0", "1", "1", "2" give one item in
                                // type01 and two in type02, and the "2" item is dropped; a null
                                // typeTop is also dropped because the literal is on the left of
                                // equals.
                                if ("0".equals(typeInfos.get(i).getTypeTop()))
                                    type01.add(typeInfos.get(i));
                                else if ("1".equals(typeInfos.get(i).getTypeTop()))
                                    type02.add(typeInfos.get(i));
                            }
                        }
                        // Only non-empty groups are added, so the list ends up with 0, 1 or 2
                        // entries. Group "0" always comes first; if only "1" items exist, that
                        // group sits at index 0.
                        if (type01 != null && type01.size() > 0) {
                            Fragment02Info fragment02Info = new Fragment02Info();
                            fragment02Info.setTypeInfoList(type01);
                            fragment02InfoList.add(fragment02Info);
                        }

                        if (type02 != null && type02.size() > 0) {
                            Fragment02Info fragment02Info = new Fragment02Info();
                            fragment02Info.setTypeInfoList(type02);
                            fragment02InfoList.add(fragment02Info);
                        }
                        fragment02Adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errStr) {
                        // Shows the server's error text with an error icon and leaves the list
                        // untouched.
                        Toasts.showTips(getActivity(), R.mipmap.img_error, errStr);
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_soso_02:
                // Only broadcasts the "showSoso" action; the receiver that opens search is
                // elsewhere.
                getActivity().sendBroadcast(new Intent("showSoso"));
                break;
            default:
                break;
        }
    }

}
