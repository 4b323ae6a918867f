/*
 * Implements the SMS operations for the UI. Sending makes one HTTP request per recipient and
 * stores each result through SmsManager as a sent or failed message. The conversation list lives
 * in _smsList and is rebuilt on an io thread: getSmsList stores the listener and starts a sync,
 * and after register each change notification on the wi_sms provider URI starts another. Sync
 * results reach the listener on the main thread, while loadMessage and loadContact run on the
 * caller's thread.
 */
package com.meldanor.wi_phone.sms.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.sms.database.SmsDBConsts;
import com.meldanor.wi_phone.sms.entity.SmsEntity;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.SmsManager;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class: {@link SmsInteractionImpl}
 * <p>
 * 描述： 短信业务的实现类
 * <p>
 */

public class SmsInteractionImpl implements ISmsInteraction {
    private static final String TAG = SmsInteractionImpl.class.getSimpleName();
    /**
     * 短信工具类
     */
    private SmsManager smsManager;

    /**
     * 短信观察者
     */
    private SmsObserver smsObserver;

    /**
     * 短信基础信息监听器
     */
    private IBaseInteraction.BaseListener<List<SmsEntity>> listener;

    /**
     * the latest sync time
     */
    private volatile Long _latestSyncTime = System.currentTimeMillis();

    /**
     * 短信实体列表
     */
    private final List<SmsEntity> _smsList = new ArrayList<>();

    /**
     * 最大的短信 id
     */
    private long _lastID = 0;

    /**
     * 当前会话 id
     */
    private long _threadID = 0;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SmsInteractionImpl(Context context) {
        smsManager = new SmsManager(context);
        // The no-argument Handler binds to the constructing thread's Looper. As a result, onChange
        // runs on that thread, and the constructor must run on a thread that has a Looper.
        smsObserver = new SmsObserver(new Handler());
    }

    @Override
    public void getSmsList(final IBaseInteraction.BaseListener<List<SmsEntity>> listener) {
        // The listener is kept for later syncs too, so each change notification sends it another
        // callback.
        this.listener = listener;
        // Passes the current stamp, so this sync drops itself if a change notification arrives
        // during its 100 ms wait.
        syncSms(_latestSyncTime);
    }

    @Override
    public void register(ContentResolver contentResolver) {
        // Registered with notifyDescendants true, so notifications on URIs below this one also
        // reach smsObserver. Without this call no resync happens, and unRegister on the same
        // resolver stops them.
        contentResolver.registerContentObserver(Uri.parse("content://com.beller.wiphone.db.p/wi_sms/"),
                true, smsObserver);
    }

    @Override
    public void unRegister(ContentResolver contentResolver) {
        contentResolver.unregisterContentObserver(smsObserver);
    }

