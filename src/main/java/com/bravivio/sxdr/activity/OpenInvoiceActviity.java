/*
 * Lets the user enter an invoice title and content, and sends both with the current user's id
 * through ServerRequest.requestHttps to ServerUrl.modifyUserInfo. onCreate sets the layout and
 * then runs beginView, initView, initData and initClick in that order. initView binds the two
 * input fields and the confirm button, so it must run before submit can read the fields. A tap on
 * confirm runs submit, which shows an error toast for the first empty field; otherwise it sends
 * the request and closes the screen once the server reports success.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class OpenInvoiceActviity extends BaseActivity {
    /**
     * Bound in initView; submit reads their current text each time it runs.
     */
    private EditText et_taitou, et_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_open_invoice);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("开设发票");
        et_taitou = (EditText) findViewById(R.id.et_taitou);
        et_content = (EditText) findViewById(R.id.et_content);

        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_confirm:
                submit();
                break;
        }
    }

    /**
     * Checks the title before the content, so only one error toast shows at a time; no request is
     * made until both fields pass StringUtils.isEmpty.
     */
    public void submit() {
        String taitou = et_taitou.getText().toString();
        String content = et_content.getText().toString();
        if (StringUtils.isEmpty(taitou)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入公司抬头");
        } else if (StringUtils.isEmpty(content)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入发票内容");
        } else {
            // Keys are the server's parameter names; the values are sent exactly as typed.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("billTitle",taitou);
            map.put("billContent",content);

            ServerRequest.requestHttps(context, ServerUrl.modifyUserInfo, map, "加载中", new ServerResultListeners() {
                @Override
                public void onSuccess(String str, String message) {
                    // On success the server's message is shown and the screen closes; on failure
                    // it stays open with the text kept, so the user can fix it and confirm again.
                    Toasts.showTips(context, R.mipmap.img_sucess, message);
                    finish();
                }

                @Override
                public void onFailure(String resultCode, String message) {
                    Toasts.showTips(context, R.mipmap.img_error, message);
                }
            });
        }
    }
}
