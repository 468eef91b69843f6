/*
 * Shows a non-cancelable result dialog that reveals a success panel or an error panel, chosen by
 * the flag given to the constructor. Both the close icon and the confirm text dismiss it and then
 * broadcast a "begin" intent carrying the shake flag, so a receiver registered for that action
 * learns the dialog has closed and which flag it was opened with.
 */
package com.bravivio.sxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;

public class DiscountDialog extends Dialog implements View.OnClickListener{
    private TextView tv_confirm;
    ImageView iv_close;
    boolean isWinning=false;
    boolean isShake=false;
    LinearLayout ll_success;
    LinearLayout ll_error;


    /**
     * The flags must be stored before initView runs, because initView reads isWinning to pick the
     * panel; back presses and outside touches are disabled, so the two views are the user's way
     * out.
     */
    public DiscountDialog(Context context,boolean isWinning,boolean isShake) {
        super(context, R.style.MyDialogStyleBottom);
        this.isWinning=isWinning;
        this.isShake=isShake;
        setContentView(R.layout.layout_discount_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
    }

    public void initView() {
        tv_confirm= (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        iv_close= (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        ll_success= (LinearLayout) findViewById(R.id.ll_success);
        ll_error= (LinearLayout) findViewById(R.id.ll_error);

        // Only one panel is made visible here; the other keeps whatever visibility the layout
        // gives it.
        if (isWinning){
            ll_success.setVisibility(View.VISIBLE);
        }else{
            ll_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Both branches do the same thing: dismiss first, then send the broadcast with the stored
        // shake flag.
        switch (view.getId()){
            case R.id.iv_close:
                dismiss();
                getContext().sendBroadcast(new Intent("begin").putExtra("isShake",isShake));
                break;
            case R.id.tv_confirm:
                dismiss();
                getContext().sendBroadcast(new Intent("begin").putExtra("isShake",isShake));
                break;
        }
    }
}
