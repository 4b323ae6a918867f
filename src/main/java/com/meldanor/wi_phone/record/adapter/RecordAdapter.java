/*
 * Supplies the shared row behaviour for call-record lists: it inflates the row layout and wires
 * each row's clicks, long presses and checkbox changes, while binding, list setting and selection
 * bookkeeping are left to subclasses. A tap on the time label checks the microphone permission,
 * asks for it when missing, then confirms and dials over the network or the system phone; a tap
 * elsewhere hands name and number to the item listener. A long press on a row with no name offers
 * to add the number as a contact. Checkbox changes reach the subclass, which calls refreshItem to
 * redraw the row and update the shared static state listener.
 */
package com.meldanor.wi_phone.record.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.ContactsAddActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.record.RecordStateListener;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.utils.MakeCallUtils;
import com.meldanor.wi_phone.utils.NetUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Instructions: 拨号记录列表adapter
 */

public abstract class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {

    public static final int ALL = 0;
    public static final int NO_ANSWER = 1;

    /**
     * Rows in display order; holders index into it by layout position, so it must match what the
     * RecyclerView shows. RecordAllAdapter replaces it in setList.
     */
    List<ContactsEntity> mList = new ArrayList<>();
    private OnItemClickListener listener;//点击事件接口

    //记录状态接口
    static RecordStateListener sStateListener;
    /**
     * Static, so one listener serves every adapter instance; refreshItem calls it unconditionally,
     * so set it before any row's checkbox changes.
     */
    public static void setStateListener(RecordStateListener listener) {RecordAdapter.sStateListener = listener;}

    //子类实现以设置不同类型的list
    public abstract void setList(List<ContactsEntity> list);

    RecordAdapter(OnItemClickListener listener) {this.listener = listener;}

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) { onBindView(holder, position);}

    //子类实现
    protected abstract void onBindView(Holder holder, int position);

    @Override
    public int getItemCount() {return mList.size();}

    /**
     * Each holder is its own listener for four event kinds, so every handler looks up the current
     * entity by layout position instead of keeping one.
     */
    class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DialogInterface.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        @BindView(R.id.item_record_iv_arrow) ImageView ivArrow;
        @BindView(R.id.item_record_tv_name) TextView tvName;
        @BindView(R.id.item_record_tv_info) TextView tvInfo;
        @BindView(R.id.item_record_tv_time) TextView tvTime;
        @BindView(R.id.item_record_cb_select) CheckBox cbSelect;

        private Context mContext;
        Holder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Must come before the listener setup below, because tvTime and cbSelect stay null
            // until binding fills them.
            ButterKnife.bind(this, itemView);

            //设置点击、长按及选中监听
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            tvTime.setOnClickListener(this);
            cbSelect.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            ContactsEntity entity = mList.get(getLayoutPosition());
            // The time label has its own listener, so its taps arrive with its id and start a
            // call; taps on the rest of the row carry the item view's id and fall to default.
            switch (v.getId()) {
                case R.id.item_record_tv_time:
                    if (checkPermission()) call();
                    else requestMicPermission();
                    break;
                default:
                    listener.onClick(entity.getName(), entity.getTelphone());
                    break;
            }
        }

        //判断是否打开录音权限
        private boolean checkPermission() {return AndPermission.hasPermission(mContext, Manifest.permission.RECORD_AUDIO);}
        //请求录音权限
        private void requestMicPermission() {
            // Non-cancelable, so the user has to press the button, which launches the system
            // permission request.
            new AlertDialog.Builder(mContext).setTitle("权限").setCancelable(false)
                    .setMessage("\"拨打电话\"，需要\"录音、麦克风\"权限。\n请授予，否则无法拨打电话。")
                    .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AndPermission.with(mContext).permission(Manifest.permission.RECORD_AUDIO)
                                    .callback(new PermissionListener() {
                                        // Success and failure both re-check the real permission
                                        // state, so the call goes ahead only if it is granted;
                                        // otherwise a short toast appears.
                                        @Override
                                        public void onSucceed(int i, @NonNull List<String> list) {
                                            if (checkPermission()) call();
                                            else
                                                Toast.makeText(mContext, "无麦克风权限", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailed(int i, @NonNull List<String> list) {
                                            if (checkPermission()) call();
                                            else
                                                Toast.makeText(mContext, "无麦克风权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }).start();
                        }
                    }).show();
        }

        //选择是否拨打电话
        private void call() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The holder itself handles the positive button in onClick(DialogInterface, int);
            // cancel has no listener and only closes the dialog.
            builder.setPositiveButton("拨打", this);
            builder.setNegativeButton("取消", null);
            builder.setTitle("拨打电话");
            builder.setMessage("确定拨打电话吗？").create().show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The position is read when the button is pressed; which is not checked because only
            // the positive button has this listener.
            ContactsEntity entity = mList.get(getLayoutPosition());
            //网络可用且SIP已注册时使用网络电话，否则使用系统电话拨打
            if (NetUtils.NetIsOk(mContext) && Engine.getInstance().getSipService().isRegistered())
                MakeCallUtils.makeVoiceCall(mContext, entity.getTelphone());
            else MakeCallUtils.makeSystemCall(mContext, entity.getTelphone());
        }

        @Override
        public boolean onLongClick(View v) {
            ContactsEntity entity = mList.get(getLayoutPosition());
            // Stays false for rows with a saved name, so the long press is not consumed; unnamed
            // rows return true and show the add-contact dialog.
            boolean consumed = false;
            if (TextUtils.isEmpty(entity.getName())) {
                consumed = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, ContactsAddActivity.class);
                        // The add-contact screen receives the number under this extra key.
                        intent.putExtra("contacts_add_phone_number", entity.getTelphone());
                        mContext.startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setTitle("添加联系人");
                builder.setMessage("确定添加该号码？").create().show();
            }
            return consumed;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {checkedChanged(getLayoutPosition(), isChecked);}
    }

    //checked更改事件
    public abstract void checkedChanged(int position, boolean isChecked);

    //局部刷新
    void refreshItem(int position){
        // new Handler() uses the calling thread's looper; posting moves the notify to a later loop
        // turn, outside any RecyclerView bind or layout pass, where change notifications are
        // rejected.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
                // Delete shows while any row is checked; select-all reflects whether every row is.
                sStateListener.showDelete(haveChecked());
                sStateListener.selectAll(isAll());
            }
        };
        handler.post(r);
    }

    //子类实现-是否有被选中
    public abstract boolean haveChecked();

    //判断列表是否全选
    private boolean isAll(){
        // An empty list counts as all selected: the loop finds no unselected entity and returns
        // true.
        for (ContactsEntity entity : mList) if (!entity.isSelect()) return false;
        return true;
    }

    //点击接口
    public interface OnItemClickListener {void onClick(String name, String telphone);}

}
