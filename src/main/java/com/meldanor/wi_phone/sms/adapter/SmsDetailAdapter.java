/*
 * Shows one conversation as chat bubbles. Received messages use the FROM layout and sent or
 * pending ones use the TO layout, chosen in getItemViewType from the message type. A long press on
 * a bubble opens a menu to forward the text to the new-message screen, copy it to the clipboard,
 * or delete it after confirmation through SmsInteractionImpl. Outgoing bubbles that are not yet
 * sent show a failure icon, and clicking it offers a resend. On success the old record is deleted,
 * the entry gets the current time and the sent type, and its row is rebound. Every handler looks
 * entries up in mList by position.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.sms.SmsNewActivity;
import com.meldanor.wi_phone.sms.entity.SmsEntity;
import com.meldanor.wi_phone.sms.model.SmsInteractionImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SmsEntity> mList = new ArrayList<>();
    /**
     * Labels for the long-press menu; their order must match the which cases 0, 1 and 2 in
     * longClick.
     */
    private static final String[] ITEMS = {"转发", "复制", "删除"};
    private SmsInteractionImpl mInteraction;

    public SmsDetailAdapter(Context context) {
        mInteraction = new SmsInteractionImpl(context);
    }

    /**
     * 获取最后一个位置
     *
     * @return 位置
     */
    public int getLastPosition() {
        // Returns -1 when the list is empty.
        return mList.size() - 1;
    }

    /**
     * 视图类型
     */
    enum SmsType {
        /**
         * Each constant's ordinal is used as the RecyclerView view type, so FROM is 0 and TO is 1;
         * reordering them swaps the layouts.
         */
        FROM, TO
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TO's ordinal (1) picks the outgoing layout. Any other value gets a FromHolder,
        // including the 0 the base class returns for unmatched message types, because 0 equals
        // FROM.ordinal().
        return viewType == SmsType.FROM.ordinal() ?
                new FromHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_detail_layout_from, parent, false)) :
                new ToHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_detail_layout_to, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        final SmsEntity entity = mList.get(position);
        // Formats the time as two-digit month and day followed by 24-hour hour:minute in the
        // default locale; a new formatter is built on every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        if (h instanceof FromHolder) {
            FromHolder holder = (FromHolder) h;
            holder.tvFromTime.setText(sdf.format(entity.getDate()));
            holder.tvFromContent.setText(entity.getBody());
            // The same handler goes on the bubble and on its text, so a press on either opens the
            // menu; returning true consumes the press.
            holder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClick(v.getContext(), position);
                    return true;
                }
            });
            holder.tvFromContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClick(v.getContext(), position);
                    return true;
                }
            });
        } else {
            ToHolder holder = (ToHolder) h;
            holder.tvToContent.setText(entity.getBody());
            holder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClick(v.getContext(), position);
                    return true;
                }
            });
            holder.tvToContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClick(v.getContext(), position);
                    return true;
                }
            });
            // Resend is offered only for entries not already marked sent; for MESSAGE_TYPE_SENT
            // the click returns at once.
            holder.ivFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final SmsEntity entity = mList.get(position);
                    if (entity.getType() == Sms.MESSAGE_TYPE_SENT) {
                        return;
                    }

                    new AlertDialog.Builder(v.getContext())
                            .setTitle("重发")
                            .setMessage("确定重发此条短信吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //resend
                                    String content = entity.getBody();
                                    String phone = entity.getAddress();
                                    // The sender number comes from DiskCacheHelper, and the
                                    // recipient list holds only this entry's address.
                                    String sender = DiskCacheHelper.getPhone();
                                    final ArrayList<String> list = new ArrayList<>();
                                    list.add(phone);
                                    mInteraction.sendSms(sender, list, content, new IBaseInteraction.BaseListener<Boolean>() {
                                        @Override
                                        public void success(Boolean aBoolean) {
                                            // On success the stored original is deleted by id. The
                                            // in-memory entry then gets the current time and the
                                            // sent type, so the rebind below hides the failure
                                            // icon.
                                            mInteraction.deleteOneItem(entity.getId());
                                            entity.setDate(new Date(System.currentTimeMillis()));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                entity.setType(Sms.MESSAGE_TYPE_SENT);
                                            } else {
                                                entity.setType(Sms.MESSAGE_TYPE_SENT);
                                            }
                                            notifyItemChanged(position);
                                        }

                                        @Override
                                        public void error(String msg) {
                                            // The failure message is shown with the clicked icon's
                                            // context.
                                            Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            })
                            .create()
                            .show();
                }
            });
            holder.tvToTime.setText(sdf.format(entity.getDate()));
            // Sent hides the failure icon, and outbox, failed and queued show it. Any other type
            // keeps the visibility the recycled view already had.
            switch (entity.getType()) {
                case Sms.MESSAGE_TYPE_SENT:
                    holder.ivFailed.setVisibility(View.GONE);
                    break;
                case Sms.MESSAGE_TYPE_OUTBOX:
                case Sms.MESSAGE_TYPE_FAILED:
                case Sms.MESSAGE_TYPE_QUEUED:
                    holder.ivFailed.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null list is ignored; otherwise the caller's list object becomes mList and all rows are
     * rebound.
     */
    public void setList(List<SmsEntity> list) {
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end and notifies only that index; for example, with 4 rows the new entry
     * lands at position 4.
     */
    public void addData(SmsEntity entity) {
        mList.add(entity);
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Inbox maps to FROM; failed, outbox, queued and sent map to TO; any other type falls
        // through to the base class value.
        SmsEntity entity = mList.get(position);
        switch (entity.getType()) {
            case Sms.MESSAGE_TYPE_INBOX:
                return SmsType.FROM.ordinal();
            case Sms.MESSAGE_TYPE_FAILED:
            case Sms.MESSAGE_TYPE_OUTBOX:
            case Sms.MESSAGE_TYPE_QUEUED:
            case Sms.MESSAGE_TYPE_SENT:
                return SmsType.TO.ordinal();
        }
        return super.getItemViewType(position);
    }

    class ToHolder extends RecyclerView.ViewHolder {

        private View item;
        private Context context;
        private TextView tvToContent, tvToTime;
        private ImageView ivFailed;

        public Context getContext() {
            return context;
        }

        ToHolder(View itemView) {
            super(itemView);
            item = itemView;
            // The inflating context is kept so callers can reach it through getContext.
            context = itemView.getContext();
            tvToContent = itemView.findViewById(R.id.item_sms_detail_tv_content_to);
            tvToTime = itemView.findViewById(R.id.item_sms_detail_tv_time_to);
            ivFailed = itemView.findViewById(R.id.item_sms_detail_iv_failed);
        }
    }

    class FromHolder extends RecyclerView.ViewHolder {

        private View item;
        private Context context;
        private TextView tvFromContent, tvFromTime;

        public Context getContext() {
            return context;
        }

        FromHolder(View itemView) {
            super(itemView);
            item = itemView;
            context = itemView.getContext();
            tvFromContent = itemView.findViewById(R.id.item_sms_detail_tv_content_from);
            tvFromTime = itemView.findViewById(R.id.item_sms_detail_tv_time_from);
        }
    }

    /**
     * Builds the long-press menu for the entry at position; which is the index of the tapped ITEMS
     * label.
     */
    private void longClick(final Context context, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://转发
                        // Starts the new-message screen with the body under sms_content so the
                        // text can be sent on.
                        Intent intent = new Intent(context, SmsNewActivity.class);
                        intent.putExtra("sms_content", mList.get(position).getBody());
                        context.startActivity(intent);
                        break;
                    case 1://复制
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("WiPhone", mList.get(position).getBody());
                        // getSystemService may return null, so the clip is set only when a manager
                        // exists; the toast shows either way.
                        if (cm != null) {
                            cm.setPrimaryClip(clip);
                        }
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 2://删除
                        new AlertDialog.Builder(context)
                                .setTitle("删除")
                                .setMessage("确认要删除吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes the stored record by id and removes the entry
                                        // from mList. It then notifies the removal and rebinds
                                        // every row from position to the end, so each listener
                                        // captures its new index. For example, deleting index 2 of
                                        // 6 leaves 5 rows, and indices 2 to 4 are rebound.
                                        SmsEntity entity = mList.get(position);
                                        mInteraction.deleteOneItem(entity.getId());
                                        mList.remove(entity);
                                        notifyItemRemoved(position);//必须的，否则不会刷新数据
                                        // 后续条目的位置已变化，需重新绑定
                                        notifyItemRangeChanged(position, mList.size() - position);
                                    }
                                })
                                .create()
                                .show();
                        break;
                    default:
                        break;
                }
            }
        });
        // show() builds and displays its own dialog from the builder.
        builder.create();
        builder.show();
    }
}
