/*
 * Lists the call history for the records it is given: each row shows a call-kind label, the number
 * with its location, and the call time. Tapping a row checks the microphone permission, requests
 * it through a dialog if missing, then asks for confirmation and dials the row's number over the
 * network when possible, or through the system phone otherwise. Unlike the main record list it has
 * no selection, long press or shared state listener.
 */
package com.meldanor.wi_phone.record.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.utils.MakeCallUtils;
import com.meldanor.wi_phone.utils.NetUtils;
import com.meldanor.wi_phone.utils.PhoneNumberLocationManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailAdapter extends RecyclerView.Adapter<RecordDetailAdapter.Holder> {

    /**
     * Starts empty, so getItemCount is 0 before setList runs.
     */
    private List<ContactsEntity> mList = new ArrayList<>();

    public void setList(List<ContactsEntity> list) {
        // Null leaves the current rows; a non-null list is stored as given, without copying, and
        // all rows are redrawn.
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_detail_list, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactsEntity entity = mList.get(position);
        // Call types outside the four cases keep this empty label, so their state text is blank.
        String state = "";

        switch (entity.getCallLogType()) {
            case CallLog.Calls.INCOMING_TYPE:
                state = "来电";
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                state = "呼出";
                break;
            case CallLog.Calls.MISSED_TYPE:
                state = "来电未接";
                break;
            case 4:
                state = "挂断";
                break;
        }

        holder.tvState.setText(state);
        // The stored attribution is preferred and a lookup from the number runs only when it is
        // empty; the text then reads number, three spaces, location.
        String info = entity.getAttribution();
        if (TextUtils.isEmpty(info)) info = PhoneNumberLocationManager.query(entity.getTelphone());
        holder.tvInfo.setText(entity.getTelphone()+"   "+info);
        holder.tvTime.setText(entity.getCallLogTime());
    }

    @Override
    public int getItemCount() {return mList.size();}

    /**
     * Handles whole-row taps and is also the positive-button listener of its own confirm dialog.
     */
    class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DialogInterface.OnClickListener {
        @BindView(R.id.item_record_detail_tv_info) TextView tvInfo;
        @BindView(R.id.item_record_detail_tv_state) TextView tvState;
        @BindView(R.id.item_record_detail_tv_time) TextView tvTime;

        private Context mContext;
        Holder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        //拨打电话
        @Override
        public void onClick(View v) {
            //判断权限
            if (checkPermission()) call();
            else requestMicPermission();
        }

        //选择是否拨打电话
        private void call() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Passing the holder routes the positive button to onClick(DialogInterface, int);
            // cancel only dismisses.
            builder.setPositiveButton("拨打", this);
            builder.setNegativeButton("取消", null);
            builder.setTitle("拨打电话");
            builder.setMessage("确定拨打电话吗？").create().show();
        }

        //判断是否打开录音权限
        private boolean checkPermission() {return AndPermission.hasPermission(mContext, Manifest.permission.RECORD_AUDIO);}
        //请求录音权限
        private void requestMicPermission() {
            // Non-cancelable: the only way out is the button, which starts the system permission
            // request.
            new AlertDialog.Builder(mContext).setTitle("权限").setCancelable(false)
                    .setMessage("\"拨打电话\"，需要\"录音、麦克风\"权限。\n请授予，否则无法拨打电话。")
                    .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AndPermission.with(mContext).permission(Manifest.permission.RECORD_AUDIO)
                                    .callback(new PermissionListener() {
                                        // Success and failure both re-check the real permission
                                        // state, so the call proceeds only when granted; otherwise
                                        // a short toast appears.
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

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The position is read when the dial button is pressed; which is not checked because
            // this listener is attached only to the positive button.
            ContactsEntity entity = mList.get(getLayoutPosition());
            //网络可用且SIP已注册时使用网络电话，否则使用系统电话拨打
            if (NetUtils.NetIsOk(mContext) && Engine.getInstance().getSipService().isRegistered())
                MakeCallUtils.makeVoiceCall(mContext, entity.getTelphone());
            else MakeCallUtils.makeSystemCall(mContext, entity.getTelphone());
        }
    }
}
