/*
 * Shows a feedback screen with a text box under a title and a submit button; submitting shows a
 * success tip and closes, and back closes it.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.view.Toasts;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    private EditText et_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up et_content in it.
        setContentView(R.layout.layout_feedback);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("意见反馈");
        setMyRightText("提交");
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            // Closes right after the tip; nothing typed in et_content is read here.
            case R.id.ll_right:
                Toasts.showTips(context, R.mipmap.img_sucess,"提交成功");
                finish();
                break;
        }
    }
}
