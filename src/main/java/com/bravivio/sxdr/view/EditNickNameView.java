/*
 * Supplies a detached nickname input view and exposes its EditText so the caller can read the
 * entered name.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bravivio.sxdr.R;

public class EditNickNameView extends FrameLayout {

    public EditText et_01;

    public EditNickNameView(Context context) {
        super(context);
    }

    /**
     * et_01 is null until this runs, and each call repoints it to a newly inflated view.
     */
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_nickname_view, null);
        et_01 = (EditText) view.findViewById(R.id.et_01);
        return view;
    }
}
