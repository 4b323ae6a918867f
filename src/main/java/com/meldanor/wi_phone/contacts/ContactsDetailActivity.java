/*
 * Shows one contact's details and lets the user edit it, call it or send it an SMS. A
 * ContactsDetailPresentImpl built in onCreate gets this activity as its ContactsDetailView and
 * receives onStart and onDestroy. The view's setters, along with show, hide, close and
 * setEditState, are what fill and drive the screen. Calling and texting both read the numbers back
 * from the phone text and strip dashes and spaces. With a single number they act at once; with
 * several, they offer a list. The isCall flag and the phones array are set before the list appears
 * and read again when an item is picked, so the two steps share that state.
 */
package com.meldanor.wi_phone.contacts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.present.ContactsDetailPresentImpl;
import com.meldanor.wi_phone.contacts.present.IContactsDetailPresent;
import com.meldanor.wi_phone.contacts.view.ContactsDetailView;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.sms.SmsNewActivity;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.MakeCallUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The activity is also the click listener of the number list dialog, which is why
 * onClick(DialogInterface, int) is declared here.
 */
public class ContactsDetailActivity extends CommonActivity implements ContactsDetailView, DialogInterface.OnClickListener {

    @BindView(R.id.contacts_detail_iv_avatar)
    CircleImageView ivAvatar;  //照片
    @BindView(R.id.contacts_detail_tv_name)
    TextView tvName;           //名
    @BindView(R.id.contacts_detail_tv_phone)
    TextView tvPhone;          //手机号
    @BindView(R.id.contacts_detail_tv_address)
    TextView tvAddress;        //地址
    @BindView(R.id.contacts_detail_tv_mail)
    TextView tvMail;           //邮箱
    @BindView(R.id.contacts_detail_tv_remarks)
    TextView tvRemarks;        //备注
    @BindView(R.id.contacts_detail_tv_edit)
    TextView tvEdit;           //编辑按钮
    @BindView(R.id.contacts_detail_progress)
    ContentLoadingProgressBar mProgress;


    private IContactsDetailPresent mPresent;

    /**
     * Holds the numbers last read by showSelect. The list dialog's item index points into this
     * same array, so it has to stay unchanged while the dialog is open.
     */
    private String[] phones;//手机号
    /**
     * Decides what a chosen number does: true places a call and false opens a new SMS. Each button
     * sets it before showSelect runs.
     */
    private boolean isCall = false;//是否为呼叫
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBarColor(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        mPresent = new ContactsDetailPresentImpl(this);
    }

    @OnClick({R.id.contacts_detail_tv_edit, R.id.contacts_detail_tv_call, R.id.contacts_detail_tv_sms})
    void OnClick(View view){
        switch (view.getId()){
            case R.id.contacts_detail_tv_edit://编辑
                // The intent that opened this screen is reused, so its extras (with the id the
                // presenter found for a number) go to ContactsEditActivity. This screen then
                // finishes, so going back from the editor skips it.
                Intent edit = getIntent();
                edit.setClass(this, ContactsEditActivity.class);
                startActivity(edit);
                finish();
                break;
            case R.id.contacts_detail_tv_call://呼叫
                isCall = true;
                // A call needs RECORD_AUDIO. If that permission is missing, a dialog explains why
                // before asking, and number selection happens only once it is held. The SMS button
                // skips this check entirely.
                if (checkPermission()){
                    showSelect();
                }else {
                    requestMicPermission();
                }
                break;
            case R.id.contacts_detail_tv_sms://短信
                isCall = false;
                showSelect();
                break;
        }
    }

