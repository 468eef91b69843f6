/*
 * Shows a short toast whose view is a custom layout with an icon and the message text.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivio.sxdr.R;

/**
 * 带图标的提示
 */
public class Toasts {

    public static void showTips(Context context, int iconRes, String msg) {
        // The default toast view is replaced below, so the message is set again on the custom
        // layout's text view.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        // Inflated with no parent, so the root's layout params in the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_tips, null);
        ((ImageView) view.findViewById(R.id.iv_tips)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tv_tips)).setText(msg);
        toast.setView(view);
        toast.show();
    }
}
