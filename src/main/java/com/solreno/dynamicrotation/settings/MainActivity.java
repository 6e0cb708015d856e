/*
 * Runs the settings screen of a rotation overlay service: the settings views sit in a ViewStub
 * inflated on first window focus or on state restore, and its inflate listener binds each switch,
 * seek bar and spinner to stored prefs and to listener objects given this activity. Status texts
 * and colors follow the service's running state and the system auto-rotate setting, refreshed on
 * focus, on every activity result and on the local serviceStatusChanged broadcast. Permission
 * steps carry request codes through checkPermissions and the system settings screens, and
 * onActivityResult and onRequestPermissionsResult branch on those codes to finish the step.
 */
package com.solreno.dynamicrotation.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.donations.DonateActivity;
import com.solreno.dynamicrotation.filter.AppChangeDetectorService;
import com.solreno.dynamicrotation.filter.FilterActivity;
import overlay.button.AssistantFlow;
import com.solreno.dynamicrotation.overlayservice.OverlayService;
import rotation.overlay.OverlayController;
import settings.ui.ActivityCallback;
import settings.ui.AutostartListener;
import settings.ui.ButtonClickListener;
import settings.ui.CheckedSyncListener;
import settings.ui.ColorSpinnerListener;
import settings.ui.ConfirmClickListener;
import settings.ui.DismissClickListener;
import settings.ui.FilterSwitchListener;
import settings.ui.ForceRotationListener;
import settings.ui.LayoutListener;
import settings.ui.PositionSpinnerListener;
import settings.ui.Prefs;
import settings.ui.ProxyClickListener;
import settings.ui.RefreshRunnable;
import settings.ui.ScrollListener;
import settings.ui.SensitivityBarListener;
import settings.ui.SizeBarListener;
import settings.ui.StyleSpinnerListener;
import settings.ui.TimeBarListener;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import logging.AppLogger;

import h3.ChangelogDialog;

import f3.ChangelogConfig;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.Objects;

import r1.ColorPaletteLoader;

