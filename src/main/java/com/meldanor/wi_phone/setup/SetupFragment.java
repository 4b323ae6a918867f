/*
 * Settings tab that sends each row tap to another screen or action: general settings, another
 * app's permission editor, feedback, help, about, or account logout. The view is inflated in
 * onCreateView and the click handlers are bound in onViewCreated. Logout stops nothing directly:
 * after confirmation it shows ExitProgressDialog and broadcasts an exit_event intent flagged as an
 * account exit, leaving the teardown to whatever receives it.
 */
package com.meldanor.wi_phone.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.about.AboutActivity;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.dialog.ExitProgressDialog;
import com.meldanor.wi_phone.feedback.FeedbackActivity;
import com.meldanor.wi_phone.helper.HelperActivity;

public class SetupFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, after the view exists, is what wires the @OnClick method below to the six
        // row views.
        ButterKnife.bind(this, view);
    }

    @OnClick({R.id.setup_tv_general, R.id.setup_tv_miui, R.id.setup_tv_feedback,
            R.id.setup_tv_help, R.id.setup_tv_about, R.id.setup_tv_exit})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.setup_tv_general: {
                Intent general = new Intent(getContext(), GeneralActivity.class);
                startActivity(general);
                break;
            }
            case R.id.setup_tv_miui: {
                permissionSet();
                break;
            }
            case R.id.setup_tv_feedback: {
                Intent feedback = new Intent(getContext(), FeedbackActivity.class);
                startActivity(feedback);
                break;
            }
            case R.id.setup_tv_help: {
                Intent help = new Intent(getContext(), HelperActivity.class);
                startActivity(help);
                break;
            }
            case R.id.setup_tv_about: {
                Intent about = new Intent(getContext(), AboutActivity.class);
                startActivity(about);
                break;
            }
            case R.id.setup_tv_exit: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("确定要退出当前账号吗？");
                builder.setIcon(R.mipmap.old_icon);
                builder.setTitle("退出");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown first and the broadcast is sent right
                        // after; this fragment never dismisses the progress dialog itself.
                        Intent intent = new Intent("com.meldanor.wi_phone.params.exit_event");
                        intent.putExtra("is_account_exit", true);
                        ExitProgressDialog.show(getContext());
                        getActivity().sendBroadcast(intent);
                    }
                });
                builder.create().show();
                break;

            }
        }
    }

    /**
     * Opens another app's permission editor for this package by explicit component name; if that
     * component is absent on the device, startActivity throws and the exception is only printed,
     * so the tap has no visible effect.
     */
    private void permissionSet() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", getContext().getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A logout variant that asks about the SMS preference first when none is stored.
     */
    private void exit() {
        String isSend = DiskCacheHelper.getSendSms();
        // A null or empty stored preference shows a bottom sheet with three choices; any stored
        // value, "true" or "false", goes straight to the plain confirmation dialog.
        if (TextUtils.isEmpty(isSend)) {
            final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_dialog_layout, null);
            view.findViewById(R.id.dialog_tv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each exit choice stores its SMS preference before the exit broadcast is
                    // sent.
                    DiskCacheHelper.setSendSms("false");
                    Intent intent = new Intent("com.meldanor.wi_phone.params.exit_event");
                    intent.putExtra("is_account_exit", true);
                    ExitProgressDialog.show(getContext());
                    getActivity().sendBroadcast(intent);
                }
            });
            view.findViewById(R.id.dialog_tv_send_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiskCacheHelper.setSendSms("true");
                    Intent intent = new Intent("com.meldanor.wi_phone.params.exit_event");
                    intent.putExtra("is_account_exit", true);
                    ExitProgressDialog.show(getContext());
                    getActivity().sendBroadcast(intent);
                }
            });
            // Only cancel dismisses the sheet; the two exit buttons leave it open while the
            // progress dialog appears.
            view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } else {
            // Same confirmation and broadcast as the exit row in OnClick.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("确定要退出当前账号吗？");
            builder.setIcon(R.mipmap.old_icon);
            builder.setTitle("退出");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("com.meldanor.wi_phone.params.exit_event");
                    intent.putExtra("is_account_exit", true);
                    ExitProgressDialog.show(getContext());
                    getActivity().sendBroadcast(intent);
                }
            });
            builder.create().show();
        }
    }
}
