/*
 * Serves as the base for screens whose header lives in the support action bar rather than in their
 * own layout. onCreate inflates common_navigation into the action bar as a full-size centred
 * custom view and binds its title, back and right-side views. Because this happens inside
 * super.onCreate, subclasses can call setMyTitle and the right-slot setters straight after it,
 * with no separate bind step.
 */
package com.bravivio.sxdr.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;

public abstract class BaseforAppCompatActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout ll_back;
    TextView tv_title;
    public LinearLayout ll_right;
    TextView tv_right;
    ImageView iv_right;
    public Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setCustomActionBar();
    }


    /**
     * getSupportActionBar must return a bar, so the activity's theme has to provide one. Only
     * ll_back gets this activity as its click listener; ll_right is bound but left without one,
     * unlike in BaseActivity.
     */
    private void setCustomActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.common_navigation, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        ll_back = (LinearLayout) mActionBarView.findViewById(R.id.ll_back);
        ll_right = (LinearLayout) mActionBarView.findViewById(R.id.ll_right);
        ll_back.setOnClickListener(this);
        tv_title = (TextView) mActionBarView.findViewById(R.id.tv_title);
        tv_right = (TextView) mActionBarView.findViewById(R.id.tv_right);
        iv_right = (ImageView) mActionBarView.findViewById(R.id.iv_right);

    }

    public void setMyTitle(String string) {
        tv_title.setText(string);
    }
    public void setMyRightText(String string){
        tv_right.setText(string);
        tv_right.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);
    }
    /**
     * Mirrors setMyRightText: the image becomes visible and the text is hidden.
     */
    public void setMyRightImage(int res){
        iv_right.setImageResource(res);
        tv_right.setVisibility(View.GONE);
        iv_right.setVisibility(View.VISIBLE);
    }
}
