/*
 * Application object holding process-wide state in static fields: the instance itself, the
 * settings, a main-thread Handler and the logger. It also builds the repository and billing
 * managers lazily. onCreate fills instance and settings, so both are null until the application is
 * created. showToast keeps a single toast on screen and routes calls from other threads through
 * mainHandler.
 */
package com.dortavan.btcticker;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dortavan.btcticker.gcm.GcmRegistrar;

import unnamed.AlertRegistry;
import unnamed.AlertRepository;
import unnamed.BillingLicenseManager;
import unnamed.BillingManager;
import unnamed.ComponentLog;
import unnamed.InMemoryAlertRegistry;
import unnamed.NullBillingService;
import unnamed.SharedPrefsAlertRepository;
import unnamed.ThreadUtils;

public class TickerApp extends Application {

    public static AppSettings settings;

    public static TickerApp instance;
    public static final ComponentLog logger;

    public Thread mainThread;

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        //init logging engine
        if (ComponentLog.packagePrefix == null) {
            ComponentLog.packagePrefix = TickerApp.class.getPackage().getName();
            ComponentLog.tagPrefix = "BTCTICKER";
            ComponentLog.enabledByDefault = false;
        }

        logger = new ComponentLog(TickerApp.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because static code such as UserIdentity.isNetworkAvailable and
        // NotificationActionReceiver reaches the application through this field.
        instance = this;

        mainThread = Thread.currentThread();

        UserIdentity.initialize(this);

        settings = new AppSettings(this);

        GcmRegistrar.initialize(this);
    }

    public AlertRegistry getPendingRequests() {
        return InMemoryAlertRegistry.getInstance();
    }

    private AlertRepository repository;

    public AlertRepository getRepository() {
        // Created on the first call and reused afterwards.
        if (repository == null) {
            repository = new SharedPrefsAlertRepository();
        }
        return repository;
    }

    private BillingManager billing;

    public BillingManager getBilling() {
        if (billing == null) {
            // Because isBillingSupported returns false, this always picks NullBillingService.
            if (UserIdentity.isBillingSupported())
                billing = new BillingLicenseManager();
            else
                billing = new NullBillingService();
        }
        return billing;
    }

    Toast toast;
    public void showToastRes(int stringResId, int length) {
        showToast(getString(stringResId), length);
    }

    public void showToast(String message, int length) {
        if (ThreadUtils.isMainThread()) {
            // The previous toast is cancelled first, so rapid calls replace the message instead of
            // queueing.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(TickerApp.instance, message, length);
            toast.show();
        }
        else {
            TickerApp.mainHandler.post(new ToastRunnable(this, message, length));
        }
    }

}