import servicestatus.ServiceStatusBroadcastReceiver;
import servicestatus.ServiceStatusReceiver;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code onStart passes to checkPermissions; if it comes back to onActivityResult, case
     * 0 there does nothing.
     */
    public static final int NO_REQUEST = 0;

    public CoordinatorLayout mainLayout;
    public AppBarLayout appBar;
    /**
     * Inflating this stub a second time would throw, which the initialized flag guards against.
     */
    public ViewStub settingsStub;

    /**
     * Set true at the end of the stub's inflate listener; onWindowFocusChanged inflates only while
     * it is false and refreshes the status only after.
     */
    public boolean initialized = false;

    public TextView statusText;
    public TextView autorotateText;
    public Switch statusSwitch;
    /**
     * Created and init() once in the inflate listener, and released in onStop.
     */
    public ActivityCallback overlayChecker;
    public TextView permissionsText;
    /**
     * Registered for the local status broadcast during inflation and unregistered in onDestroy;
     * stays null if the settings never inflated.
     */
    public ServiceStatusReceiver serviceMonitor;

    public Switch appBarSwitch;
    public Switch autostartSwitch;
    public Switch forceSwitch;

    public SeekBar sizeBar;

    public RepeatSpinner shapeSpinner;
    public RepeatSpinner colorSpinner;
    public RepeatSpinner positionSpinner;

    /**
     * Color index waiting on a permission or settings step; copied into savedColorIndex once the
     * step succeeds, in loadThemeColors or when request 10 returns RESULT_OK.
     */
    public int pendingColorIndex;
    public PositionSpinnerListener positionListener;
    public int savedPositionIndex;
    /**
     * Last applied color index, written back to the spinner and the colorSpinner pref when request
     * 10 is cancelled or denied. Example: saved 0, the user picks 1, the permission is denied, and
     * the spinner returns to 0.
     */
    public int savedColorIndex;
    public StyleSpinnerListener shapeListener;
    public ColorSpinnerListener colorListener;

    public int pendingPositionIndex;

    /**
     * While non-null, back presses call cancel() on it instead of leaving the activity; onStop
     * cancels it too.
     */
    public AssistantFlow backPressHandler;
    public Switch blacklistSwitch;
    public TextView blacklistEditView;

    /**
     * Static counterpart of enableBlacklistEditor: greys the edit-filter text with the tertiary
     * color and removes its click listener so it no longer opens the filter screen.
     */
    public static void disableBlacklistEditor(MainActivity mainActivity) {
        mainActivity.blacklistEditView = (TextView) mainActivity.findViewById(R.id.blacklistEditFilter);
        mainActivity.blacklistEditView.setTextColor(mainActivity.getResources().getColor(R.color.colorTextTertiary));
        mainActivity.blacklistEditView.setOnClickListener(null);
    }

    /**
     * Opens the system screen for the special permission coded by permissionType: 1 overlay, 2
     * write settings, 3 both. Other values open nothing, and below Android M the call does nothing
     * at all. For type 3 the write-settings screen gets request code -1, so only the overlay
     * screen reports back to onActivityResult.
     */
    public static void requestSpecialPermission(MainActivity mainActivity, int permissionType, int resultRequestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (permissionType == 1) {
                    mainActivity.startSettingsForResult(resultRequestCode, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                }

                if (permissionType == 2) {
                    mainActivity.startSettingsForResult(resultRequestCode, Settings.ACTION_MANAGE_WRITE_SETTINGS);
                }

                if (permissionType == 3) {
                    mainActivity.startSettingsForResult(resultRequestCode, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    mainActivity.startSettingsForResult(-1, Settings.ACTION_MANAGE_WRITE_SETTINGS);
                }
            } catch (ActivityNotFoundException e) {
                // Without a settings activity for the action, the user sees an error dialog
                // instead of a crash.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(R.string.permission_needed);
                builder.setMessage(R.string.permission_dialog_error);
                builder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        }
    }

    /**
     * Reports whether the given service appears in the secure setting
     * enabled_accessibility_services, a colon-separated list of flattened component names such as
     * "pkg/.A:pkg/.B". An absent setting means none are enabled and gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (enabledServicesSetting == null) {
            return false;
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // Entries that don't parse as component names give null and are skipped instead of
            // compared.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            if (enabledService != null && enabledService.equals(expectedComponentName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The hint text under the bar shows only while the bar is disabled; onInflate passes the
     * negation of the custom pref, so custom true disables the size controls.
     */
    public final void setSizeBarEnabled(boolean enabled) {
        findViewById(R.id.sizeBarTitle).setEnabled(enabled);
        findViewById(R.id.sizeBar_text).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.sizeBar_min).setEnabled(enabled);
        this.sizeBar.setEnabled(enabled);
        findViewById(R.id.sizeBar_max).setEnabled(enabled);
    }

    public final void refreshStatus() {
        // The static running flag of the service decides which status is shown.
        updateStatusUi(OverlayService.running);
    }

    /**
     * Needs the inflated views: statusText, appBar and statusSwitch are dereferenced on every
     * call, so it must not run before the stub has inflated.
     */
    public final void updateStatusUi(boolean showRotationStatus) {
        boolean lockOrientation = false;
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        try {
            // A value of 0 means system auto-rotate is off, so the screen is already locked; if
            // the setting can't be found, lockOrientation stays false and auto-rotate counts as
            // on.
            lockOrientation = Settings.System.getInt(contentResolver, "accelerometer_rotation") == 0;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        //offer to lock rotation while the service runs with system auto-rotate still on
        if (Prefs.getBoolean2(this, "autorotateAlert", true) && OverlayService.running && !lockOrientation) {
            // The condition reads OverlayService.running, not the parameter; once either alert
            // button clears autorotateAlert, the alert no longer opens from here.
            showAutorotateAlert();
        }
        if (autorotateText != null) {
            // Hidden by default and shown again only in the running-with-auto-rotate branch.
            autorotateText.setVisibility(View.GONE);
        }

        int appBarColor;
        int statusBarColorRes;
        // Three states: running with auto-rotate off gets the running colors, running with
        // auto-rotate on gets the paused colors plus the autorotate hint, and stopped gets the
        // stopped colors.
        if (showRotationStatus) {
            if (lockOrientation) {
                statusText.setText(R.string.status_running);
                appBarColor = getResources().getColor(R.color.colorRunningPrimary);
                statusBarColorRes = R.color.colorRunningSecondary;
                // Running and locked needs nothing from the user, so the status text loses its
                // click handler.
                statusText.setOnClickListener(null);
            } else {
                statusText.setText(R.string.status_running_but);
                appBarColor = getResources().getColor(R.color.colorPausedPrimary);
                statusBarColorRes = R.color.colorPausedSecondary;
                autorotateText.setVisibility(View.VISIBLE);
            }

            // A permission state of 0 means everything is granted; the permissions text is updated
            // only while running.
            if (PermissionHandler.getPermissionState(this) != 0) // need to get permission
            {
                permissionsText.setText(R.string.permissions_missing);
            } else {
                permissionsText.setText(R.string.permissions_granted);
            }
        } else //not running
        {
            statusText.setText(R.string.status_notrunning);
            appBarColor = getResources().getColor(R.color.colorStoppedPrimary);
            statusBarColorRes = R.color.colorStoppedSecondary;
        }
        appBar.setBackgroundColor(appBarColor);

        Window window = getWindow();
        // The status bar color only takes effect when the window draws system bar backgrounds and
        // isn't translucent, so both flags are set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, statusBarColorRes));

        // If this changes the checked state, the CheckedSyncListener attached in onInflate is
        // notified; the ButtonClickListener is not, since no click happens.
        statusSwitch.setChecked(showRotationStatus);
    }

    /**
     * complete true means the filter's accessibility service is already enabled and the dialog
     * offers to disable it; false asks to enable it. The Boolean is unboxed, so it must not be
     * null.
     */
    public final void showAccessibilityDialog(final Boolean complete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (complete) {
            builder.setTitle(R.string.accessibility_permission_unneeded);
            builder.setMessage(R.string.accessibility_permission_dialog_disable);
        } else {
            builder.setTitle(R.string.accessibility_permission_needed);
            builder.setMessage(R.string.accessibility_permission_dialog_enable);
        }
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Declining the enable prompt writes filterActive false; declining the disable
                // prompt leaves the prefs alone.
                if (!complete) {
                    Prefs.putBoolean2(MainActivity.this, "filterActive", false);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                try {
                    // Request code 6 brings the user back into onActivityResult, which turns the
                    // blacklist switch on if the service is now enabled.
                    MainActivity.this.startActivityForResult(intent, 6);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    builder.setTitle(R.string.accessibilityActivityNotFound_title);
                    builder.setMessage(R.string.accessibilityActivityNotFound_dialog);
                    builder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                    builder.create().show();
                }
            }
        });


        builder.create().show();
    }

    /**
     * Offers to lock the screen in its current rotation while auto-rotate is on. Both buttons
     * clear autorotateAlert, so updateStatusUi stops opening it, while onAutorotate can still open
     * it.
     */
    public final void showAutorotateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.status_alertdialog_message_paused);
        builder.setTitle(R.string.status_alertdialog_title);

        //Lock button
        builder.setPositiveButton(R.string.status_alertdialog_lockButton, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                //lock right away unless a permission request was started
                if (!MainActivity.this.checkPermissions(5)) {
                    // Otherwise request code 5 carries the lock over to onActivityResult once the
                    // permission screen returns.
                    lockScreenRotation();
                }
                Prefs.putBoolean2(MainActivity.this, "autorotateAlert", false);
                dialog.dismiss();
            }
        });

        //Dismiss button
        builder.setNeutralButton(R.string.got_it, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                Prefs.putBoolean2(MainActivity.this, "autorotateAlert", false);
                dialog.dismiss();
            }
        });

        final Dialog dialog = builder.create();
        // Any exception from show() is swallowed, so a dialog that can't be shown is simply
        // skipped.
        try {
            dialog.show();
        } catch (Exception e)
        {
        }
    }

    /**
     * With all permissions granted, overlay mode 6 is applied right away; otherwise
     * checkPermissions shows its dialog with code 4, and onActivityResult case 4 posts a
     * RefreshRunnable 600 ms later.
     */
    public final void promptOverlayPermission() {
        if (!checkPermissions(4)) {
            OverlayController.updateMode(getApplicationContext(), 6, true);
        }
    }

    /**
     * Shows the changelog dialog and records the installed version code under changelogVersion in
     * a separate SharedPreferences file. Clearing changelogAlert first keeps the inflate listener
     * from opening it again.
     */
    public final void showChangelog() {
        Prefs.putBoolean2(this, "changelogAlert", false);

        ChangelogConfig config = new ChangelogConfig();
        config.enabled = true;
        config.logOnly = false;

        boolean show;

        boolean should = config.shouldShow;
        // When shouldShow is set, the dialog appears only if a saved version exists and is older
        // than the installed one; when it isn't set, the dialog always shows.
        if (should) {
            String sharedPrefsKeyLastVersion = "changelogVersion";
            int val = getSharedPreferences("com.michaelflisar.changelog", 0).getInt(sharedPrefsKeyLastVersion, -1);
            int version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = -1;
            }
            //show if version is greater than last saved version
            Integer nextVersion;
            // Example: saved 40 and installed 42 give nextVersion 41, which raises minVersion to
            // 41 if it was lower. Saved -1, meaning never stored, or saved at least the installed
            // version gives null and no dialog.
            if (val != -1 && val < version) {
                nextVersion = val + 1;
            } else {
                nextVersion = null;
            }

            if (nextVersion != null && nextVersion > config.minVersion) {
                config.minVersion = nextVersion;
            }

            show = nextVersion != null;
        } else {
            show = true;
        }

        if (show) {
            // The config reaches the dialog fragment as the parcelable argument named builder.
            Bundle args = new Bundle();
            args.putParcelable("builder", config);
            ChangelogDialog dialog = new ChangelogDialog();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ChangelogDialogLightTheme);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), ChangelogDialog.class.getName());
        } else {
            Log.i("Changelog Library", "Showing changelog dialog skipped");
        }
        // Runs whether or not the dialog showed, so the next call compares against this version;
        // if the package lookup fails, -1 is stored, which a later call treats as never stored.
        SharedPreferences prefs = getSharedPreferences("com.michaelflisar.changelog", MODE_PRIVATE);

        int version = -1;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        prefs.edit().putInt("changelogVersion", version).apply();
    }

    /**
     * colors[0] becomes colorMain and colors[1] colorBG, so the array needs at least two entries;
     * then the overlay update is attempted and a snackbar confirms.
     */
    public final void applyColors(int[] colors) {
        Prefs.putInt2(colors[0], this, "colorMain");
        Prefs.putInt2(colors[1], this, "colorBG");

        promptOverlayPermission();
        Snackbar.make(this.mainLayout, R.string.snackbar_color, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Takes the dark vibrant swatch of the loader's palette as the main color and the light
     * vibrant swatch as the background, falling back to the loader's defaults when a swatch is
     * missing. After applying them, the pending color index becomes the saved one, so a later
     * cancel or denial returns to it.
     */
    public final void loadThemeColors() {
        final int[] newColors = {0xB3000000, 0xB3FFFFFF};
        ColorPaletteLoader loader = new ColorPaletteLoader(this);

        Palette palette = loader.palette;
        int defaultPrimary = loader.defaultPrimary;
        Palette.Swatch primarySwatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
        newColors[0] = primarySwatch != null ? primarySwatch.getRgb() : defaultPrimary;

        Palette secondaryPalette = loader.palette;
        int defaultSecondary = loader.defaultSecondary;
        Palette.Swatch secondarySwatch = secondaryPalette.getSwatchForTarget(Target.LIGHT_VIBRANT);
        newColors[1] = secondarySwatch != null ? secondarySwatch.getRgb() : defaultSecondary;

        applyColors(newColors);

        savedColorIndex = pendingColorIndex;
    }

    public final void updateSensitivityText() {
        // Maps sensBar progress to a value from 90 down to 45 using integer division: progress 30
        // gives 90 - 1350/100 = 90 - 13 = 77, and progress 100 gives 90 - 45 = 45.
        int sensitivity = 90 - Prefs.getInt2(30, this, "sensBar") * 45 / 100;
        TextView sensbarText = findViewById(R.id.sensbar_text);
        sensbarText.setText(getString(R.string.sensitivity_description, sensitivity));
    }

    public final void updateTimeText() {

        //scale time bar progress to a value between 0 and 3
        float timeValue = Prefs.getInt2(50, this, "timeBar") * 3f / 100;

        // Progress 50 gives 50 * 3 / 100 = 1.5, and progress 100 gives 3.0, both formatted into
        // the duration text.
        TextView sensbarText = findViewById(R.id.timeBar_text);
        sensbarText.setText(getString(R.string.duration_description_custom, timeValue));
    }

    /**
     * Every result refreshes the status first. Code 10 is handled for any result code, while the
     * other codes act only when the result is RESULT_CANCELED and the permission state now reads
     * 0.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("onActivityResult: ResultCode = %d, RequestCode = %d", resultCode, requestCode);
        refreshStatus();

        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // On success the refresh waits 400 ms, and the pending color becomes the saved
                // one.
                new Handler().postDelayed(new RefreshRunnable(this), 400);
                savedColorIndex = pendingColorIndex;
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the saved color index goes back into both the pref and the spinner;
                // the spinner is null if the settings never inflated.
                Prefs.putInt2(savedColorIndex, this, "colorSpinner");
                if (colorSpinner != null) {
                    this.colorSpinner.setSelection(savedColorIndex);
                }
            }

        } else if (resultCode == RESULT_CANCELED && PermissionHandler.getPermissionState(this) == 0) {

            switch (requestCode) {
                case -1:
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    // Code 3 selects position index 1 and reports it to the position listener as a
                    // user selection.
                    this.positionSpinner.setSelection(1);
                    this.positionListener.onUserSelected(1);
                    break;
                case 4:
                    new Handler().postDelayed(new RefreshRunnable(this), 600);
                    break;
                case 5: {
                    //lock screen rotation case
                    final int permissionState = PermissionHandler.getPermissionState(this);
                    // Locks only with permission state 0, then refreshes so the status shows
                    // running and locked.
                    if (permissionState == 0) {
                        lockScreenRotation();
                        refreshStatus();
                    }
                    break;
                }
                case 6: {
                    //filter
                    boolean complete = isAccessibilityServiceEnabled(this, AppChangeDetectorService.class);
                    // Only an enabled service turns the switch on and activates the edit link;
                    // otherwise the switch keeps its state.
                    if (complete) {
                        blacklistSwitch.setChecked(true);
                        enableBlacklistEditor();
                    }

                    break;
                }
                default:
                    AppLogger.log("onActivityResult: requestCode unexpected");


                    break;
            }
        }
    }

    /**
     * Click handler for the autorotate hint; it reopens the alert even after autorotateAlert was
     * cleared.
     */
    public void onAutorotate(View ignored) {
        showAutorotateAlert();
    }

    @Override
    public final void onBackPressed() {
        // A present backPressHandler consumes the press: it is cancelled and the activity stays
        // open.
        if (backPressHandler != null) {
            backPressHandler.cancel();
        } else {
            super.onBackPressed();
        }
    }

    public void onBatteryInfoClicked(View ignored) {
        Intent intent = new Intent(MainActivity.this, DokiActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the listener's userTouched flag, then opens the color dropdown as a tap on the spinner
     * would.
     */
    public void onColorTitleClicked(View view) {
        this.colorListener.userTouched = true;
        this.colorSpinner.performClick();
    }

    /**
     * Only the shell layout is set here; the settings views live in the ViewStub and are bound in
     * its inflate listener, which runs on the first focus change or on state restore.
     */
    @Override //Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Prefs.putInt2(3003008, this, "currentVersionCode");

        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.mainActivity_layout);
        appBar = findViewById(R.id.appbar);

        settingsStub = findViewById(R.id.stub);
        // Everything in this listener runs once, when the stub inflates; none of the views it
        // looks up exist before that.
        settingsStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public final void onInflate(ViewStub stub, View inflated) {
                MainActivity.this.appBarSwitch = (Switch) findViewById(R.id.appBarSwitch);

                {
                    NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
                    scrollView.setOnScrollChangeListener(new ScrollListener(MainActivity.this));
                }

                if (Prefs.getBoolean2(MainActivity.this, "changelogAlert", false)) {
                    // showChangelog clears changelogAlert, so the changelog opens here at most
                    // once for each time the flag is set.
                    showChangelog();
                }

                statusText = (TextView) findViewById(R.id.status_text);
                autorotateText = (TextView) findViewById(R.id.autorotate_text);

                statusSwitch = (Switch) findViewById(R.id.status_switch);
                // Taps go to ButtonClickListener and checked-state changes to CheckedSyncListener;
                // the setChecked call in updateStatusUi reaches only the latter.
                statusSwitch.setOnClickListener(new ButtonClickListener(MainActivity.this));
                statusSwitch.setOnCheckedChangeListener(new CheckedSyncListener(MainActivity.this));
                permissionsText = (TextView) findViewById(R.id.permissions_text);

                MainActivity.this.appBarSwitch.setOnClickListener(new ProxyClickListener(MainActivity.this));

                {

                    AppLogger.log("onInflate: initsettings");

                    autostartSwitch = (Switch) findViewById(R.id.autostart_switch);
                    // Each switch and bar gets its stored value before its listener is attached,
                    // so restoring the value doesn't count as a change.
                    autostartSwitch.setChecked(Prefs.isAutostartEnabled(MainActivity.this));
                    autostartSwitch.setOnCheckedChangeListener(new AutostartListener(MainActivity.this));


                    forceSwitch = (Switch) findViewById(R.id.force_switch);
                    forceSwitch.setChecked(Prefs.getBoolean2(MainActivity.this, "force_rotation", false));
                    forceSwitch.setOnCheckedChangeListener(new ForceRotationListener(MainActivity.this));

                    MainActivity.this.sizeBar = (SeekBar) findViewById(R.id.sizeBar);
                    MainActivity.this.setSizeBarEnabled(!Prefs.getBoolean2(MainActivity.this, "custom", false));
                    MainActivity.this.sizeBar.setProgress(Prefs.getInt2(50, MainActivity.this, "sizeBar"));
                    MainActivity.this.sizeBar.setOnSeekBarChangeListener(new SizeBarListener(MainActivity.this));


                    SeekBar sensBar = (SeekBar) findViewById(R.id.sensBar);
                    sensBar.setProgress(Prefs.getInt2(30, MainActivity.this, "sensBar"));
                    // Fills the sensitivity text for the restored value, because the bar's
                    // listener is attached only afterwards.
                    MainActivity.this.updateSensitivityText();
                    sensBar.setOnSeekBarChangeListener(new SensitivityBarListener(MainActivity.this));

                    //update status text underneath timebar to show timebar's value
                    SeekBar timeBar = (SeekBar) findViewById(R.id.timeBar);
                    timeBar.setProgress(Prefs.getInt2(50, MainActivity.this, "timeBar"));
                    MainActivity.this.updateTimeText();
                    timeBar.setOnSeekBarChangeListener(new TimeBarListener(MainActivity.this));

                    MainActivity.this.shapeSpinner = (RepeatSpinner) findViewById(R.id.shapeChooser);
                    int shapeIndex = Prefs.getInt2(1, MainActivity.this, "styleSpinner");
                    MainActivity.this.shapeSpinner.setSelection(shapeIndex);
                    MainActivity.this.shapeListener = new StyleSpinnerListener(MainActivity.this);
                    MainActivity.this.shapeSpinner.setOnItemSelectedListener(MainActivity.this.shapeListener);
                    MainActivity.this.shapeSpinner.setOnTouchListener(MainActivity.this.shapeListener);

                    MainActivity.this.colorSpinner = (RepeatSpinner) findViewById(R.id.colorChooser);
                    int colorIndex = Prefs.getInt2(0, MainActivity.this, "colorSpinner");
                    // The stored color index is also the first saved index that a cancel or denial
                    // restores.
                    MainActivity.this.savedColorIndex = colorIndex;
                    MainActivity.this.colorSpinner.setSelection(colorIndex);
                    MainActivity.this.colorListener = new ColorSpinnerListener(MainActivity.this);
                    MainActivity.this.colorSpinner.setOnItemSelectedListener(MainActivity.this.colorListener);
                    MainActivity.this.colorSpinner.setOnTouchListener(MainActivity.this.colorListener);


                    MainActivity.this.positionSpinner = (RepeatSpinner) findViewById(R.id.positionChooser);
                    int positionIndex = Prefs.getInt2(0, MainActivity.this, "positionSpinner");
                    MainActivity.this.savedPositionIndex = positionIndex;
                    MainActivity.this.positionSpinner.setSelection(positionIndex);
                    MainActivity.this.positionListener = new PositionSpinnerListener(MainActivity.this);
                    MainActivity.this.positionSpinner.setOnItemSelectedListener(MainActivity.this.positionListener);
                    MainActivity.this.positionSpinner.setOnTouchListener(MainActivity.this.positionListener);

                    MainActivity.this.blacklistSwitch = (Switch) findViewById(R.id.blacklist_switch);
                    // Here the listener is attached before setChecked, so restoring a true filter
                    // state notifies FilterSwitchListener.
                    MainActivity.this.blacklistSwitch.setOnCheckedChangeListener(new FilterSwitchListener(MainActivity.this));

                    boolean filterEnabled = Prefs.isFilterActive(MainActivity.this);
                    MainActivity.this.blacklistSwitch.setChecked(filterEnabled);


                    MainActivity.this.mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(MainActivity.this));


                    ProgressBar initBar = (ProgressBar) findViewById(R.id.initBar);
                    initBar.setVisibility(View.GONE);

                    {
                        // Created only while the field is null; init() starts it and onStop
                        // releases it.
                        if (MainActivity.this.overlayChecker == null) {
                            MainActivity.this.overlayChecker = new ActivityCallback(MainActivity.this, MainActivity.this);
                            MainActivity.this.overlayChecker.init();
                        }
                    }

                    MainActivity.this.refreshStatus();


                    // Set last, so onWindowFocusChanged starts refreshing these views only after
                    // all of them are bound.
                    MainActivity.this.initialized = true;

                    NotificationManager nManager = (NotificationManager) MainActivity.this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification with id 101 whenever the settings open;
                    // requireNonNull throws if no notification service comes back.
                    Objects.requireNonNull(nManager).cancel(101);

                    // Service start and stop callbacks repaint the status with the explicit state
                    // instead of the static flag.
                    MainActivity.this.serviceMonitor = new ServiceStatusReceiver(MainActivity.this) {
                        @Override
                        public final void onServiceStarted() {
                            MainActivity.this.updateStatusUi(true);
                        }

                        @Override
                        public final void onServiceStopped() {
                            MainActivity.this.updateStatusUi(false);
                        }
                    };
                    ServiceStatusReceiver monitor = MainActivity.this.serviceMonitor;
                    monitor.receiver = new ServiceStatusBroadcastReceiver(monitor);
                    // Receives only local broadcasts with action serviceStatusChanged; onDestroy
                    // unregisters this receiver.
                    LocalBroadcastManager.getInstance(monitor.context).registerReceiver(monitor.receiver, new IntentFilter("serviceStatusChanged"));
                }
            }
        });

        // Runs before the stub inflates, so only dialogs and toasts that need no settings views
        // can come from the intent here.
        handleIntentAction();
    }

    @Override
    public final void onDestroy() {
        // The receiver exists only after inflation; nulling it marks it as already unregistered.
        if (serviceMonitor != null && serviceMonitor.receiver != null) {
            LocalBroadcastManager.getInstance(serviceMonitor.context).unregisterReceiver(serviceMonitor.receiver);
            serviceMonitor.receiver = null;
        }
        super.onDestroy();
    }

    public void onDonate(View ignored) {
        Intent intent = new Intent(this, DonateActivity.class);
        startActivity(intent);
    }

    public void onEditFilterClicked(View ignored) {
        Intent intent = new Intent(this, FilterActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the info dialog with changelog, rate and close buttons. The mail intent is never
     * started; it only tests whether any app can send mail, which picks one of two messages.
     */
    public void onImpressum(View ignored) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        Intent sendIntent=new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");

                        builder.setMessage(getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0 ?
                                R.string.impressum_message_mailto :
                                R.string.impressum_message_nomailto
                        );
        builder.setTitle(R.string.impressum_title);

        builder.setNegativeButton(R.string.changelog_description, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Reuses showChangelog, which also stores the installed version afterwards.
                MainActivity.this.showChangelog();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.rate_app, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {

                // Tries the store app's market link first and falls back to the store web page
                // when no app handles it.
                final String LINK_PREFIX_PLAYSTORE_APP = "market://details?id=";
                final String LINK_PREFIX_PLAYSTORE_WEB_APP = "https://play.google.com/store/apps/details?id=";
                Context context = MainActivity.this;
                final String appPackageName = context.getPackageName();
                try {
                    Intent mobileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_PREFIX_PLAYSTORE_APP + appPackageName));
                    mobileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(mobileIntent);
                } catch (ActivityNotFoundException e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_PREFIX_PLAYSTORE_WEB_APP + appPackageName));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(browserIntent);
                }
                dialog.dismiss();

            }
        });

        builder.setPositiveButton(R.string.close, new CloseDialogListener());


        AlertDialog dialog = builder.create();
        dialog.show();

        // The message view only exists once the dialog is shown, so links in the message can be
        // made clickable only after show().
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * setIntent makes getIntent return the new intent, so handleIntentAction acts on it instead of
     * the intent that launched the activity.
     */
    @Override //Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        handleIntentAction();
    }

    public void onPermissions(View ignored) {
        // Code 7 shows the request dialog when permissions are missing and, when all are granted,
        // an info dialog with a revoke option.
        checkPermissions(7);
    }

    public void onPositionTitleClicked(View ignored) {
        this.positionListener.userTouched = true;
        this.positionSpinner.performClick();
    }

    /**
     * Only request code 10 is acted on: a grant loads the theme colors and selects color index 1,
     * and a denial restores the saved index in both the pref and the spinner.
     */
    @Override //Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission's result is looked at.
        // An interrupted request gives no result and counts as denied.
        int grantValue = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        if (grantValue == PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("onRequestPermissionsResult: %s = %d", permissions[0], grantValue);
            switch (requestCode) {
                case 10:
                    //Use phone's colors
                    loadThemeColors();
                    // loadThemeColors has already moved pendingColorIndex into savedColorIndex
                    // before this selection.
                    this.colorSpinner.setSelection(1);
                    break;
                default:
                    break;
            }
        } else if (grantValue == PackageManager.PERMISSION_DENIED) {
            switch (requestCode) {
                case 10:
                    Prefs.putInt2(savedColorIndex, this, "colorSpinner");
                    this.colorSpinner.setSelection(this.savedColorIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the settings as soon as state is restored, ahead of the first focus change; the
     * initialized flag set during inflation then stops onWindowFocusChanged from inflating again.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        settingsStub.inflate();
    }

    public void onShapeTitleClicked(View ignored) {
        // Same pattern as the color title: flag the listener, then open the dropdown.
        this.shapeListener.userTouched = true;
        this.shapeSpinner.performClick();
    }

    @Override //Activity
    public final void onStart() {
        super.onStart();
        //onStart() called after onCreate() and onRestart().
        if (Prefs.getBoolean2(this, "checkPermissions", false)) {
            // checkPermissions clears the checkPermissions pref whenever it shows its dialog, so
            // this prompt appears once.
            checkPermissions(NO_REQUEST);
        }
    }

    public void onStatus(View ignored) {
        // performClick toggles the switch and runs its ButtonClickListener, exactly as a tap on
        // the switch would.
        statusSwitch.performClick();
    }

    @Override
    public final void onStop() {
        // Stopping cancels any back-press flow and releases the overlay checker, which exists only
        // after inflation.
        if (backPressHandler != null) {
            backPressHandler.cancel();
        }
        if (overlayChecker != null) {
            overlayChecker.release();
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The first focus change inflates the settings. Regaining focus later refreshes the status
        // and reloads the stored size so the bar matches the pref. Losing it refreshes nothing, so
        // the autorotate alert taking focus doesn't show itself again.
        if (!initialized) {
            settingsStub.inflate();
        } else if (hasFocus) {
            refreshStatus();
            // setProgress notifies SizeBarListener only when the stored value differs from the
            // bar's current progress.
            sizeBar.setProgress(Prefs.getInt2(50, this, "sizeBar"));
        }
    }

    /**
     * Shows the permission dialog for the given request code.
     * Returns true when permissions are missing and a request dialog was shown.
     */
    public final boolean checkPermissions(final int resultRequestCode)
    {
        // Captured once: the Yes button passes this same state to requestSpecialPermission as its
        // permissionType, where 1, 2 and 3 pick the screens.
        final int permissionState = PermissionHandler.getPermissionState(this);
        if (permissionState != 0) //need to get permission
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_needed);
            builder.setMessage(R.string.permission_dialog);

            builder.setNegativeButton(R.string.no, new DismissDialogListener());
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestSpecialPermission(MainActivity.this, permissionState, resultRequestCode);
                }
            });

            //prevent dialog from showing when you start the app from now onwards
            Prefs.putBoolean2(this, "checkPermissions", false);
            builder.create().show();
            return true;
        } else {
            //already approved permissions
            if (resultRequestCode == 7) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permissions);
                builder.setMessage(R.string.permission_dialog_disable);
                builder.setPositiveButton(R.string.ok, new DismissClickListener());

                // Revoke is offered only from Android M on, matching the version check in
                // requestSpecialPermission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setNegativeButton(R.string.revoke, new ConfirmClickListener(this));
                }

                builder.create().show();
            }
            // Returns false whether or not the info dialog showed, so a caller such as the lock
            // button goes ahead right away.
            return false;
        }
    }

    /**
     * Stores the display's current rotation, a Surface rotation value from 0 to 3, as
     * user_rotation and then turns auto-rotate off, so the screen stays where it is. Writing these
     * system settings needs the write-settings permission, which both callers check first.
     */
    public final void lockScreenRotation() {
        int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
        ContentResolver contentResolver = getContentResolver();

        Settings.System.putInt(contentResolver, "user_rotation", currentOrientation); //locks in current orientation
        Settings.System.putInt(contentResolver, "accelerometer_rotation", 0); //turns off auto-rotate
    }

    /**
     * Accent-colors the edit-filter text and makes it open FilterActivity; disableBlacklistEditor
     * undoes both.
     */
    public final void enableBlacklistEditor() {
        this.blacklistEditView = (TextView) findViewById(R.id.blacklistEditFilter);
        this.blacklistEditView.setTextColor(getResources().getColor(R.color.colorAccent));
        this.blacklistEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                // The hook call runs first, then the click is forwarded to onEditFilterClicked.
                MainActivity.this.onEditFilterClicked(v);
            }
        });
    }

    /**
     * Acts only on the promptFilterEnable action: an already enabled service gets a toast,
     * otherwise the enable dialog opens.
     */
    public final void handleIntentAction() {
        if (Objects.equals(this.getIntent().getAction(), "promptFilterEnable")) {
            boolean complete = isAccessibilityServiceEnabled(this, AppChangeDetectorService.class);
            //prompt for permission/enable the feature
            if (complete) {
                Context context = this.getApplicationContext();
                String text = this.getResources().getString(R.string.toast_filter_disabled);
                int duration = Toast.LENGTH_LONG;

                Toast unlockToast = Toast.makeText(context, text, duration);
                unlockToast.show();
            } else {
                this.showAccessibilityDialog(Boolean.FALSE);

            }
            // Clearing the action keeps a later call on the same Intent object from prompting
            // again.
            this.getIntent().setAction("");
        }
    }

    /**
     * The package: URI points the settings screen at this app's own entry. A negative request
     * code, as used for the second screen of type 3, starts the activity without returning a
     * result.
     */
    public final void startSettingsForResult(int Request, String Action) {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(Action, Uri.parse("package:" + context.getPackageName()));
        this.startActivityForResult(intent, Request);
    }
}