    @Override
    public void sendSms(String appId, ArrayList<String> phoneList,
                        final String smsText, final IBaseInteraction.BaseListener<Boolean> listener) {
        // The common fields are filled once; each recipient's request gets its own copy with its cd.
        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("deviceId", DiskCacheHelper.getDeviceId());
        map.put("smsc", DiskCacheHelper.getSmsc());
        map.put("cg", DiskCacheHelper.getPhone());
        map.put("mcc", DiskCacheHelper.getMcc());
        map.put("mnc", DiskCacheHelper.getMnc());
        map.put("smsText", smsText);
        // Each non-empty number gets its own request, and each request's success or error calls
        // the listener, so several recipients give several callbacks.
        for (String phone : phoneList) {
            if (!TextUtils.isEmpty(phone)) {
                String localPhone;
                // The request's cd keeps the number as given, while the local record uses another
                // form. Example: "+86123" becomes "123", and "+44123" becomes "0044123", because
                // replace swaps every plus sign.
                if (phone.startsWith("+86")) {
                    localPhone = phone.substring(3);
                } else if (phone.startsWith("+")) {
                    localPhone = phone.replace("+", "00");
                } else {
                    localPhone = phone;
                }
                Map<String, String> request = new HashMap<>(map);
                request.put("cd", phone);
                // Copied into a final local so the anonymous callback captures this iteration's
                // number.
                final String sendPhone = localPhone;
                HttpClient.getInstance().sendMsg(request)
                        .compose(HttpClient.schedulers())
                        .subscribe(new HttpDisposable<Boolean>() {
                            @Override
                            public void success(Boolean aBoolean) {
                                // The listener gets the server's Boolean before the message is
                                // written locally as sent.
                                listener.success(aBoolean);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    smsManager.insertSentSms(sendPhone,smsText,Sms.MESSAGE_TYPE_SENT);
                                } else {

                                    smsManager.insertSentSms(sendPhone,smsText,Sms.MESSAGE_TYPE_SENT);

                                }
                            }

                            @Override
                            public void error(String msg) {
                                Logger.r(TAG,"短信发送失败。" + "错误：" + msg);
                                // Failures also reach the listener, and the message is still
                                // written locally, typed as failed.
                                listener.error(msg);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    smsManager.insertSentSms(sendPhone,smsText,Sms.MESSAGE_TYPE_FAILED);
                                } else {

                                    smsManager.insertSentSms(sendPhone,smsText,Sms.MESSAGE_TYPE_FAILED);

                                }

                            }
                        });
            }
        }
    }

    /**
     * 注册内容监听者
     */
    public class SmsObserver extends ContentObserver {
        SmsObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            Logger.d(TAG,"短信发生变化");
            // Stamping the time before the sync makes any sync still waiting with an older stamp
            // skip itself.
            _latestSyncTime = System.currentTimeMillis();
            syncSms(_latestSyncTime);
        }
    }

    /**
     * 初始化联系人信息
     * @param number 电话号码
     */
    @Override
    public void loadContact(String number, IBaseInteraction.BaseListener<SmsEntity> listener) {
        // Tries the address as "+86" plus the number, then "86" plus the number, then the bare
        // number. A lookup counts as found when setContactsEntity leaves a display name that
        // differs from the address tried. Example: for number 123 with a contact saved as 86123,
        // the first check fails and the second succeeds. Each path makes one success call.
        SmsEntity item = new SmsEntity();
        item.setAddress("+86" + number);
        smsManager.setContactsEntity(item);
        if(!item.getDisplayName().equals("+86" + number)){
            listener.success(item);
        } else {
            item.setAddress("86" + number);
            smsManager.setContactsEntity(item);
            if(!item.getDisplayName().equals("86" + number)){
                listener.success(item);
            } else {
                item.setAddress(number);
                smsManager.setContactsEntity(item);
                listener.success(item);
            }
        }
    }

    /**
     * 初始化短信对话信息
     * @param number 电话号码
     * @param startId 开始 id
     * @param listener 短信监听器
     */
    @Override
    public void loadMessage(String number, long startId, IBaseInteraction.BaseListener<List<SmsEntity>> listener) {
        List<SmsEntity> smsList = smsManager.getSmsMessages(number, startId, false);
        Boolean hasUnRead = false;
        for(SmsEntity item : smsList) {
            // _threadID is taken from the first message seen and then kept for the life of this
            // object, while _lastID keeps the largest message id seen across calls.
            if (_threadID <= 0) {
                _threadID = item.getThread_id();
            }
            if (_lastID < item.getId()) {
                _lastID = item.getId();
            }
            //找到未读项时就置相应更新标志
            if ((item.getRead() == SmsDBConsts.READ_NO)) {
                hasUnRead = true;
            }
        }
        //更新界面
        listener.success(smsList);
        // The thread is marked read only after the listener already holds the list, so the
        // delivered items keep their unread values.
        if(hasUnRead){
            smsManager.updateSmsRead(_threadID);
        }
    }

    /**
     * 在 io 线程中同步短信对话列表，并在主线程中通知监听器
     *
     * @param syncTime 开始同步的时间
     */
    private void syncSms(final Long syncTime) {
        // Waits 100 ms on an io thread and gives up if a newer change has restamped
        // _latestSyncTime in the meantime. Otherwise it rebuilds _smsList and reports on the main
        // thread. Example: changes at 1000 and 1040 ms start two syncs; the first wakes, sees that
        // 1040 is later than 1000 and returns NO_UPDATE_MESSAGE, so only the second reloads.
        Maybe.just(syncTime)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long syncTime) throws Exception {
                        try{
                            Thread.sleep(100);
                        } catch (Exception ex){
                            // An interrupted wait is reported as a load failure.
                            return UPDATE_ERROR_MESSAGE;
                        }
                        synchronized (_latestSyncTime){
                            //判断传入参数时间syncTime与最新同步时间_latestSyncTime的先后顺序
                            if(_latestSyncTime - syncTime > 0){
                                return NO_UPDATE_MESSAGE;
                            }
                        }
                        //部分更新标志位
                        Boolean isUpdate = false;
                        synchronized (_smsList){
                            _smsList.size();
                        }
                        int smsListCount = 0;
                        if(smsListCount != 0){
                            List<SmsEntity> smsNewEntities = smsManager.getSmsConversation(false);
                            //新、旧的列表更新处理
                            synchronized (_smsList){
                                for(SmsEntity newItem : smsNewEntities){
                                    if(SmsManager.CurrentChatNumber.equals(newItem.getAddress())){
                                        newItem.setRead(SmsDBConsts.READ_YES);
                                    }
                                    //寻找与新item对应的旧item项目是否存在
                                    SmsEntity sameItem = null;
                                    for (SmsEntity oldItem : _smsList) {
                                        if (oldItem.getAddress().equals(newItem.getAddress())) {
                                            sameItem = oldItem;
                                            break;
                                        }
                                    }
                                    //寻找到同一项
                                    if(sameItem != null){
                                        sameItem.setUpdated(true);
                                        if(sameItem.getId() != newItem.getId()
                                                || sameItem.getRead() != newItem.getRead()){
                                            sameItem.setId(newItem.getId());
                                            sameItem.setBody(newItem.getBody());
                                            sameItem.setDate(newItem.getDate());
                                            sameItem.setRead(newItem.getRead());
                                            sameItem.setTime(smsManager.formatDate(newItem.getDate()));
                                            //如果_smsList排序对时间非常敏感的话，那么在这个地方需重排序
                                            if(sameItem.getRead() == SmsDBConsts.READ_NO){
                                                //将更新后的项移到列表顶部
                                                int pos = _smsList.indexOf(sameItem);
                                                if (pos != 0) {
                                                    _smsList.remove(pos);
                                                    _smsList.add(0, sameItem);
                                                }
                                            }
                                        }
                                        return NO_UPDATE_MESSAGE;
                                    } else {
                                        //新列表中的当前项在旧列表中没有出现，这说明就是一个新添加项目,要为该项添加一个联系人描述
                                        newItem.setUpdated(true);
                                        smsManager.setContactsEntity(newItem);
                                        _smsList.add(0, newItem);
                                        isUpdate = true;
                                    }
                                }

                                //检查那些未更新项目，即删掉
                                for(int index = _smsList.size() - 1; index >= 0; index--) {
                                    if(_smsList.get(index).getUpdated()){
                                        _smsList.get(index).setUpdated(false);
                                    } else {
                                        _smsList.remove(index);
                                        isUpdate = true;
                                    }
                                }
                            }
                        } else {
                            //初始化短信对话列表
                            List<SmsEntity> smsNewEntities = smsManager.getSmsConversation(true);
                            // The list is replaced under its lock, so the copy made in onSuccess
                            // never sees a half-filled list.
                            synchronized (_smsList){
                                _smsList.clear();
                                _smsList.addAll(smsNewEntities);
                            }
                            isUpdate = true;
                        }
                        // When isUpdate is false the result is UPDATE_ERROR_MESSAGE, which the
                        // listener receives as the load-failure error.
                        return isUpdate ? UPDATE_MESSAGE : UPDATE_ERROR_MESSAGE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Integer state) {
                        // Each state maps to one listener call. The two non-update states both
                        // arrive as error and differ only in the message text.
                        if(state==UPDATE_MESSAGE){
                            // The listener receives a copy of _smsList, which later syncs change
                            // from an io thread.
                            List<SmsEntity> list;
                            synchronized (_smsList){
                                list = new ArrayList<>(_smsList);
                            }
                            // The listener stays null until getSmsList is called, so syncs that
                            // the observer starts before then deliver nothing.
                            if (listener != null)listener.success(list);
                        } else if(state==UPDATE_ERROR_MESSAGE){
                            if (listener != null)listener.error("加载失败...");
                        } else if(state == NO_UPDATE_MESSAGE){
                            if (listener != null)listener.error("NO_UPDATE");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the map step throws, for example from SmsManager, apart
                        // from the interrupted sleep handled there.
                        Logger.e(TAG, e.getMessage());
                        if(listener != null)listener.error(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除整个会话
     * @param thread_id 对话会话id
     */
    @Override
    public void delete(long thread_id) {
        smsManager.deleteAllSms(thread_id);
    }

    /**
     * 删除短信
     * @param _id 短信 id
     */
    @Override
    public void deleteOneItem(long _id) {
        smsManager.deleteOneSms(_id);
    }

    /**
     * 删除短信
     * @param thread_id 对话 id
     * @param _id 短信 id
     */
    @Override
    public void deleteOneItem(long thread_id, long _id) {
        smsManager.deleteOneSms(thread_id, _id);
    }

}
