package com.cyrevex.pro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.UpgradeDialog;
import com.cyrevex.pro.ifSupported.IsStatusBar;

/**
 * Blocking notice that SplashActivity opens instead of the app. The "from" extra picks it:
 * "upgrade" shows UpgradeDialog with the texts in Callback, "maintenance" the maintenance page.
 * Either way the app goes no further: leaving the notice closes it.
 */
public class DialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);

        String from = getIntent().getStringExtra("from");
        if ("upgrade".equals(from)) {
            new UpgradeDialog(this, new UpgradeDialog.UpgradeListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onDo() {
                    finish();
                }
            });
        } else {
            setContentView(R.layout.dialog_app_maintenance);
            findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));
            findViewById(R.id.tv_exit).setOnClickListener(v -> finish());
            findViewById(R.id.tv_exit).requestFocus();
        }
    }
}