    private boolean checkPermission(){
        return AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO);
    }

    private void requestMicPermission(){
        // The dialog cannot be dismissed with back or an outside tap, so the user has to press the
        // button that starts the system permission request.
        new AlertDialog.Builder(getAty())
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"拨打电话\"，需要\"录音、麦克风\"权限。\n请授予，否则无法拨打电话。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AndPermission.with(getAty())
                                .permission(Manifest.permission.RECORD_AUDIO)
                                .callback(new PermissionListener() {
                                    // Both callbacks check the real permission state again instead
                                    // of trusting which callback fired. A grant therefore leads to
                                    // number selection, and a refusal leads only to a message and
                                    // a log entry.
                                    @Override
                                    public void onSucceed(int i, @NonNull List<String> list) {
                                        if (checkPermission()){
                                            showSelect();
                                        }else {
                                            showMessage("无麦克风权限");
                                            Logger.r("Contacts-Detail-Call","通讯录详情拨打电话,无麦克风权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int i, @NonNull List<String> list) {
                                        if (checkPermission()){
                                            showSelect();
                                        }else {
                                            showMessage("无麦克风权限");
                                            Logger.r("Contacts-Detail-Call","通讯录详情拨打电话,无麦克风权限");
                                        }
                                    }
                                }).start();
                    }
                })
                .show();
    }

    private void showSelect(){
        phones = getPhones();
        // A null or empty array, such as one from an empty phone field, ends in a message and
        // nothing else.
        if (phones!=null&&phones.length!=0){
            // A single number is used at once without a dialog; for example, "139-1111" is dialed
            // or texted as "1391111".
            if (phones.length==1){
                // For a call, a registered SIP service means the number goes through
                // MakeCallUtils.makeVoiceCall; otherwise MakeCallUtils.makeSystemCall is used.
                if (isCall){
                    //呼叫
                    if (Engine.getInstance().getSipService().isRegistered()){
                        MakeCallUtils.makeVoiceCall(getContext(), formatNumber(phones[0]));
                    }else {
                        MakeCallUtils.makeSystemCall(getContext(),formatNumber(phones[0]));
                    }
                }else {
                    //短信
                    Intent intent = new Intent(this,SmsNewActivity.class);
                    intent.putExtra("sms_number",formatNumber(phones[0]));
                    startActivity(intent);
                }
            }else {
                // With several numbers, the list shows them unformatted, and the choice comes back
                // to onClick(DialogInterface, int) as an index.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择");
                builder.setItems(phones,this);
                builder.create().show();
            }
        }else {
            showMsg("无可选择的号码");
        }
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public void setName(String name) {
        tvName.setText(name);
    }

    @Override
    public void setPhone(String phone) {
        tvPhone.setText(phone);
    }

    @Override
    public void setAddress(String address) {
        tvAddress.setText(address);
    }

    @Override
    public void setRemarks(String remarks) {
        tvRemarks.setText(remarks);
    }

    @Override
    public void setAvatar(Bitmap avatar) {
        // A contact without a photo gets the default head portrait rather than keeping whatever
        // image was shown before.
        if (avatar!=null){
            ivAvatar.setImageBitmap(avatar);
        }else {
            ivAvatar.setImageResource(R.mipmap.head_portrait_default);
        }
    }

    @Override
    public void setMail(String mail) {
        tvMail.setText(mail);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String[] getPhones() {
        // The phone field holds all numbers joined by commas. For example, "138 0000,139-1111"
        // becomes ["138 0000", "139-1111"]. An empty field gives no numbers.
        String phone = tvPhone.getText().toString();
        return TextUtils.isEmpty(phone) ? new String[0] : phone.split(",");
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setEditState(boolean isShow) {
        // GONE also frees the button's space in the layout, which INVISIBLE would not.
        tvEdit.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void show() {
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from another screen, so the presenter hears
        // about each one.
        mPresent.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    /**
     * 选择号码
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item in phones, the same array that built the list, and
        // the number is formatted only at this point.
        String phone = formatNumber(phones[which]);
        // The call and SMS branches here behave the same as in the single-number case of
        // showSelect.
        if (isCall){
            //呼叫
            if (Engine.getInstance().getSipService().isRegistered()){
                MakeCallUtils.makeVoiceCall(getContext(), phone);
            }else {
                MakeCallUtils.makeSystemCall(getContext(),phone);
            }
        }else {
            //短信
            Intent intent = new Intent(this,SmsNewActivity.class);
            intent.putExtra("sms_number",phone);
            startActivity(intent);
        }
    }

    /**
     * Removes every dash and space; for example, "138 0000-1" becomes "13800001". Null or empty
     * input gives an empty string, and other characters such as '+' or brackets are kept.
     */
    private String formatNumber(String number){
        return !TextUtils.isEmpty(number)?number.replace("-","").replace(" ",""):"";
    }
}
