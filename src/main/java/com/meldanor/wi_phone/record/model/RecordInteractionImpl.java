package com.meldanor.wi_phone.record.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.utils.ContactsManager;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 通话记录交互处理实现类
 * </pre>
 */
public class RecordInteractionImpl implements IRecordInteraction {
    @Override
    public void getCallLogWithPhone(final String phone, final IBaseInteraction.BaseListener<List<ContactsEntity>> listener) {
        // Maybe.just(true) only starts the chain. The lookup runs on the io scheduler and the
        // listener is called on the main thread, so it may touch views; a failed lookup goes to
        // listener.error.
        Maybe.just(true).subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<ContactsEntity>>() {
                    @Override
                    public List<ContactsEntity> apply(Boolean aBoolean) throws Exception {
                        return ContactsManager.getInstance().getCallLogs(phone);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> callLogs) throws Exception {
                        listener.success(callLogs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        listener.error(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getCallLog(final IBaseInteraction.BaseListener<List<ContactsEntity>> listener) {
        // Same threading as getCallLogWithPhone: load on io, deliver on the main thread.
        Maybe.just(true).subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<ContactsEntity>>() {
                    @Override
                    public List<ContactsEntity> apply(Boolean aBoolean) throws Exception {
                        // A null or empty result triggers initialize() and exactly one retry. An
                        // empty result from the retry is passed on as it is, a null one as an
                        // empty list, since the mapper may not return null.
                        List<ContactsEntity> list = ContactsManager.getInstance().getCallLogs();
                        if (null == list || list.isEmpty()) {
                            ContactsManager.getInstance().initialize();
                            list = ContactsManager.getInstance().getCallLogs();
                        }
                        return null == list ? new ArrayList<ContactsEntity>() : list;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> callLogs) throws Exception {
                        listener.success(callLogs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        listener.error(throwable.getMessage());
                    }
                });
    }
}
