/*
 * Dial pad screen. Keypad buttons rebuild the number field one character at a time and play a DTMF
 * tone on a background thread. Each text change refilters contacts into the list below once at
 * least three characters are typed, with the typed digits highlighted. The call button checks the
 * microphone permission, then places a VoIP call when the network is up and SIP is registered, and
 * a system call otherwise. Dragging the list collapses the keypad, and the call button then
 * reopens it. The tone generator is created in onCreate, the views are bound in onViewCreated, and
 * onDestroy releases the generator under its lock.
 */
package com.meldanor.wi_phone.dial;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.contacts.ContactsAddActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.setup.GeneralActivity;
import com.meldanor.wi_phone.utils.DensityUtil;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.MakeCallUtils;
import com.meldanor.wi_phone.utils.NetUtils;
import com.meldanor.wi_phone.utils.PhoneComparator;
import com.meldanor.wi_phone.widget.WarningLinearLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class DialFragment extends Fragment implements TextWatcher {

  private final static String TAG = DialFragment.class.getSimpleName();

  public final static String EXTRA_SIP_SESSION_ID = "SipSession";
  private final static int ANIMATION_DURATION_MS = 400;
  private final static int DTMF_DURATION_MS = 100;
  /**
   * Static, so one instance's reading of the system setting is seen by every instance; written by
   * initPanelVoice and read by playTone.
   */
  private static boolean sDTMFToneEnabled;


  /**
   * Only a scratch copy: addNumber and deleteNumber rebuild it from the field text every time, so
   * it never holds state the field lacks.
   */
  private StringBuilder mNumber;

  /**
   * playTone runs on a worker thread while onDestroy runs on the main thread; both take this lock,
   * so startTone is never called on a generator that is being released.
   */
  private final Object mToneGeneratorLock = new Object();
  private ToneGenerator mToneGenerator;
  private DialAdapter mAdapter;
  /**
   * Backing list for the adapter and for row clicks; rebuilt in place by onTextChanged so the
   * adapter keeps the same reference.
   */
  private List<ContactsEntity> mSearchList = new ArrayList<>();
  /**
   * Limits the mobile-data dialog in setNetState to once per fragment instance.
   */
  private boolean isFirst=true;

  @BindView(R.id.dial_et_number) EditText etNumber;
  @BindView(R.id.dial_layout) WarningLinearLayout mKeypad;
  @BindView(R.id.dial_btn_delete) ImageButton ivDelete;
  @BindView(R.id.dial_btn_add) ImageButton ivAdd;
  @BindView(R.id.dial_btn_call) ImageButton ivDial;
  @BindView(R.id.dial_rv_list) RecyclerView rvList;
  @BindView(R.id.dial_tv_title) TextView tvTitle;
  @BindView(R.id.dial_tv_state)TextView tvStateInfo;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initPanelVoice();
    initReceive();
  }



  /**
   * If the system dial-tone setting is absent, the default of 1 counts as enabled. The generator
   * is created at volume 60 on the DTMF stream, and only if tones are enabled. Any failure here
   * disables tones and leaves no generator, so playTone stays silent.
   */
  private void initPanelVoice() {
    try {
      sDTMFToneEnabled =
          Settings.System.getInt(getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
      synchronized (mToneGeneratorLock) {
        if (sDTMFToneEnabled && mToneGenerator == null) {
          mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 60);
          // Makes the hardware volume keys adjust the DTMF stream while this activity is in front.
          getActivity().setVolumeControlStream(AudioManager.STREAM_DTMF);
        }
      }
    } catch (Exception e) {
      sDTMFToneEnabled = false;
      mToneGenerator = null;
    }
  }

  @Override public void onResume() {
    // Empties the field each time the fragment resumes; this relies on etNumber already being
    // bound, since onResume follows onViewCreated.
    cleanInputDial();
    super.onResume();
  }

  private void initReceive() {

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_dial, container, false);
  }



  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views must be bound before rvList and etNumber are used below.
    ButterKnife.bind(this, view);
    mAdapter = new DialAdapter();
    rvList.setAdapter(mAdapter);
    rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {// 开始拖动列表时收起拨号盘
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          dismissDial();
        }
      }
    });
    etNumber.addTextChangedListener(this);//监听搜索框
    etNumber.setMovementMethod(ScrollingMovementMethod.getInstance());//输入框内容可滚动
  }

  /**
   * Callers may reach this before onViewCreated has bound tvTitle, hence the null guard; title is
   * a string resource id.
   */
  public void setTitleText(int title){
    if (tvTitle!=null) {
      tvTitle.setText(title);
    }
  }
  //检查网络状态
  public void setNetState() {
    // There are three outcomes. With no network (type -1) a red banner stays visible. With Wi-Fi
    // (type 1), or with mobile data allowed in configuration, the banner fades out. On mobile data
    // that is not allowed, a gray banner appears, plus a one-time dialog leading to the general
    // settings.
    if (tvStateInfo == null) return;
    boolean isNet = NetUtils.getNetType(getContext()) != -1;
    boolean useMobileData = Engine.getInstance().getConfigurationService()
        .getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false);
    boolean isWifi = NetUtils.getNetType(getContext()) == 1;
    if (!isNet) {
      tvStateInfo.setText("网络状态异常，请检查网络。");
      tvStateInfo.setTextColor(Color.WHITE);
      tvStateInfo.setBackgroundResource(R.color.font_color_red);
      tvStateInfo.animate().alpha(1).setDuration(2000).start();
      tvStateInfo.setVisibility(View.VISIBLE);//总是显示
      return;
    } else if (isWifi || useMobileData) {//无网络提示
      // Only the alpha is animated, so the banner stays in the layout, transparent rather than
      // hidden.
      tvStateInfo.animate().alpha(0).setDuration(2000).start();
      return;
    }

    //是第一次打开提醒dialog
    if (isFirst) {
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
      builder.setNegativeButton("取消", null);
      builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          startActivity(new Intent(getContext(), GeneralActivity.class));
        }
      });
      builder.setTitle("4G/3G/2G网络设置");
      builder.setMessage("为了软件的正常使用，请到通用设置里打开4G/3G/2G网络开关。");
      builder.create();
      builder.show();
      isFirst = false;
    }
    tvStateInfo.setText(R.string.net_tips);
    tvStateInfo.setBackgroundColor(Color.GRAY);
    tvStateInfo.setTextColor(Color.BLACK);
    tvStateInfo.animate().alpha(1).setDuration(3000).start();
    tvStateInfo.setVisibility(View.VISIBLE);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Nulling the field after release makes any later playTone return early.
    synchronized (mToneGeneratorLock) {
      if (mToneGenerator != null) {
        mToneGenerator.release();
        mToneGenerator = null;
      }
    }
  }

  @OnClick({
      R.id.dial_btn_call, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
      R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_S,
      R.id.number_0, R.id.number_p, R.id.dial_btn_add, R.id.dial_btn_delete
  }) void OnClick(View view) {
    switch (view.getId()) {
      case R.id.dial_btn_call:
        // ivDial is selected only while the keypad is collapsed (set when dismissDial's animation
        // ends), so a tap then reopens the keypad instead of dialing.
        if (!ivDial.isSelected()) {
          if (checkMicPermission()) {
            // null means call uses the typed number.
            call(null);
            return;
          }
          requestMicPermission(null);
        } else {
          showDial();
        }
        break;
      case R.id.number_1:
        addNumber(1);
        break;
      case R.id.number_2:
        addNumber(2);
        break;
      case R.id.number_3:
        addNumber(3);
        break;
      case R.id.number_4:
        addNumber(4);
        break;
      case R.id.number_5:
        addNumber(5);
        break;
      case R.id.number_6:
        addNumber(6);
        break;
      case R.id.number_7:
        addNumber(7);
        break;
      case R.id.number_8:
        addNumber(8);
        break;
      case R.id.number_9:
        addNumber(9);
        break;
      case R.id.number_S:
        // The * and # keys pass the ToneGenerator star and pound constants, so the same value
        // works as a tone type and as the marker addNumber maps to a character.
        addNumber(ToneGenerator.TONE_DTMF_S);
        break;
      case R.id.number_0:
        addNumber(0);
        break;
      case R.id.number_p:
        addNumber(ToneGenerator.TONE_DTMF_P);
        break;
      case R.id.dial_btn_add:
        String number = etNumber.getText().toString();
        // With an empty field the button does nothing; otherwise the typed number is handed to the
        // add-contact screen.
        if (!TextUtils.isEmpty(number)) {
          Intent intent = new Intent(getContext(), ContactsAddActivity.class);
          intent.putExtra("contacts_add_phone_number", number);
          startActivity(intent);
        }
        break;
      case R.id.dial_btn_delete:
        deleteNumber();
        break;
    }
  }

  /**
   * Long-pressing 0 enters "+" through the value 12, which addNumber maps to "+". Returning true
   * consumes the press, so the plain click does not also add a 0.
   */
  @OnLongClick(R.id.number_0) boolean OnLongClick(View view) {
    switch (view.getId()) {
      case R.id.number_0:
        addNumber(12);
        return true;
      default:
        return false;
    }
  }

  /**
   * Long-pressing delete wipes the whole number rather than one character.
   */
  @OnLongClick(R.id.dial_btn_delete) boolean clean() {
    cleanInputDial();
    return true;
  }

  /**
   * Clearing the field fires onTextChanged, which hides the add and delete buttons and empties the
   * result list. mNumber is null until the first key press.
   */
  private void cleanInputDial(){
    etNumber.getText().clear();
    if (mNumber != null) mNumber.delete(0, mNumber.length());
  }


  /**
   * The tone is played fire-and-forget on a new thread per key press, so audio work never blocks
   * the UI. The field is then replaced whole, which triggers onTextChanged. Example: with "13" in
   * the field, pressing 5 gives "135", which is long enough to start a contact search.
   */
  void addNumber(final int number) {
    Maybe.just(number).subscribeOn(Schedulers.newThread()).map(new Function<Integer, Boolean>() {
      @Override public Boolean apply(@NonNull Integer integer) throws Exception {
        return playTone(integer);
      }
    }).subscribe();
    mNumber = new StringBuilder(etNumber.getText().toString());
    if (number == ToneGenerator.TONE_DTMF_S) {
      mNumber.append("*");
    } else if (number == ToneGenerator.TONE_DTMF_P) {
      mNumber.append("#");
    } else if (number == 12) {
      mNumber.append("+");
    } else {
      mNumber.append(number);
    }
    etNumber.setText(mNumber);
  }

  void deleteNumber() {
    mNumber = new StringBuilder(etNumber.getText().toString());
    // An empty field leaves nothing to delete, and no text change fires.
    if (mNumber.length() == 0) return;
    mNumber.deleteCharAt(mNumber.length() - 1);
    etNumber.setText(mNumber);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Add and delete make sense only when there is text, so both are shown or hidden together.
    if (TextUtils.isEmpty(s)) {
      ivAdd.setVisibility(View.INVISIBLE);
      ivDelete.setVisibility(View.INVISIBLE);
    } else {
      ivAdd.setVisibility(View.VISIBLE);
      ivDelete.setVisibility(View.VISIBLE);
    }
    mSearchList.clear();
    // Fewer than three characters always leave the list empty. For example, "12" shows nothing and
    // "123" runs the filter. Results are sorted by ContactsEntity's natural ordering.
    if (s.length() >= 3) {
      PhoneComparator comparator = new PhoneComparator();
      mSearchList.addAll(comparator.filter(s.toString()));
      Collections.sort(mSearchList);
    }
    mAdapter.notifyDataSetChanged();
  }

  @Override public void afterTextChanged(Editable s) {

  }

  private boolean checkMicPermission() {
    return AndPermission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO);
  }

  /**
   * Shows a non-cancelable explanation first, then asks for RECORD_AUDIO. Both the success and
   * failure callbacks recheck the real permission state and dial only if it is granted. A null
   * number makes call use the field text at that later moment.
   */
  private void requestMicPermission(final String number) {
    new AlertDialog.Builder(getContext()).setTitle("权限").setCancelable(false)
        .setMessage("\"拨打电话\"，需要\"录音、麦克风\"权限。\n请授予，否则无法拨打电话。")
        .setPositiveButton("了解", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            AndPermission.with(DialFragment.this.getActivity()).permission(Manifest.permission.RECORD_AUDIO)
                .callback(new PermissionListener() {
                  @Override public void onSucceed(int i, @NonNull List<String> list) {
                    if (checkMicPermission()) {
                      call(number);
                    } else {
                      Toast.makeText(getContext(), "无录音权限，无法拨打电话", Toast.LENGTH_SHORT).show();
                      Logger.r(TAG, "录音权限拒绝");
                    }
                  }

                  @Override public void onFailed(int i, @NonNull List<String> list) {
                    if (checkMicPermission()) {
                      call(number);
                    } else {
                      Toast.makeText(getContext(), "无录音权限，无法拨打电话", Toast.LENGTH_SHORT).show();
                      Logger.r(TAG, "录音权限拒绝");
                    }
                  }
                }).start();
          }
        }).show();
  }

  public void call(String number) {
    // The explicit number wins; otherwise the typed text is used.
    number = number == null ? etNumber.getText().toString() : number;

    // With nothing typed, the call button only fills in the last dialed number and returns. A
    // second press then dials it.
    if(TextUtils.isEmpty(number)){
      number=App.getLastPhone();
      etNumber.setText(number);
      return;
    }

    boolean isRegister = Engine.getInstance().getSipService().isRegistered();
    if (TextUtils.isEmpty(number)) {
      Snackbar.make(this.getActivity().getWindow().getDecorView(), R.string.isEmptyNum, Snackbar.LENGTH_SHORT).show();
    } else if (NetUtils.NetIsOk(getContext()) && isRegister) {
      MakeCallUtils.makeVoiceCall(getContext(), number);
    }else{
      MakeCallUtils.makeSystemCall(getContext(), number);
    }

  }

  /**
   * 显示断开UI
   */
  private void showDial() {
    // Undoes dismissDial. The keypad moves up by its own height and fades in, and the call button
    // moves back by the same distance dismissDial moved it. For example, a 1080 px window and a
    // 120 px button give a 420 px shift. The selected flag changes only when the animation ends,
    // so taps during the 400 ms still see the collapsed state.
    mKeypad.animate().translationYBy(-mKeypad.getHeight()).alpha(1).setDuration(ANIMATION_DURATION_MS).start();
    ivDial.animate()
        .translationXBy(-((DensityUtil.getWindowWidth(getActivity()) / 2) - ivDial.getWidth()))
        .rotation(180)
        .setDuration(ANIMATION_DURATION_MS)
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            ivDial.setSelected(false);
          }
        })
        .start();
  }

  /**
   * 隐藏显断开UI
   */
  private void dismissDial() {
    // Uses absolute targets rather than relative ones, so repeated drags while already collapsed
    // land in the same place instead of drifting further.
    mKeypad.animate().translationY(mKeypad.getHeight()).alpha(0).setDuration(ANIMATION_DURATION_MS).start();
    ivDial.animate()
        .translationX((DensityUtil.getWindowWidth(getActivity()) / 2) - ivDial.getWidth())
        .rotation(0)
        .setDuration(ANIMATION_DURATION_MS)
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            ivDial.setSelected(true);
          }
        })
        .start();
  }

  /**
   * 按键声音输出
   */
  private boolean playTone(int tone) {
    // Returns true whether or not a tone plays; false only when no AudioManager is available.
    // addNumber ignores the result.
    if (!sDTMFToneEnabled) return true;

    final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) return false;

    final int ringerMode = audioManager.getRingerMode();

    // 静音或振动模式下不播放按键音
    if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {

      return true;
    }

    synchronized (mToneGeneratorLock) {
      if (mToneGenerator == null) {
        return true;
      }
      // The tone lasts DTMF_DURATION_MS (100 ms). It runs under the lock so it cannot overlap
      // release in onDestroy.
      mToneGenerator.startTone(tone, DTMF_DURATION_MS);
    }
    return true;
  }

  /**
   * A non-static inner class, so rows can reach mSearchList, call and the permission helpers of
   * the fragment. The clicked row is found by its layout position, which indexes the list as it
   * was last rebuilt.
   */
  class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.item_dial_tv_name) TextView tvName;
    @BindView(R.id.item_dial_tv_phone) TextView tvPhone;

    public Holder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      ContactsEntity entity = mSearchList.get(getLayoutPosition());
      if (checkMicPermission()) {
        call(entity.getTelphone());
      } else {
        requestMicPermission(entity.getTelphone());
      }
    }
  }

  private class DialAdapter extends RecyclerView.Adapter<Holder> {

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new Holder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dial_list, parent, false));
    }

    /**
     * Every non-overlapping occurrence of the typed text in the phone number is colored. For
     * example, input "12" in "812123" matches at 1 and then at 3, since each search resumes after
     * the previous match. A null phone number skips highlighting.
     */
    @Override public void onBindViewHolder(Holder holder, int position) {
      ContactsEntity entity = mSearchList.get(position);
      String inputNumber = etNumber.getText().toString();
      holder.tvName.setText(entity.getName());

      String telephone = entity.getTelphone();
      if (inputNumber.length() > 0 && telephone != null && telephone.contains(inputNumber)) {
        SpannableStringBuilder builder = new SpannableStringBuilder(telephone);
        int searchStart = 0;
        while (true) {
          int matchStart = telephone.indexOf(inputNumber, searchStart);
          if (matchStart == -1) break;
          ForegroundColorSpan fgcSpan =
              new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.j_color6));
          // 设置高亮样式
          builder.setSpan(fgcSpan, matchStart, matchStart + inputNumber.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          searchStart = matchStart + inputNumber.length();
        }
        holder.tvPhone.setText(builder);
      } else {
        holder.tvPhone.setText(telephone);
      }
    }

    @Override public int getItemCount() {
      return mSearchList.size();
    }
  }
}
