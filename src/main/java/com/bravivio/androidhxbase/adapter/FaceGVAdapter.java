/*
 * Grid adapter for one page of emoji. For each file name in the list it builds a centred cell
 * holding the image decoded from assets under face/png/, plus a hidden TextView with that asset
 * path. A click handler can read the path back from the cell's second child. Every getView call
 * builds a new cell and ignores convertView.
 */
package com.bravivio.androidhxbase.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * 表情格子：每格是 assets 里的表情图片，第二个子 View 是隐藏的 "face/png/" + 文件名
 */
public class FaceGVAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;

    public FaceGVAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // 32 dp in pixels; for example, at density 2.0 the image is 64×64 px.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        String png = "face/png/" + list.get(position);
        try {
            // If the asset cannot be opened, the exception is printed and the cell keeps an empty
            // image of the same size.
            imageView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(png)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        layout.addView(imageView, new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(context);
        // The path is kept as the cell's second child, after the image, and code that reads it
        // depends on that index.
        textView.setText(png);
        textView.setVisibility(View.GONE);
        layout.addView(textView);
        return layout;
    }
}
