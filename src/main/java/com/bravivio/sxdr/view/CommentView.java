/*
 * Renders one comment under a post and, when tapped, broadcasts the data needed to reply to it;
 * all of this happens in the constructor.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.CommentInfo;

public class CommentView extends FrameLayout {

    LinearLayout ll_item;
    TextView tv_userName;
    TextView tv_content;

    public CommentView(Context context, final CommentInfo commentInfo, final String dynamicId, final int position, final int plIndex) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_circle_ariends_pl, this);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // A toUserId of "-1" marks a direct comment, shown as name plus colon and then the text;
        // any other value, null included, is a reply shown as name回复 and then target:text.
        if (!"-1".equals(commentInfo.getToUserId())) {
            tv_userName.setText(commentInfo.getUser().getMarkName() + "回复");
            tv_content.setText(commentInfo.getToUser().getMarkName() + ":" + commentInfo.getCommentContent());
        } else {
            tv_userName.setText(commentInfo.getUser().getMarkName() + ":");
            tv_content.setText("" + commentInfo.getCommentContent());
        }
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        ll_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key names must match exactly: plId carries the int plIndex, plID the string
                // dynamicId and postion the position, while parentId and toUserId point the reply
                // at this comment and its author.
                getContext().sendBroadcast(new Intent("ShowPlView").putExtra("plId", plIndex).putExtra("postion", position).putExtra("plID", dynamicId)
                        .putExtra("parentId", commentInfo.getCommentId()).putExtra("toUserId", commentInfo.getUser().getUserId()).putExtra("userName", commentInfo.getUser().getMarkName()));
            }
        });
    }
}
