/*
 * Shows a list of chat user names. While binding, each name is looked up in DBUtil's local user
 * store to find a nickname and an avatar. The name itself is shown when no nickname is stored, and
 * an avatar is loaded only when a head URL is stored.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.entitiy.HXUserInfo;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.util.StringUtils;

import java.util.List;

/**
 * 环信群成员: 昵称和头像取自聊天记下的用户信息, 没有时显示环信账号
 */
public class GroupUserListForHXAdapter extends RecyclerView.Adapter<GroupUserListForHXAdapter.ViewHolder> {
    Context context;
    List<String> list;

    public GroupUserListForHXAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_user_hx, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String userName = list.get(position);
        // The lookup runs on every bind, so scrolling repeats it for each row that comes back into
        // view.
        HXUserInfo hxUserInfo = DBUtil.getUserInfo(userName);
        // An empty or missing nickname falls back to the raw user name from the list.
        holder.tv_nickName.setText(StringUtils.isEmpty(hxUserInfo.getNickName()) ? userName : hxUserInfo.getNickName());
        if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl())) {
            AppContext.getInstance().displayImage(hxUserInfo.getUserHeadUrl(), holder.iv_head);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * The views are found once when the holder is created, so each bind only sets text and an
     * image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_nickName;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_nickName = itemView.findViewById(R.id.tv_nickName);
        }
    }
}
