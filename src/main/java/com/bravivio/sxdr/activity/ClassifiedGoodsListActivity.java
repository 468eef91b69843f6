/*
 * Shows the products of one parent category, with sort tabs, a keyword search box, a sub-category
 * panel opened by broadcast, a list/grid switch and a cart badge. onCreate reads parentId and
 * typeName, builds the views, registers the receiver and calls getGoodType, whose success fills
 * typeInfoList and starts a refresh. Each refresh goes through the delegate callback to requestRef
 * (page 1); scrolling to the end goes to requestLoad (next page). Tabs, search and category choice
 * only write the shared fields sort, searchKey and allTypeId and then call beginRefreshing, so
 * every request reads the latest values.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.util.BadgeUtils;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.ClassifiedGoodsListAdapter;
import com.bravivio.sxdr.adapter.ClassifiedGoodsListHeadViewAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.TabEntity;
import com.bravivio.sxdr.entity.TypeInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Being the refresh delegate routes both pull-to-refresh and load-more through this class, so
 * every beginRefreshing call in this class ends in requestRef.
 */
public class ClassifiedGoodsListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView recycler_view_good_type;
    private RecyclerView good_rec;
    private LinearLayout ll_PopupWindow_main;
    private LinearLayout ll_zhezhaoceng;
    Animation animationIn;
    Animation animationOut;
    private ImageView iv_soft;
    private TextView tv_typename;
    /**
     * Parent category id from the intent: sent to the type request, copied into allTypeId, and
     * used as the typeId of the synthetic first category entry.
     */
    private String parentId;
    /**
     * Category id sent as typeId on every product request; it starts equal to parentId and is
     * replaced only by the ChangeTypeInfo broadcast.
     */
    private String allTypeId;
    private String typeName;
    private EditText et_soso;
    /**
     * Raw JSON of the sub-category list, set only when getGoodType returns a non-empty list; it is
     * attached to the header entry of each refresh and stays null otherwise.
     */
    private String typeJson;
    private LinearLayout ll_top;
    BGARefreshLayout mRefreshLayout;

    /**
     * Tab i pairs with mIconSelectIds[i] and mIconUnselectIds[i], so the three arrays must keep
     * the same length (four) or the loop in initView goes out of bounds.
     */
    private final String[] mTitles = {
            "综合", "销量", "价格", "评论"
    };
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int[] mIconUnselectIds = {
            R.mipmap.tab_contact_unselect, R.mipmap.tab_more_unselect,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_contact_select, R.mipmap.tab_more_select,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    LinearLayoutManager layoutManager;
    List<String> list = new ArrayList<>();
    /**
     * True while good_rec uses a LinearLayoutManager; ll_layout clicks flip it.
     */
    private boolean isLine = true;
    private LinearLayout ll_layout;
    private ImageView ivQieHuan;
    /**
     * Position of the chosen category in typeInfoList, handed to every adapter created by the
     * list/grid switch.
     */
    int index = 0;
    private LinearLayout ll_go_cart;
    private LinearLayout ll_back;
    private View cart_num;
    /**
     * Null until the user searches, empty after the box is cleared; either way it is put in the
     * request map as is.
     */
    private String searchKey;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_classified_goods_list);
        // Without extras, parentId, typeName and allTypeId stay null and are still used by the
        // views and requests below.
        if (getIntent().getExtras() != null) {
            parentId = getIntent().getExtras().getString("parentId");
            typeName = getIntent().getExtras().getString("typeName");
            allTypeId = parentId;
        }
        // initView must run before the receiver and getGoodType, because both callbacks touch
        // views and adapters that only exist after it.
        initView();
        initData();
        initClick();
        registerBoradcastReceiver();
        getGoodType();
    }

    /**
     * 动态注册广播
     */
    public void registerBoradcastReceiver() {
        // These action strings must match what the senders use; onReceive compares them exactly.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ShowGoodType");
        myIntentFilter.addAction("ChangeTypeInfo");
        myIntentFilter.addAction("changeCartNum");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerBoradcastReceiver in onCreate, so the receiver
        // lives exactly as long as the activity.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        iv_soft = (ImageView) findViewById(R.id.iv_soft);
        ivQieHuan = (ImageView) findViewById(R.id.ivQieHuan);
        cart_num = findViewById(R.id.cart_num);
        ll_go_cart = (LinearLayout) findViewById(R.id.ll_go_cart);
        et_soso = (EditText) findViewById(R.id.et_soso);
        tv_typename = (TextView) findViewById(R.id.tv_typename);
        tv_typename.setText(typeName + "");
        ll_zhezhaoceng = (LinearLayout) findViewById(R.id.ll_zhezhaoceng);
        recycler_view_good_type = (RecyclerView) findViewById(R.id.recycler_view_good_type);
        ll_PopupWindow_main = (LinearLayout) findViewById(R.id.ll_PopupWindow_main);
        animationIn = AnimationUtils.loadAnimation(context, R.anim.anim_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.anim_out);

        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout_01);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        findViewById(R.id.ll_back).setOnClickListener(this);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        good_rec = (RecyclerView) findViewById(R.id.good_rec);

        // Builds the four tabs from the parallel title and icon arrays.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl_4);
        tabLayout.setTabData(mTabEntities);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tabs map to sort codes: 0→"0", 1→"1", 3→"2", and 2 uses priceSort. Example: the
                // first tap on the price tab turns priceSort from "-1" into "3" and sends sort
                // "3"; later selections of that tab reuse the last direction.
                if (position == 0) {
                    sort = "0";
                } else if (position == 1) {
                    sort = "1";
                } else if (position == 2) {
                    if ("-1".equals(priceSort)) {
                        priceSort = "3";
                    }
                    sort = priceSort;
                } else if (position == 3) {
                    sort = "2";
                }
                // Reloads page 1 through the delegate, so the list always restarts with the new
                // sort.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onTabReselect(int position) {
                // Tapping the already selected price tab flips priceSort between "3" and "4" and
                // swaps the arrow image. Since onTabSelect ran first, priceSort is no longer "-1"
                // here.
                if (position == 2) {
                    if ("3".equals(priceSort)) {
                        priceSort = "4";
                        iv_soft.setImageResource(R.mipmap.img_jintou_bottom);
                    } else if ("4".equals(priceSort)) {
                        priceSort = "3";
                        iv_soft.setImageResource(R.mipmap.img_jintou_top);
                    }
                    sort = priceSort;
                    mRefreshLayout.beginRefreshing();
                }
            }
        });

        //初始化商品列表适配器
        good_rec = (RecyclerView) findViewById(R.id.good_rec);
        // The adapter gets productInfoList itself and is notified after the requests change that
        // list in place.
        classifiedGoodsListAdapter = new ClassifiedGoodsListAdapter(context, productInfoList, parentId);
        layoutManager = new LinearLayoutManager(context);
        good_rec.setLayoutManager(layoutManager);
        good_rec.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
        good_rec.setAdapter(classifiedGoodsListAdapter);
        good_rec.setItemViewCacheSize(50);
        //商品分类右侧popWindow适配器
        classifiedGoodsListHeadViewAdapter = new ClassifiedGoodsListHeadViewAdapter(context, typeInfoList);
        // The category panel shows typeInfoList in four vertical columns.
        recycler_view_good_type.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recycler_view_good_type.setAdapter(classifiedGoodsListHeadViewAdapter);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_PopupWindow_main.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //监听键盘回车搜索
        et_soso.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                L.d("NIU", keyCode + "");
                // 监听回车事件: Enter arrives as key-down and key-up; the search runs on the key-down
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    L.d("NIU", keyCode + "");
                    // 隐藏键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String inputWords = et_soso.getText().toString();
                    // Empty input only shows a tip; searchKey keeps its old value and no reload
                    // starts.
                    if (StringUtils.isEmpty(inputWords)) {
                        Toasts.showTips(context, R.mipmap.img_error, "请输入您要搜索的关键字");
                        return false;
                    }
                    // The keyword is stored, not sent directly; requestRef picks it up when the
                    // refresh callback fires.
                    searchKey = inputWords;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });
        et_soso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whenever the box becomes empty (for example after deleting the last character),
                // the search is dropped and the unfiltered list reloads.
                if (StringUtils.isEmpty(et_soso.getText().toString())) {
                    searchKey = "";
                    mRefreshLayout.beginRefreshing();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        // ll_back already got its listener in initView; these are the other clickable views
        // handled in onClick.
        ll_layout.setOnClickListener(this);
        ll_zhezhaoceng.setOnClickListener(this);
        ll_go_cart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_zhezhaoceng:
                ll_zhezhaoceng.setVisibility(View.GONE);
                // The overlay hides at once. The panel hides only when animationOut ends (see its
                // listener), so it stays visible while sliding out.
                ll_PopupWindow_main.startAnimation(animationOut);
                break;
            case R.id.ll_layout:
                //列表和宫格切换
                if (isLine) {
                    // Two columns, but position 0 spans both so the header entry at
                    // productInfoList index 0 stays full width; positions 1 and 2 then share the
                    // first row.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == 0 ? 2 : 1;

                        }
                    });
                    good_rec.setLayoutManager(gridLayoutManager);
                    // A new adapter over the same list is created so that setIsLine takes effect.
                    // The loaded products and the chosen category are kept across the switch.
                    classifiedGoodsListAdapter = new ClassifiedGoodsListAdapter(context, productInfoList, parentId);
                    classifiedGoodsListAdapter.setIndex(index);
                    classifiedGoodsListAdapter.setIsLine(false);
                    good_rec.setAdapter(classifiedGoodsListAdapter);
                    ivQieHuan.setImageResource(R.mipmap.img_type_grid);
                    isLine = false;
                } else {
                    // Back to the single-column list; a new adapter is built the same way so
                    // setIsLine(true) applies.
                    isLine = true;
                    good_rec.setLayoutManager(new LinearLayoutManager(context));
                    classifiedGoodsListAdapter = new ClassifiedGoodsListAdapter(context, productInfoList, parentId);
                    classifiedGoodsListAdapter.setIndex(index);
                    classifiedGoodsListAdapter.setIsLine(true);
                    good_rec.setAdapter(classifiedGoodsListAdapter);
                    ivQieHuan.setImageResource(R.mipmap.img_type_list);
                }
                break;
            case R.id.ll_go_cart:
                // The badge is refreshed again in onResume when the user comes back from
                // ShopCartActivity.
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
        }
    }

    //商品分类列表适配器
    private ClassifiedGoodsListAdapter classifiedGoodsListAdapter;
    //分类弹出PopWindow适配器
    ClassifiedGoodsListHeadViewAdapter classifiedGoodsListHeadViewAdapter;
    //设置广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action
            String action = intent.getAction();
            // ShowGoodType opens the panel: it makes the panel visible before animationIn starts,
            // then shows ll_zhezhaoceng so a tap on it can close the panel.
            if (action.equals("ShowGoodType")) {
                //弹窗父布局控件显示
                ll_PopupWindow_main.setVisibility(View.VISIBLE);
                //修改父布局控件的动画
                ll_PopupWindow_main.startAnimation(animationIn);
                ll_zhezhaoceng.setVisibility(View.VISIBLE);           //遮罩层
            } else if (action.equals("ChangeTypeInfo")) {
                // ChangeTypeInfo needs extras typeId, index and typeName; index must be a valid
                // position in typeInfoList, otherwise get(index) below throws.
                allTypeId = intent.getExtras().getString("typeId");
                index = intent.getExtras().getInt("index");
                String typeName = intent.getExtras().getString("typeName");
                //刷新数据
                mRefreshLayout.beginRefreshing();
                classifiedGoodsListAdapter.setIndex(index);
                // Clearing every flag first keeps exactly one category checked in the panel.
                for (int i = 0; i < typeInfoList.size(); i++) {
                    typeInfoList.get(i).setCheck(false);
                }
                typeInfoList.get(index).setCheck(true);
                classifiedGoodsListHeadViewAdapter.notifyDataSetChanged();
                // The close animation runs only if the panel was open, so a category change from
                // elsewhere does not animate a hidden panel.
                if (ll_zhezhaoceng.isShown()) {
                    ll_zhezhaoceng.setVisibility(View.GONE);
                    ll_PopupWindow_main.startAnimation(animationOut);
                }
                // The local typeName shadows the field, so tv_typename keeps the parent name while
                // the search hint shows the chosen category.
                et_soso.setHint(typeName + "");

            } else if (action.equals("changeCartNum")) {//修改购物车数量
                // getCountCar must hold a whole number; Integer.parseInt throws
                // NumberFormatException on null or non-numeric text.
                String cartNum = AppContext.getInstance().getUserInfo().getCountCar();
                BadgeUtils.setViewBadgeReception(context, cart_num, Integer.parseInt(cartNum), 20);
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.button_shake);
                shake.reset();
                // setFillAfter keeps the shake's last frame applied after it ends.
                shake.setFillAfter(true);
                ll_go_cart.startAnimation(shake);
            }
        }
    };
    /**
     * After getGoodType succeeds, index 0 is always the synthetic entry whose typeId is parentId,
     * followed by the server categories.
     */
    List<TypeInfo> typeInfoList = new ArrayList<>();

    /**
     * After a refresh, index 0 is always a header ProductInfo carrying typeJson, followed by the
     * products.
     */
    List<ProductInfo> productInfoList = new ArrayList<>();
    /**
     * Matches tab 0, which CommonTabLayout shows selected at start.
     */
    private String sort = "0";//综合排序
    private String priceSort = "-1";//价格排序方向：3 或 4，-1 表示尚未选择

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        requestRef();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        //每页返回10条记录 小于10的时候不进行分页查询
        if (productInfoList != null && productInfoList.size() >= 10) {
            requestLoad();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取商品分类
     */
    public void getGoodType() {
        // Only parentId is sent, so the panel always lists the children of the parent category,
        // whatever allTypeId currently is.
        Map<String, Object> map = new HashMap<>();
        map.put("parentId", parentId);
        ServerRequest.requestHttp(context, ServerUrl.showProductType, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                // 获取类型数据
                List<TypeInfo> typeInfos = JSON.parseArray(result, TypeInfo.class);
                // The list is cleared before rebuilding, so repeated calls never duplicate
                // entries.
                typeInfoList.clear();
                // 初始化展示item时使用
                if (typeInfos != null && typeInfos.size() > 0) {
                    typeJson = result;

                    // Both branches add the same checked first entry, so after success
                    // typeInfoList is never empty and index 0 is valid.
                    TypeInfo allTypeInfo = new TypeInfo();
                    allTypeInfo.setTypeId(parentId);
                    allTypeInfo.setTypeName("全部");
                    typeInfoList.add(allTypeInfo);
                    typeInfoList.addAll(typeInfos);
                    typeInfoList.get(0).setCheck(true);
                } else {
                    TypeInfo allTypeInfo = new TypeInfo();
                    allTypeInfo.setTypeId(parentId);
                    allTypeInfo.setTypeName("全部");
                    typeInfoList.add(allTypeInfo);
                    typeInfoList.get(0).setCheck(true);
                }
                // 初始化适配器与页面
                classifiedGoodsListHeadViewAdapter.notifyDataSetChanged();
                // The first product load starts only after categories arrive; on failure no
                // automatic product request is made.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onFailure(String content) {
                Toasts.showTips(context, R.mipmap.img_error, content);
            }
        });
    }

    /**
     * Last page loaded; requestLoad advances it before sending and steps it back when nothing new
     * comes.
     */
    int page = 1;

    /**
     * 请求刷新
     */
    public void requestRef() {
        Map<String, Object> map = new HashMap<>();
        map.put("typeId", allTypeId);
        // Always page 1, so a refresh replaces the whole list rather than appending.
        map.put("page", "1");
        map.put("sort", sort);
        map.put("searchKey", searchKey);
        ServerRequest.requestHttp(context, ServerUrl.showProduct, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                // 获取商品数据
                List<ProductInfo> productInfos = JSON.parseArray(result, ProductInfo.class);
                // 清空数据
                productInfoList.clear();
                // 初始化展示item时使用
                ProductInfo headInfo = new ProductInfo();
                if (productInfos != null && productInfos.size() > 0) {
                    headInfo.setJson(typeJson);
                    productInfoList.add(headInfo);
                    productInfoList.addAll(productInfos);
                    page = 1;
                    // Shows the layout again after an earlier failed refresh hid it.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    headInfo.setJson(typeJson);
                    productInfoList.add(headInfo);
                }
                mRefreshLayout.endRefreshing();
                classifiedGoodsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String content) {
                Toasts.showTips(context, R.mipmap.img_error, content);
                mRefreshLayout.endRefreshing();
                // The list area stays hidden until a later refresh returns products; tabs, search
                // and category changes can still start that refresh.
                mRefreshLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载更多
     */
    public void requestLoad() {
        // Example: page is 2, so page 3 is requested; an empty reply or failure sets it back to 2,
        // and the next load asks for page 3 again.
        page = page + 1;
        Map<String, Object> map = new HashMap<>();
        map.put("typeId", allTypeId);
        map.put("page", page);
        map.put("sort", sort);
        map.put("searchKey", searchKey);
        ServerRequest.requestHttp(context, ServerUrl.showProduct, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                // 获取商品数据
                List<ProductInfo> productInfos = JSON.parseArray(result, ProductInfo.class);

                if (productInfos != null && productInfos.size() > 0) {
                    // New products are appended after the existing ones, keeping the header at
                    // index 0.
                    productInfoList.addAll(productInfos);
                    classifiedGoodsListAdapter.notifyDataSetChanged();
                } else {
                    page--;
                }
                // Called on both paths so the load-more state always ends.
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String content) {
                Toasts.showTips(context, R.mipmap.img_error, content);
                page--;
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a user id the cart entry is hidden and no badge is parsed; otherwise the badge
        // is reset on every resume from the stored count.
        if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            ll_go_cart.setVisibility(View.GONE);
        } else {
            ll_go_cart.setVisibility(View.VISIBLE);
            String cartNum = AppContext.getInstance().getUserInfo().getCountCar();
            BadgeUtils.setViewBadgeReception(context, cart_num, Integer.parseInt(cartNum), 20);
        }
    }
}
