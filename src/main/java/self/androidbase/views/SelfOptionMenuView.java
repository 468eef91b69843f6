/*
 * Builds an AlertDialog with the given title whose view is a vertical list of centred text rows,
 * one per map entry. Tapping a row closes the dialog and then runs that entry's listener.
 */
package self.androidbase.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import self.androidbase.utils.DensityUtils;

/**
 * 带标题的选项菜单：点一项即执行它的监听并关闭
 */
public class SelfOptionMenuView {

    public static void showMenu(Context context, LinkedHashMap<String, View.OnClickListener> menus, String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).create();
        // 14dp of padding on every side of each row.
        int padding = DensityUtils.dip2px(context, 14);
        // The LinkedHashMap gives rows in insertion order, and unique keys mean no two rows share
        // a label.
        for (final Map.Entry<String, View.OnClickListener> menu : menus.entrySet()) {
            TextView item = new TextView(context);
            item.setText(menu.getKey());
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the entry's listener runs, and the listener
                    // receives the row's TextView.
                    dialog.dismiss();
                    menu.getValue().onClick(view);
                }
            });
            layout.addView(item);
        }
        dialog.show();
    }
}
