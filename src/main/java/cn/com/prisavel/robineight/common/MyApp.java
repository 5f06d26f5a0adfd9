/*
 * Application object that doubles as the app-wide store, reached through getMg. It keeps the open
 * activities, named Handlers, a screenshot Bitmap, contact data and the login bean. Startup work
 * is deferred to a message on initHandler. That message creates the activity list, then the image
 * folder, and then starts the push, share, crash-report and analytics SDKs. The login bean is read
 * lazily from saved login info and written back on every set.
 */
package cn.com.prisavel.robineight.common;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.prisavel.robineight.bean.ContactBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyConfig;
import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.pgyersdk.crash.PgyCrashManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApp extends Application {

    /**
     * Set in onCreate, so getMg returns null before that.
     */
    private static MyApp instance;

    private ArrayList<Activity> activities;
    private HashMap<String, Handler> handlers = new HashMap<String, Handler>();
    private Bitmap screenShot;
    private LoginBean loginBean;

    public Bitmap getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(Bitmap screenShot) {
        if (this.screenShot != null) {
            // The old bitmap is recycled when replaced, so anyone still holding it must not draw
            // it afterwards.
            this.screenShot.recycle();
        }
        this.screenShot = screenShot;
    }

    public void addHandler(String handlerName, Handler handler) {
        handlers.put(handlerName, handler);
    }

    public Handler getHandler(String handlerName) {
        Handler handler = null;
        try {
            if (!handlers.containsKey(handlerName)) {
                // A missing name is logged with a stack trace and null is returned; nothing is
                // thrown to the caller.
                throw new RuntimeException(handlerName + "don't exit");
            }
            handler = handlers.get(handlerName);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return handler;
    }

    public Handler removeHandler(String handlerName) {
        return handlers.containsKey(handlerName) ? handlers.remove(handlerName) : null;
    }

    private Boolean isFirstApp = false;
    private List<ContactBean> contactBeans;
    private ContactObserver contactObserver;
    /**
     * Created during the Application's field initialization on the main thread, so it is bound to
     * the main looper.
     */
    public Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Until this message runs, activities is null, and addActivity and removeActivity
            // quietly skip their work.
            activities = new ArrayList<>();
            init();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Posting instead of calling init directly lets onCreate return first; init then runs on a
        // later pass of the main loop.
        initHandler.sendEmptyMessage(0);
    }

    private void init() {
        if (CommonUtil.isDebug(this)) {
            // The crash handler is installed only for debug builds.
            CrashHandler.getInstance().init(getApplicationContext());// 有条件打开，方便定位bug
        }
        File imgFolder = new File(MyConfig.path);
        if (!imgFolder.exists()) {
            // mkdirs also creates any missing parent folders.
            imgFolder.mkdirs();
        }

        initGeTui();
        initShareSDK();
        initPgyer();
        initTalkingData();//进行TalkingData统计的初始化

    }

    private void initTalkingData() {
        TCAgent.init(this);
    }

    private void initPgyer() {
        PgyCrashManager.register(this);
    }

    private void initShareSDK() {
        ShareSDK.initSDK(this);
    }

    private void initGeTui() {
        // 初始化个推
        PushManager.getInstance().initialize(getApplicationContext());
    }

    public static MyApp getMg() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public Boolean getIsFirstApp() {
        return isFirstApp;
    }

    public void setIsFirstApp(Boolean isFirstApp) {
        this.isFirstApp = isFirstApp;
    }

    public List<ContactBean> getContactBeans() {
        return contactBeans;
    }

    public void setContactBeans(List<ContactBean> contactBeans) {
        this.contactBeans = contactBeans;
    }

    public ContactObserver getContactObserver() {
        return contactObserver;
    }

    public void setContactObserver(ContactObserver contactObserver) {
        this.contactObserver = contactObserver;
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<Activity> activities) {
        this.activities = activities;
    }

    public LoginBean getLoginBean() {
        if (loginBean == null) {
            // Parsed from the stored "loginBean" JSON and cached. While the cached value is null,
            // each call parses again.
            loginBean = GsonTools.jsonToBean(HelpTools.getLoginInfo("loginBean"), LoginBean.class);
        }
        return loginBean;
    }

    public void setLoginBean(LoginBean loginBean) {
        // Updates the cache and persists the JSON, so a later process can read it back through
        // getLoginBean.
        this.loginBean = loginBean;
        HelpTools.insertLoginInfo("loginBean", GsonTools.beanToJson(loginBean));
    }
}
