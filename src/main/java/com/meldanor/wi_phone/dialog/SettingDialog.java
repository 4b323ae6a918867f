/*
 * Shows a dialog that tells the user how to allow the app to start automatically, with a title and
 * text chosen by the device brand. Clicking its confirm button opens a brand-specific settings
 * screen and then dismisses the dialog. The brand is read once in the constructor and both methods
 * match it by substring. For a vendor screen that fails to start, the code falls back to the
 * general system settings.
 */
package com.meldanor.wi_phone.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;

public class SettingDialog extends DialogFragment {
    @BindView(R.id.dialog_tv_content)
    TextView tvContent;
    @BindView(R.id.dialog_tv_title)
    TextView tvTitle;

    /**
     * Upper-cased Build.BRAND, so the upper-case constants below match it regardless of its case.
     */
    private String brand;
    private static final String SYS_EMUI_HUAWEI = "HUAWEI";
    private static final String SYS_EMUI_HONOR = "HONOR";
    private static final String SYS_MIUI = "XIAOMI";
    private static final String SYS_FLYME = "MEIZU";
    private static final String SYS_OPPO = "OPPO";
    private static final String SYS_VIVO = "VIVO";
    private static final String SYS_SANXING = "SAMSUNG";
    private static final String SYS_SMARTISAN = "SMARTISAN";

    public SettingDialog() {
        brand = Build.BRAND.toUpperCase();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content, which is why it happens here
        // on the freshly created dialog rather than later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout supply the visible shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must precede the setText calls below, which use the bound fields.
        ButterKnife.bind(this, view);

        // Element 0 receives the title and element 1 the body. Every branch of getTitleAndContent
        // fills both.
        String[] titleAndContent = new String[2];
        getTitleAndContent(titleAndContent);
        tvTitle.setText(titleAndContent[0]);
        tvContent.setText(titleAndContent[1]);
    }

    @OnClick(R.id.dialog_btn_confirm)
    void confirm() {
        // The settings screen is launched before dismiss(), while getContext() is still available
        // to start it.
        openAutoStartSetting();
        dismiss();
    }

    /**
     * Checks run in order and the first substring match wins, so a brand containing two constants
     * gets the earlier branch. Unmatched brands take the final default title and text.
     */
    private void getTitleAndContent(String[] titleAndContent) {
        // The str_dear resource is formatted with the brand label as its argument.
        if (brand.contains(SYS_MIUI)) {
            titleAndContent[0] = getString(R.string.str_dear, "小米【MIUI】");
            titleAndContent[1] = getString(R.string.TIPS_MIUI);
        } else if (brand.contains(SYS_EMUI_HUAWEI) || brand.contains(SYS_EMUI_HONOR)) {
            titleAndContent[0] = getString(R.string.str_dear, "华为【Emotion】");
            titleAndContent[1] = getString(R.string.TIPS_HUAWEI);
        } else if (brand.contains(SYS_FLYME)) {
            titleAndContent[0] = getString(R.string.str_dear, "魅族【Flyme】");
            titleAndContent[1] = getString(R.string.TIPS_MEIZU);
        } else if (brand.contains(SYS_VIVO)) {
            titleAndContent[0] = getString(R.string.str_dear, "VIVO【Funtouch OS】");
            titleAndContent[1] = getString(R.string.TIPS_VIVO);
        } else if (brand.contains(SYS_OPPO)) {
            titleAndContent[0] = getString(R.string.str_dear, "OPPO【ColorOS】");
            titleAndContent[1] = getString(R.string.TIPS_OPPO);
        } else if (brand.contains(SYS_SANXING)) {
            titleAndContent[0] = getString(R.string.str_dear, "三星【SAMSUNG】");
            titleAndContent[1] = getString(R.string.TIPS_SAMSUNG);
        } else if (brand.contains(SYS_SMARTISAN)) {
            titleAndContent[0] = getString(R.string.str_dear, "锤子【SmartisanOS】");
            titleAndContent[1] = getString(R.string.TIPS_SMARTISAN);
        } else {
            titleAndContent[0] = getString(R.string.str_dear, "WiPhone");
            titleAndContent[1] = getString(R.string.TIPS_DEFAULT);
        }
    }

    /**
     * Vendor branches set an explicit component with no action. The last two branches leave comp
     * null and set the application-settings action instead.
     */
    private void openAutoStartSetting() {
        ComponentName comp = null;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The check order differs from getTitleAndContent, which only matters for a brand that
        // contains two constants.
        if (brand.contains(SYS_EMUI_HONOR) || brand.contains(SYS_EMUI_HUAWEI)) {
            comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
        } else if (brand.contains(SYS_MIUI)) {
            comp = ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (brand.contains(SYS_VIVO)) {
            comp = ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity");
        } else if (brand.contains(SYS_OPPO)) {
            comp = ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity");
        } else if (brand.contains(SYS_FLYME)) {
            comp = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
        } else if (brand.contains(SYS_SANXING)) {
            // On API levels up to and including M one component is used, and above M another.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                comp = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else {
                comp = ComponentName.unflattenFromString("com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity");
            }
        } else if (brand.contains(SYS_SMARTISAN)) {
            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        } else {
            // 其他手机厂商进入应用管理界面
            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        }

        // With comp null, this clears any component and the intent resolves by its action alone.
        intent.setComponent(comp);
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent i = new Intent(Settings.ACTION_SETTINGS);
            getContext().startActivity(i);
        }
    }
}
