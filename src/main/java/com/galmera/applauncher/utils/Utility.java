/*
 * Static helpers and constants for an app that launches other apps, picks default apps and watches
 * notifications, media, memory and processes. The set...Package methods each choose a default app
 * for one role, such as browser, camera or calendar. Each resolves only while its preference key
 * is empty, and some fall back to AppInfoDataSource when the platform finds nothing. Other groups
 * read MediaStore for recent media and counts, read /proc/meminfo and ActivityManager for memory
 * figures, and format sizes, battery values and times. getRunningProcess or getRunningProcess23
 * build raw process lists that getTaskInfoList merges and orders. A ';'-terminated notification
 * package list lives in default shared preferences and is seeded, read and edited by the methods
 * near the end.
 */
package com.galmera.applauncher.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galmera.applauncher.MusicActivity;
import com.galmera.applauncher.ProcessApp;
import com.galmera.applauncher.R;
import com.galmera.applauncher.services.AlarmService;
import com.galmera.applauncher.utils.models.AndroidAppProcess;
import com.galmera.applauncher.utils.models.Stat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the class is used without an instance, and its mutable static fields
 * are shared by every caller in the process.
 */
public class Utility {
    /**
     * Static holders that this class never assigns; their values come from code that sets them,
     * and they stay until replaced.
     */
    public static FlashLight powerled;
    public static NotificationLauncherBar smartNotificationBar;
    public static NotificationLauncherBarExpandable smartNotificationBarExpandable;
    /**
     * Distinct request codes, so results keyed by request code can be told apart.
     */
    public static final int uninstallRequestCode = 100;
    public static final int appInfoRequestCode = 101;
    public static final int deviceAdminRequestCode = 102;
    public static final int googleVoiceRequestCode = 103;
    public static final int notificationID = 598;

    /**
     * Full action names in the app's own namespace, so they cannot clash with actions that other
     * apps broadcast.
     */
    public static final String ActionFlashlightOn = "com.galmera.applauncher.ActionFlashlightOn";
    public static final String ActionFlashlightOff = "com.galmera.applauncher.ActionFlashlightOff";
    public static final String ActionMemoryUsage = "com.galmera.applauncher.ActionMemoryUsage";
    public static final String ActionCancelNotification = "com.galmera.applauncher.ActionCancelNotification";
    public static final String ActionHeadphoneUnplugged = "com.galmera.applauncher.ActionHeadphoneUnplugged";
    public static final String ActionHeadphoneUnpluggedEvent = "com.galmera.applauncher.ActionHeadphoneUnpluggedEvent";
    public static final String ActionHeadphonePlugged = "com.galmera.applauncher.ActionHeadphonePlugged";
    public static final String ActionHeadphonePluggedEvent = "com.galmera.applauncher.ActionHeadphonePluggedEvent";
    /**
     * Short keys and event names with no package prefix, except notificationBroadcastEvent, which
     * uses the same namespace as the actions above.
     */
    public static final String appInitialization = "appInitialization";
    public static final String appInfoAddEvent = "appInfoAddEvent";
    public static final String appInfoRemoveEvent = "appInfoRemoveEvent";
    public static final String touchCirclePositionY = "touchCirclePositionY";
    public static final String SlideDirection = "SlideDirection";
    public static final String notificationBroadcastEvent = "com.galmera.applauncher.NOTIFICATION_LISTENER";
    public static final String screenOnBroadcastEvent = "screenOnBroadcastEvent";
    public static final String mediaBroadcastEvent = "mediaBroadcastEvent";
    public static final String musicActivityBroadcastEvent = "musicActivityBroadcastEvent";
    public static final String flashlightBroadcastEvent = "flashlightBroadcastEvent";
    public static final String fingerShake = "fingerShake";
    /**
     * Log tag used by every Log.d call in this class.
     */
    public static final String TAG = "Panda";

    public static int updateRunningPackageInterval = 1500;
    public static int updateInterval = 2000;
    public static int notificationIconUpdateInterval = 50;
    public static final int iconScale = 9;
    public static final int iconScaleNotificationBar = 11;
    public static final int iconScaleNotification = 12;
    public static final int memoryUsageWarningPercent = 75;

    /**
     * Pseudo package name in the app's own namespace, not an installed app. launchPackage and
     * getLaunchIntent route it to MusicActivity, and getAppInternalIcon gives it a bundled
     * drawable.
     */
    public static final String HeadphoneApplication = "com.galmera.applauncher.headphones";

    /**
     * Preference keys. recentPackages holds a ';'-terminated list of package names that
     * initRecentPackages writes.
     */
    public static final String newPackages = "newPackages";
    public static final String recentPackages = "recentPackages";
    public static final String recentUpdateAction = "recentUpdateAction";
    public static final String recentRemoveAction = "recentRemoveAction";
    public static final String activeContacts = "recentContacts";

    public static final String PreferenceName = "Assistant";
    public static final String QuestProcessTimer = "QuestProcessTimer";
    public static final String QuestProcessValue = "QuestProcessValue";
    public static final String latestPictureTakenDate = "latestPictureTakenDate";
    public static final String latestMediaID = "latestMediaID";

    // preference keys of the default apps
    public static final String assistantPackage = "assistantPackages";
    /**
     * Each key is read and written by the matching set...Package method. Most of them store an
     * empty string when no app is found, so a later call tries again.
     */
    public static final String browserPackage = "browserPackage";
    public static final String calculatorPackage = "calculatorPackage";
    public static final String calendarPackage = "calendarPackage";
    public static final String cameraClass = "cameraClass";
    public static final String cameraPackage = "cameraPackage";
    public static final String clockPackage = "clockPackage";
    public static final String contactsPackage = "contactsPackage";
    public static final String dialerPackage = "dialerPackage";
    public static final String emailPackage = "emailPackage";
    public static final String fileManagerPackage = "fileManagerPackage";
    public static final String fourthMenuPackage = "fourthMenuPackage";
    public static final String galleryPackage = "galleryPackage";
    public static final String messagePackage = "messagePackage";
    public static final String musicPackage = "musicPackage";

    public static final String GmailPackage = "com.google.android.gm";
    public static final String MapsPackage = "com.google.android.apps.maps";
    /**
     * Calculator candidates. setCalculatorPackage starts from the first and may switch to the
     * second or third when they are installed.
     */
    public static String defaultCalculatorPackage = "com.sec.android.app.popupcalculator";
    public static String defaultCalculatorPackage2 = "com.android.calculator2";
    public static String defaultCalculatorPackage3 = "com.htc.calculator";
    /**
     * Tried in array order by getDefaultPackages; the first installed entry becomes the gallery.
     */
    static public String[] defaultGalleryPackages = {"com.sec.android.gallery3d", "com.google.android.apps.photos", "com.android.gallery", "com.htc.album"};
    /**
     * Checked in array order by setFileManagerPackage with isPackageExist; the first installed
     * entry wins.
     */
    final static public String[] defaultFileManagerPackage = {"com.sec.android.app.myfiles", "com.android.fileexplorer", "com.rhmsoft.fm", "com.estrongs.android.pop", "fm.clean", "com.metago.astro", "com.speedsoftware.explorer", "com.speedsoftware.rootexplorer", "com.cyanogenmod.filemanager", "com.lge.filemanager", "com.htc.filemanager", "com.lenovo.FileBrowser", "com.huawei.hidisk","com.meizu.filemanager", "com.android.mifileexplorer","com.rhmsoft.fm.hd","com.asus.filemanager","com.mobisystems.fileman","com.lonelycatgames.Xplore","com.rhmsoft.fm","com.metago.astro.pro","com.estrongs.android.pop.pro","nextapp.fx","xcxin.fehd","xcxin.filexpert","com.tencent.FileManager","com.domobile.efile","com.qihoo.explorer","com.xunlei.fileexplorer","com.hufeng.filemanager","explorer.file.manager","com.onegogo.explorer","com.acr.sdfilemanager","com.ghisler.android.TotalCommander","com.duyhoang.filemanager","pl.solidexplorer2","com.estrongs.android.pop","com.rhmsoft.fm","com.alphainventor.filemanager","com.Adcoms.FileSystem"};
    final static public String[] defaultFileManagerNames = {"File Manager", "File Explorer", "\u6587\u4ef6\u7ba1\u7406",
            "\u0627\u0644\u0645\u0644\u0641\u0627\u062a", "gestionnaire de fichiers", "Dateimanager",
            "\u092b\u093c\u093e\u0907\u0932 \u092a\u094d\u0930\u092c\u0902\u0927\u0915",
            "\u30d5\u30a1\u30a4\u30eb\u30de\u30cd\u30fc\u30b8\u30e3\u30fc", "\ud30c\uc77c \uad00\ub9ac\uc790",
            "pengurus fail", "gerenciador de arquivos",
            "\u0444\u0430\u0439\u043b\u043e\u0432\u044b\u0439 \u043c\u0435\u043d\u0435\u0434\u0436\u0435\u0440",
            "gestor de archivos", "\u0e08\u0e31\u0e14\u0e01\u0e32\u0e23\u0e44\u0e1f\u0e25\u0e4c",
            "qu\u1ea3n l\u00fd t\u1eadp tin"};
    final static public String[] defaultGalleryNames = {"Gallery", "QuickPic", "Photos", "\u76f8\u518c", "\u76f8\u518a",
            "\u7167\u7247", "\u0917\u0947\u0932\u0930\u0940", "\u0924\u0938\u094d\u0935\u0940\u0930",
            "\u30d5\u30a9\u30c8\u30ae\u30e3\u30e9\u30ea\u30fc", "\u30d5\u30a9\u30c8", "\uc0ac\uc9c4",
            "\uac24\ub7ec\ub9ac", "\u30ae\u30e3\u30e9\u30ea\u30fc", "\u5199\u771f",
            "\u0924\u0938\u094d\u0935\u0940\u0930", "Foto", "\u0424\u043e\u0442\u043e",
            "\u0e20\u0e32\u0e1e\u0e16\u0e48\u0e32\u0e22", "h\u00ecnh ch\u1ee5p", "\u0635\u0648\u0631"};
    final static public String[] defaultCameraNames = {"Camera", "\u7167\u76f8\u673a", "\u7167\u76f8\u6a5f",
            "\u0627\u0644\u0629 \u062a\u0635\u0648\u064a\u0631", "cam\u00e9ra", "Kamera",
            "\u0915\u0948\u092e\u0930\u093e", "\u30ab\u30e1\u30e9", "\uce74\uba54\ub77c", "C\u00e2mera",
            "\u043a\u0430\u043c\u0435\u0440\u0430", "camara", "\u0e01\u0e25\u0e49\u0e2d\u0e07", "m\u00e1y \u1ea3nh"};
    /**
     * Clock candidates in priority order for setClockPackage. The same names appear again inside
     * notificationPackages.
     */
    public static final String[] clockPackages = {"com.sec.android.app.clockpackage","com.android.deskclock","com.google.android.deskclock", "com.htc.android.worldclock", "com.motorola.blur.alarmclock", "com.sonyericsson.alarm", "com.sonyericsson.organizer", "zte.com.cn.alarmclock", "com.lge.clock"};

    /**
     * Exact names matched by isLauncherPackage. A match counts as a launcher even when that
     * package is not the current home app.
     */
    public static final String[] launcherPackages = {"com.sec.android.app.launcher","com.hola.launcher","com.teslacoilsw.launcher","me.everything.launcher","com.google.android.launcher","home.solo.launcher.free","com.campmobile.launcher","com.anddoes.launcher","com.gau.go.launcherex","ginlemon.flowerfree","com.buzzpia.aqua.launcher","com.apusapps.launcher","com.cma.launcher.lite","com.ksmobile.launcher","com.cm.launcher","com.tul.aviate","com.tencent.qlauncher.lite","com.actionlauncher.playstore","com.gtp.nextlauncher.trial","com.gtp.nextlauncher.theme.classic2","com.teslacoilsw.launcher.prime","com.appx.one2.launcher","com.android.launcher","com.google.android.googlequicksearchbox","com.nokia.z","com.microsoft.launcher","com.tsf.shell","com.lx.launcher8","com.kk.launcher","tdt.galaxys6.theme.launcher","com.cooeeui.zenlauncher","com.real.launcher.wp.ten","com.honeycomb.home","com.zeroteam.zerolauncher","com.xlythe.saolauncher","com.ss.launcher2","com.freecup.launcher","com.qihoo360.launcher","com.gtp.launcherlab","com.gtp.nextlauncher.theme.future","com.syfiber.top.launcher","jp.united.app.ccpl","com.nd.android.launcher91","com.l.launcher","com.powerpoint45.launcher","com.fly.launcher","com.leo.iswipe","com.picoo.launcher","com.amigo.navi","com.hummer.launcher","vn.egame.etheme.launcher","com.lollipop.launcher","com.duapps.dulauncher","com.asus.launcher","com.jiubang.go.mini.launcher","jp.co.a_tm.android.launcher","com.alexdesign.theme.fluogreen","com.so.launcher","app.cobo.launcher","com.afast.launcher","com.mobint.hololauncher.hd","com.htc.idlescreen.shortcut","com.lge.launcher2",
            "com.google.android.gms"};

    /**
     * Exact names matched by isExcludedPackages; getRecentApps drops these from the recent list.
     */
    public static final String[] excludedPackages = {"com.google.android.syncadapters.contacts","com.google.android.gms",
            "com.samsung.android.app.gestureservice","com.sec.android.provider.badge",
            "com.android.defcontainer",
            "com.android.providers.calendar",
            "com.google.android.syncadapters.calendar",
            "com.sec.android.widgetapp.activeapplicationwidget",
            "com.sec.android.widgetapp.easymodecontactswidget",
            "com.sec.android.app.popupuireceiver",
            "com.sec.android.widgetapp.digitalclockeasy",
            "com.sec.android.GeoLookout",
            "com.samsung.android.app.headlines",
            "com.samsung.android.MtpApplication",
            "com.android.providers.userdictionary",
            "com.svox.pico",
            "com.google.android.partnersetup",
            "com.android.providers.media",
            "com.android.documentsui",
            "com.sec.android.app.taskmanager",
            "com.android.keychain",
            "com.samsung.android.provider.filterprovider",
            "com.samsung.android.app.watchmanagerstub",
            "com.sec.android.service.cm",
            "com.sec.android.automotive.drivelink",
            "com.android.incallui",
            "android",
            "com.samsung.android.sdk.samsunglink",
            "com.sec.spp.push",
            "com.android.musicfx",
            "com.android.externalstorage",
            "com.android.packageinstaller",
            "com.sec.android.app.twdvfs",
            "com.android.systemui",
            "com.htc.android.htcime",
            "com.sec.android.inputmethod",
            "com.verizon.familybase.companion",
            "com.htc.idlescreen.shortcut",
            "com.google.android.location",
            "com.android.stk",
            "com.android.providers.downloads",
            "com.htc.plugin.news",
            "com.htc.providers.settings",
            "com.htc.provider.settings",
            "com.android.providers.htcCheckin",
            "com.htc.sensetv_home",
            "com.samsung.groupcast",
            "com.verizon.vzwavs",
            "org.codeaurora.bluetooth",
            "com.motorola.android.omadm.sprint.dataservice",
            "com.google.android.setupwizard",
            "com.sprint.w.installer",
            "com.locationlabs.sparkle.yellow.pre",
            "com.motorola.context",
            "com.motorola.ccc.devicemanagement",
            "com.motorola.motocare",
            "com.sec.pcw.device",
            "com.samsung.android.app.galaxyfinder",
            "com.sec.android.app.FileShareServer",
            "com.samsung.android.app.assistantmenu",
            "com.samsung.android.sdk.samsunglink",
            "com.telecomsys.directedsms.android.SCG",
            "com.google.android.googlequicksearchbox",
            "com.facebook.appmanager",
            "com.facebook.system",
            "us.com.dt.iq.appsource.tmobile",
            "com.google.android.webview",
            "com.miui.analytics",
            "com.miui.mipub",
            "com.miui.pass",
            "com.miui.cleanmaster"};

    /**
     * Iterated in order by getGoogleApps; only entries that AppInfoDataSource returns with a
     * non-empty package are kept.
     */
    public static final String[] GoogleAppsPackages = {"com.google.android.googlequicksearchbox","com.android.chrome","com.google.android.gm","com.android.vending","com.google.android.apps.maps","com.google.android.GoogleCamera","com.google.android.apps.photos","com.google.android.youtube","com.google.android.deskclock","com.google.android.apps.plus","com.google.android.apps.docs","com.google.android.calendar","com.google.android.street","com.google.android.music","com.google.android.videos","com.google.android.apps.docs.editors.docs","com.google.android.apps.translate","com.google.android.play.games","com.google.android.apps.books","com.google.android.apps.genie.geniewidget","com.google.android.talk","com.google.android.apps.messaging","com.google.earth","com.google.android.apps.walletnfcrel","com.google.android.apps.fitness","com.google.android.apps.androidify","com.google.android.apps.docs.editors.slides","com.google.android.apps.docs.editors.sheets","com.google.android.apps.pdfviewer","com.google.android.apps.youtube.music","com.google.android.apps.gmoney","com.google.android.apps.googlevoice","com.google.android.apps.hangoutsdialer","com.google.android.apps.magazines","com.google.android.apps.adm","com.google.android.keep","com.niksoftware.snapseed","com.google.android.maps.mytracks"};

    /**
     * Assistant candidates. getAssistantPackages keeps the installed ones in this order and falls
     * back to the first installed entry when no valid choice is stored.
     */
    public static final String[] assistantPackages = {"com.google.android.googlequicksearchbox",
            "com.microsoft.cortana", "com.speaktoit.assistant", "com.nuance.balerion",
            "com.brainyfriends.voice.game.pocket.blonde", "com.artificialsolutions.teneo.va.prod",
            "com.itsmylab.jarvis", "com.itsmylab.jarvispro", "it.evec.jarvis", "com.velldrin.smartvoiceassistant",
            "com.velldrin.smartvoiceassistant.pro", "yourapp24.android.tools.alice_lite",
            "yourapp24.android.tools.aivc", "uet.mdnteam.vav", "andy.xml", "com.cenker.yardimci.app",
            "com.buronya.asistanb", "com.turkcellteknoloji.MobilAsistan", "com.cenker.com.yardimciga.app",
            "com.voice.assistant.main", "com.baidu.voiceassistant", "com.wowenwen.yy", "com.chongdong.cloud",
            "com.mobvoi.baiding", "com.iflytek.cmcc", "net.flyingwind.mvhelper", "com.hmg.SiriCN", "com.vlingo.midas",
            "com.google.android.voicesearch", "com.iflytek.android.viafly.news", "com.tianming", "com.iflytek.viafly",
            "com.intelligent.voice.commands", "com.velldrin.smartvoiceassistant", "com.viash.voice_assistant",
            "com.croak.it", "com.loongme.activity", "com.miui.voiceassist", "com.bulletproof.voicerec.intern",
            "com.magnifis.parking", "com.pannous.voice.actions.free", "andy2.xml", "co.uk.samsnyder.pa",
            "com.charlotte", "com.meenakshi.lie", "com.testa.databot", "com.brandall.nutter",
            "com.virtualization.threedpalfreev", "com.hound.android.app", "com.brainyfriends.voice",
            "com.brainyfriends.voice.virtual.friend", "com.bitbyte.voiceassistant", "com.heaven.assistant",
            "com.sherpa.asistentesherpa", "jp.co.yahoo.android.vassist"};

    public static final String[] marketPackages = {"com.android.vending", "com.tencent.android.qqdownloader",
            "com.baidu.appsearch", "com.qihoo.appstore", "com.xiaomi.market", "com.huawei.appmarket",
            "com.sec.android.app.samsungapps", "com.wandoujia.phoenix2", "com.yingyonghui.market",
            "com.letv.app.appstore", "com.oppo.market", "com.lenovo.leos.appstore", "zte.com.market",
            "com.hiapk.marketpho", "com.hzay.market"};

    public static String GoogleNowLauncherPackage = "com.google.android.launcher";
    public static String GoogleNowSearchPackage = "com.google.android.googlequicksearchbox";

    /**
     * Exact names matched by isPackagesCantCancelled. The field is non-final, so the array can be
     * swapped at runtime.
     */
    public static String[] PackagesCantCancelled = {"com.facebook.orca"};

    /**
     * Preference key of the stored ';'-terminated notification package list.
     * initNotificationPackages seeds it, and the add and remove methods edit it.
     */
    public static String definedNotificationPackages = "definedNotificationPackages";

    /**
     * Seed source for initNotificationPackages and row source for getNotificationAppList, whose
     * rows follow this order. The telecom and phone entries sit next to each other in the Phones
     * group, and getNotificationAppList relies on that when it drops one of them.
     */
    public static String[] notificationPackages = {
            "com.google.android.googlequicksearchbox", "com.facebook.katana",
            "com.facebook.orca", "com.whatsapp", "com.tencent.mm",
            "com.tencent.mobileqq", "com.skype.raider", "com.viber.voip",
            "jp.naver.line.android", "com.kakao.talk", "kik.android",
            "com.immomo.momo", "com.instagram.android", "com.snapchat.android",
            "co.vine.android", "com.tinder", "com.twitter.android",
            "com.bsb.hike", "com.facebook.lite", "com.imo.android.imoim",
            "com.sgiggle.production", "com.linkedin.android",
            "com.freefacetimevideocalling3g.faetimevideocahtforandroid",
            "com.pinterest", "com.tumblr", "com.google.android.talk",
            "com.google.android.apps.plus",
            "com.yahoo.mobile.client.android.flickr",
            "com.jnj.mocospace.android", "com.oovoo",
            "com.enflick.android.TextNow", "com.pinger.textfree",
            "com.tumblr", "com.xiaomi.channel", "com.pof.android",
            "com.badoo.mobile", "tv.periscope.android",
            "com.myyearbook.m", "com.meetup",
            "com.gogii.textplus", "com.quora.android",
            "me.nextplus.smsfreetext.phonecalls",
            "com.zoosk.zoosk", "com.okcupid.okcupid",
            "younow.live", "com.quoord.tapatalkpro.activity",
            "com.wephoneapp", "me.dingtone.app.im",
            "com.askfm",
            "com.futurebits.instamessage.free", "com.jb.gosms",
            "com.twoo", "net.lovoo.android", "com.taggedapp",
            "com.talkatone.android", "me.dingtone.app.im", "com.imo.android.imoimbeta",
            "com.chaatz", "com.chaatz.lite", "com.jiochat.jiochatapp",
            "org.telegram.messenger", "com.nimbuzz", "com.instanza.baba", "cn.com.fetion", "im.yixin",

            // Phones
            "com.android.contacts", "com.android.mms",
            "com.google.android.gm", "com.google.android.apps.messaging",
            "com.google.android.apps.hangoutsdialer",
            "com.android.server.telecom", "com.android.phone",
            "com.yahoo.mobile.client.android.mail", "com.microsoft.office.outlook",
            "com.my.mail", "com.google.android.apps.inbox",
            "ru.mail.mailapp",

            // News
            "com.hipu.yidian", "com.ss.android.article.news", "com.jiemian.news",
            "com.netease.newsreader.activity", "com.sohu.newsclient",
            "com.tencent.news", "com.myzaker.ZAKER_Phone", "com.baidu.news",
            "com.zhihu.daily.android", "com.ifeng.news2",
            "com.cnn.mobile.android.phone", "com.yahoo.mobile.client.android.yahoo",
            "com.google.android.apps.genie.geniewidget",
            "com.aol.mobile.aolapp", "com.foxnews.android",
            "it.pinenuts.rassegnastampa", "com.guardian",
            "com.washingtonpost.android", "wsj.reader_sp", "com.nytimes.android",
            "com.ft.news", "com.mobilesrepublic.appy", "bbc.mobile.news.ww", "com.eterno",
            "com.toi.reader.activities", "com.devhd.feedly", "com.noinnion.android.greader.readerpro",
            "flipboard.app", "com.ideashower.readitlater.pro", "com.google.android.apps.magazines",
            "com.zinio.mobile.android.reader", "au.com.shiftyjelly.pocketcasts",
            "com.bambuna.podcastaddict", "com.buzzfeed.android", "com.reddit.frontpage",
            "com.zumobi.msnbc", "com.abc.abcnews", "com.usatoday.android.news",
            "mnn.Android", "com.microsoft.amp.apps.bingnews",
            "io.gonative.android.llpmb", "com.july.ndtv", "com.mobstac.thehindu",
            "com.barisefe.indianewspapers", "in.AajTak.headlines", "com.nis.app",
            "com.winit.starnews.hin", "com.divum.ibn", "com.drippler.android.updates",
            "com.ideashower.readitlater.pro", "com.andrewshu.android.reddit",
            "com.elysiumlabs.newsbytes", "com.TrendsToday.TrendsToday",
            "com.lockscreen.zuppit", "com.daingo.news.indonesia",
            "com.ertanto.kompas.official", "com.indonesia.news",
            "com.at.notcias.de.brasil", "uk.co.bbc.brasil",
            "com.til.timesnews", "com.ndtv.india", "com.hindi.jagran.android.activity",
            "com.zeenews.news", "com.queppelin.patrika", "net.aljazeera.arabic",
            "net.aljazeera.english", "com.treemolabs.apps.cbsnews", "jp.co.yahoo.android.yjtop",
            "jp.co.yahoo.android.news", "jp.gocro.smartnews.android", "jp.co.allfree.newspaper",
            "com.yahoo.mobile.client.android.newstw", "com.yahoo.infohub", "com.now.newsapp",
            "com.nextmedia", "com.zb.sph.zaobaosingapore", "com.jailbase.mobile_app",
            "com.particlenews.news", "com.nim.discovery", "org.npr.one",
            "org.npr.android.news", "com.univision.noticias",
            "com.pch.frontpage", "com.thomsonreuters.reuters",
            "net.solomob.android.newshog", "com.dailymail.online",
            "com.nbcuni.telemundostations.puertorico", "com.cmcm.indianews",
            "com.et.reader.activities", "com.pandora.android", "fm.player",

            // Shopping
            "com.ebay.mobile", "com.amazon.mShop.android.shopping",
            "com.contextlogic.wish",
            "com.alibaba.aliexpresshd", "com.airbnb.android", "com.application.zomato",
            "com.application.zomato.ordering", "com.flipkart.android", "com.yelp.android"
            , "com.offerup", "com.abtnprojects.ambatana",
            "com.walmart.android", "com.thirdrock.fivemiles", "com.groupon",
            "com.mercariapp.mercari", "com.mcdonalds.app", "com.poshmark.app",
            "com.contextlogic.geek", "com.amazon.now", "com.usablenet.mobile.walgreen",
            "com.wishabi.flipp", "com.tophatter", "com.ibotta.android",
            "com.whaleshark.retailmenot", "com.ecg.close5", "com.contextlogic.home",
            "com.jet.jet.app", "com.c51", "com.ebates",
            "com.ebay.redlaser", "com.biggu.shopsavvy", "com.ScanLife",
            "com.bestbuy.android", "com.target.ui", "com.gamma.scan",
            "com.livingsocial.www", "com.shopkick.app", "com.wallapop",
            "com.etsy.android", "com.ubercab", "me.lyft.android",
            "com.expedia.bookings", "com.tripadvisor.tripadvisor", "com.booking",
            "gbis.gbandroid", "com.trivago", "com.united.mobile.android",
            "com.delta.mobile.android", "com.southwestairlines.mobile", "com.aa.android",
            "com.hcom.android", "com.eat24.app", "com.grubhub.android",

            // Schedule
            "com.google.android.calendar", "com.android.calendar", "org.withouthat.acalendar",
            "org.withouthat.acalendarplus", "com.popularapp.periodcalendar", "com.alt12.pinkpadpro",
            "jp.kirei_r.sp.diary_free", "com.lbrc.PeriodCalendar", "com.period.tracker.lite",
            "com.alt12.pinkpadpro", "com.period.tracker.deluxe",
            "com.sec.android.app.clockpackage","com.android.deskclock","com.google.android.deskclock", "com.htc.android.worldclock", "com.motorola.blur.alarmclock", "com.sonyericsson.alarm", "com.sonyericsson.organizer", "zte.com.cn.alarmclock", "com.lge.clock",
            "com.weather.Weather", "com.handmark.expressweather", "com.accuweather.android",
            "com.droid27.transparentclockweather", "com.aws.android", "com.wunderground.android.weather",
            "mobi.infolife.ezweather", "com.acmeaom.android.myradar", "mobi.infolife.ezweather.widget.clockandweather",
            "com.apalon.weatherlive.free", "com.devexpert.weather", "com.yahoo.mobile.client.android.weather", "com.morecast.weather",
            "com.macropinch.swan", "com.gau.go.launcherex.gowidget.weatherwidget"

    };

    /**
     * Exact names matched by isClickToClearNotificationPackages.
     */
    public static final String[] clickToClearNotificationPackages = {"com.facebook.katana", "com.android.phone", "com.android.server.telecom"};

    /**
     * Exact names matched by isIconShowedNotificationPackages.
     */
    public static final String[] iconShowedNotificationPackages = {"com.google.android.gm", "com.facebook.orca", "com.tencent.mm", "com.whatsapp", "jp.naver.line.android",
            "com.linecorp.linelite", "com.imo.android.imoim"};

    /**
     * Index order matters: getNotificationAppList checks entry 1 and then entry 0 against adjacent
     * rows. isPhonePackages matches either entry, and such packages open the call log instead of a
     * launch intent.
     */
    public static final String[] phonePackages = {"com.android.phone", "com.android.server.telecom"};

    /**
     * Exact names matched by isTouchCircleDisappearPackages.
     */
    public static final String[] touchCircleDisappearPackages = {
            "com.google.android.youtube",
            "com.bsplayer.bspandroid.free",
            "gpc.myweb.hinet.net.PopupVideo",
            "afzkl.development.mVideoPlayer",
            "com.mxtech.videoplayer.ad",
            "org.videolan.vlc.betav7neon",
            "org.videolan.vlc",
            "com.wondershare.player",
            "com.kmplayer",
            "com.kmplayerpro",

            "com.aimp.player",
            "video.audio.mp3.player.editor",
            "video.player.audio.player.music",
            "com.gretech.gomplayerko",

            "com.bsplayer.bspandroid.full",

            "com.netflix.mediaclient",
            "com.tr.videoplayer3",
            "com.archos.mediacenter.videofree",
            "com.archos.mediacenter.video",
            "com.hulu.plus",
            "org.xbmc.kodi",
            "videoplayer.mediaplayer.hdplayer",
            "com.multimedia.player",
            "com.zgz.supervideo",
            "pl.openrnd.allplayer",
            "video.audio.mp3.player.editor",
            "com.tr.videoplayer3",
            "com.kusote.videoplayer",
            "imx.video.player",
            "media.video.videoplayer",
            "media.hd.video.player",
            "com.mine.videoplayer",
            "com.mbapp.video",
            "com.perfect.player",
            "com.google.android.videos",
            "com.hbo.hbonow",
            "com.imdb.mobile",
            "com.gotv.crackle.handset",
            "com.tubitv",
            "com.undertap.watchlivetv"

    };

    public static int launchAppDelayTime = 50;
    public static int alphaDelayTime = 200;
    /**
     * Evaluated once when the class loads, so it keeps the external storage path of that moment.
     * backupApk creates the folder on demand and writes APK copies into it.
     */
    public static final String backupFolder = Environment.getExternalStorageDirectory() + "/ApkBackup";

    /**
     * Mutable list shared by all callers; clearNotificationPackagesCantCancelled removes entries
     * from it by index.
     */
    public static List<MessageInfo> notificationList = new ArrayList<>();

    public static String DiamondTapLevel = "DiamondTapLevel";
    public static String DiamondTapScore = "DiamondTapScore";
    public static String DiamondTapNumbers = "DiamondTapNumbers";
    public static String RateUs = "RateUs";
    public static String RateDialogOpenTimes = "RateDialogOpenTimes";
    public static String LastRunningProcess = "LastRunningProcess";
    public static String MenuSelection = "MenuSelection";
    public static String ServiceRunning = "ServiceRunning";
    public static String isWelcomeDisplayed = "isWelcomeDisplayed";
    public static String isToolsOn = "isToolsOn";
    public static String panelThemeStyle = "panelThemeStyle";
    public static String appNameDisplay = "appNameDisplay";
    public static String launcherBar = "launcherBar";
    public static String expandableNotification = "expanableNotification";
    public static boolean isAdAvailable = false;
    public static boolean powerOnoff = false;

    /**
     * Writes with commit, so the new value is on disk before the method returns.
     */
    public static void initRecentPackages(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String recentApps = sharedPrefs.getString(recentPackages, "");
        // A stored value with at most one entry triggers a fresh scan: both "" and "com.a;" split
        // into a single element. A longer stored list is kept as it is.
        if (recentApps.isEmpty() || recentApps.split(";").length == 1) {
            recentApps = getRecentApps(context);
            sharedPrefs.edit().putString(recentPackages, recentApps).commit();
        }
    }

    /**
     * True only when appPackage equals the resolved home package. getDefaultLauncherPackageName
     * returns "" when no single home app is set, and then only an empty appPackage matches.
     */
    public static boolean isDefaultLauncherPackages(Context context, String appPackage) {
        if (getDefaultLauncherPackageName(context).equals(appPackage)) {
            return true;
        }else
            return false;

    }

    /**
     * Checks the fixed list first and then the current home app, so a launcher missing from the
     * list still counts when it is the default.
     */
    public static boolean isLauncherPackage(Context context, String appPackage) {
        for (int i=0;i<launcherPackages.length; i++) {
            if (launcherPackages[i].equals(appPackage)) {
                return true;
            }
        }

        if (getDefaultLauncherPackageName(context).equals(appPackage)) {
            return true;
        }else
            return false;

    }


    /**
     * context is not read. The test is an exact, case-sensitive match, and the loop stops at the
     * first hit.
     */
    public static boolean isExcludedPackages(Context context, String notificationPackage) {
        boolean exist = false;
        for (int i=0;i<excludedPackages.length; i++) {
            if (excludedPackages[i].equals(notificationPackage)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    // return the last running programs, based on API
    public static String getRecentApps(Context context){
        // Builds a ';'-terminated string such as "com.a;com.b;". Before filtering it holds no
        // repeated name and at most 14 * 7 = 98 entries.
        String recentAppPackage = "";
        // Usage stats need the usage-access grant that isUsageDataAccessEnable checks; without it
        // the query returns no stats and the result can come back empty.
        if(isVersionAccessible()){
            // Using UsageStatsManager only work on API 21 or above
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // check the last 24 hours
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, -24 * 60);
            // Daily buckets can report one package more than once. After the sort below, the
            // contains check keeps only its first, most recently used occurrence.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    cal.getTimeInMillis(), System.currentTimeMillis());
            // sort by last time used
            Collections.sort(appList, new LastTimeLaunchedComparatorDesc());
            // get recent 14 * 7 apps for android >= 21
            int maxRecent = 14*7;
            // Caps the loop at the list size so get(i) stays in range: 30 stats give 30 passes,
            // and 200 stats stop at 98.
            if (appList.size()<=maxRecent)
                maxRecent = appList.size();
            for (int i = 0; i < maxRecent; i++) {
                if (!recentAppPackage.contains(appList.get(i).getPackageName() + ";"))
                    recentAppPackage += appList.get(i).getPackageName() + ";";
            }
        } else {
            // Below Lollipop, use the getRunningAppProcesses
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first package of each process is recorded. When several packages share one
            // process, the others are not listed.
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            int maxRecent = 14*7;
            if (procInfos.size()<=maxRecent)
                maxRecent = procInfos.size();
            for (int i=0;i<maxRecent;i++){
                if (!recentAppPackage.contains(procInfos.get(i).pkgList[0] + ";"))
                    recentAppPackage += procInfos.get(i).pkgList[0] + ";";
            }
        }
        // Drop packages that are not launchable or are listed in excludedPackages
        String[] packages = recentAppPackage.split(";");
        // Loops over the split copy while editing the string, so each removal deletes the exact
        // "name;" text. Non-launchable packages and excluded packages are both taken out.
        for (int i=0;i<packages.length;i++){
            if (!isPackageLaunchable(context, packages[i]))
            {
                recentAppPackage = recentAppPackage.replace(packages[i]+";","");
                continue;
            }

            if (isExcludedPackages(context, packages[i])) {
                recentAppPackage = recentAppPackage.replace(packages[i]+";","");
                continue;
            }
        }
        // Returns an empty string when no package survives the filters.
        return recentAppPackage;
    }

    /**
     * Runs only while no clock package is stored. It takes the first installed entry of
     * clockPackages and stores it only if that package also has a launcher activity.
     */
    public static void setClockPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String clockPackage = sharedPrefs.getString(Utility.clockPackage,"");
        if (clockPackage.isEmpty() ) {
            for (int i=0;i<clockPackages.length; i++)
            {
                // The outer loop breaks after the first installed candidate whether or not it was
                // stored. A candidate with no launcher entry therefore leaves the key empty, later
                // candidates are not tried in this call, and the next call repeats the same check.
                if (isPackageExist(context, clockPackages[i]) ) {
                    PackageManager pm = context.getPackageManager();
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Lists every launcher activity on the device; the inner loop only confirms
                    // that the candidate is among them.
                    List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
                    int length = pkgAppsList.size();
                    for (int ii=0;ii<length;ii++) {
                        ResolveInfo res = pkgAppsList.get(ii);
                        if (res.activityInfo.packageName.equals(clockPackages[i])) {
                            clockPackage = res.activityInfo.packageName;
                            sharedPrefs.edit().putString(Utility.clockPackage, clockPackage).commit();
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Resolution order: the hard-coded browser package if installed, then the first activity of
     * the browser category, then the first handler of an http VIEW intent. A non-empty stored
     * value skips all of this.
     */
    public static void setBrowserPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        PackageManager pm = context.getPackageManager();
        String browserPackage = sharedPrefs.getString(Utility.browserPackage,"");
        if (browserPackage.isEmpty() ) {
            if (isPackageExist(context, "com.android.chrome")) {
                browserPackage = "com.android.chrome";
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // makeMainSelectorActivity builds a MAIN intent whose selector carries the
                    // category, the form queryIntentActivities matches app categories with on API
                    // 15 and above.
                    Intent intentBrowser = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                    List<ResolveInfo> browserAppsList = pm.queryIntentActivities(intentBrowser, 0);
                    if (browserAppsList.size() > 0) {
                        ResolveInfo res = browserAppsList.get(0);
                        browserPackage = res.activityInfo.packageName;
                        System.out.println("BROWSER1 = " + browserPackage);
                    }
                } else {
                    // Below API 15 the category string is passed as the intent action.
                    Intent intentBrowser = new Intent(Intent.CATEGORY_APP_BROWSER);
                    List<ResolveInfo> browserAppsList = pm.queryIntentActivities(intentBrowser, 0);
                    if (browserAppsList.size() > 0) {
                        ResolveInfo res = browserAppsList.get(0);
                        browserPackage = res.activityInfo.packageName;
                        System.out.println("BROWSER2 = " + browserPackage);
                    }
                }
                if (browserPackage.isEmpty()) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    // Any activity that handles VIEW for this http URI in the default category
                    // matches; the loop below takes the first result and stops.
                    viewIntent.setData(new Uri.Builder().scheme("http").authority("x.y.z").appendQueryParameter("q", "x").build());
                    viewIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    for (ResolveInfo res : pm.queryIntentActivities(viewIntent, 0)) {
                        browserPackage = res.activityInfo.packageName;
                        break;
                    }
                }
            }

            // Commits whatever was found, an empty string included, so an empty stored value sends
            // the next call through the whole search again.
            sharedPrefs.edit().putString(Utility.browserPackage, browserPackage).commit();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a name that is not installed, and the result
     * then stays false.
     */
    public static boolean isPackageExist(Context context, String packageString) {

        boolean isPackageExist = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageString, 0);
            isPackageExist = true;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return isPackageExist;

    }

    /**
     * Returns the first entry of defaultPackages that is installed, or "" when none is. Each miss
     * prints a stack trace, so a long list with few installed entries logs many traces.
     */
    public static String getDefaultPackages(Context context, String[] defaultPackages){
        PackageManager pm = context.getPackageManager();
        String installedPackage = "";
        for(int i=0;i<defaultPackages.length;i++) {
            try {
                pm.getPackageInfo(defaultPackages[i], 0);
                installedPackage = defaultPackages[i];
                // The break keeps array order as priority: an earlier installed entry always wins
                // over a later one.
                break;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return installedPackage;
    }


    public static void setCameraPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cameraPackage = sharedPrefs.getString(Utility.cameraPackage,"");
        if (cameraPackage.isEmpty() ) {

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> CameraAppList = pm.queryIntentActivities(cameraIntent, 0);
            // The loop stops at the handler in com.android.gallery3d and also stores its activity
            // class in cameraClass. Without that handler it ends holding the last handler's
            // package.
            for (ResolveInfo res : CameraAppList) {
                cameraPackage = res.activityInfo.packageName;
                if (cameraPackage.equals("com.android.gallery3d")) {
                    String cameraClassName = res.activityInfo.name;
                    sharedPrefs.edit().putString(cameraClass, cameraClassName).commit();
                    break;
                }
            }

            // Without the gallery3d handler, the first handler in query order is used instead of
            // the last. Example: handlers [p1, p2] give p1, while [p1, com.android.gallery3d] give
            // com.android.gallery3d.
            if (!cameraPackage.isEmpty() && !cameraPackage.equals("com.android.gallery3d")) {
                cameraPackage = CameraAppList.get(0).activityInfo.packageName;
            }
            // Stores the result even when it is empty, which happens when no app handles image
            // capture.
            sharedPrefs.edit().putString(Utility.cameraPackage, cameraPackage).commit();
        }

        // Also runs when an empty value was stored earlier, so the database lookup repeats on
        // every call until a package is found. Whatever the lookup returns is stored.
        if (cameraPackage.isEmpty()){
            AppInfoDataSource infoData = new AppInfoDataSource(context);
            infoData.open();
            cameraPackage = infoData.getCameraApp(context);
            infoData.close();
            sharedPrefs.edit().putString(Utility.cameraPackage, cameraPackage).commit();
        }

        Log.d(TAG, "cameraPackage = " + cameraPackage);
    }


    /**
     * Caches the first calendar-category activity, found as in setBrowserPackage, and commits even
     * an empty result so the next call searches again.
     */
    public static void setCalendarPackage(Context context) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String calendarPackage = sharedPrefs.getString(Utility.calendarPackage,"");
        if (calendarPackage.isEmpty()) {

            // The first match in query order wins; no hard-coded calendar fallback exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                Intent intentDefault = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
                List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                if (defaultAppsList.size()>0){
                    ResolveInfo res= defaultAppsList.get(0);
                    calendarPackage = res.activityInfo.packageName;
                }
            }
            else{
                Intent intentDefault = new Intent(Intent.CATEGORY_APP_CALENDAR);
                List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                if (defaultAppsList.size()>0){
                    ResolveInfo res= defaultAppsList.get(0);
                    calendarPackage = res.activityInfo.packageName;
                }
            }

            sharedPrefs.edit().putString(Utility.calendarPackage, calendarPackage).commit();
        }

    }

    public static void setCalculatorPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String calculatorPackage = sharedPrefs.getString(Utility.calculatorPackage,"");
        if (calculatorPackage.isEmpty() ) {

            // Starts from the first candidate, so a failed query leaves it in place. The check
            // below then runs both when nothing was found and when the query returned exactly that
            // package.
            calculatorPackage = defaultCalculatorPackage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intentCalculator = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                List<ResolveInfo> calculatorAppsList = context.getPackageManager().queryIntentActivities(intentCalculator, 0);
                if (calculatorAppsList.size()>0){
                    ResolveInfo res= calculatorAppsList.get(0);
                    calculatorPackage = res.activityInfo.packageName;
                    System.out.println("Calculator1 = " + calculatorPackage);
                }
            }
            else{
                Intent intentCalculator = new Intent(Intent.CATEGORY_APP_CALCULATOR);
                List<ResolveInfo> calculatorAppsList = context.getPackageManager().queryIntentActivities(intentCalculator, 0);
                if (calculatorAppsList.size()>0){
                    ResolveInfo res= calculatorAppsList.get(0);
                    calculatorPackage = res.activityInfo.packageName;
                    System.out.println("Calculator2 = " + calculatorPackage);
                }
            }

            // The third candidate is checked last and so wins when both it and the second are
            // installed. Example: empty query with the second and third installed stores the
            // third; with only the second installed it stores the second. If neither exists, the
            // first candidate is stored without checking that it is installed.
            if (calculatorPackage.equals(defaultCalculatorPackage)) {
                if (Utility.isPackageExist(context, defaultCalculatorPackage2)) {
                    calculatorPackage = defaultCalculatorPackage2;
                }
                if (Utility.isPackageExist(context, defaultCalculatorPackage3)) {
                    calculatorPackage = defaultCalculatorPackage3;
                }
            }

            sharedPrefs.edit().putString(Utility.calculatorPackage, calculatorPackage).commit();
        }

    }

    public static void setGalleryPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String galleryPackage = sharedPrefs.getString(Utility.galleryPackage,"");
        if (galleryPackage.isEmpty() ) {
            // Hard-coded candidates come first, then the gallery category, and finally
            // AppInfoDataSource below.
            galleryPackage = getDefaultPackages(context, defaultGalleryPackages);
            if (galleryPackage.isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Intent intentDefault = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
                    List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                    if (defaultAppsList.size()>0){
                        ResolveInfo res= defaultAppsList.get(0);
                        galleryPackage = res.activityInfo.packageName;
                        System.out.println("galleryPackage1 = " + galleryPackage);
                    }
                }
                else{
                    Intent intentDefault = new Intent(Intent.CATEGORY_APP_GALLERY);
                    List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                    if (defaultAppsList.size()>0){
                        ResolveInfo res= defaultAppsList.get(0);
                        galleryPackage = res.activityInfo.packageName;
                        System.out.println("galleryPackage2 = " + galleryPackage);
                    }
                }
            }
            sharedPrefs.edit().putString(Utility.galleryPackage, galleryPackage).commit();
        }

        // Reached also when an empty value was stored earlier, so the database lookup repeats on
        // each call until it yields a package.
        if (galleryPackage.isEmpty()){
            AppInfoDataSource infoData = new AppInfoDataSource(context);
            infoData.open();
            galleryPackage = infoData.getGalleryApp(context);
            infoData.close();
            sharedPrefs.edit().putString(Utility.galleryPackage, galleryPackage).commit();
        }
    }

    /**
     * Same pattern as setCalendarPackage with the email category. With no hard-coded fallback, a
     * device without a match stores an empty string.
     */
    public static void setEmailPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String emailPackage = sharedPrefs.getString(Utility.emailPackage,"");
        if (emailPackage.isEmpty()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intentEmail = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                List<ResolveInfo> emailAppsList = context.getPackageManager().queryIntentActivities(intentEmail, 0);
                if (emailAppsList.size()>0){
                    ResolveInfo res= emailAppsList.get(0);
                    emailPackage = res.activityInfo.packageName;
                    System.out.println("Email1 = " + emailPackage);
                }
            }
            else{
                Intent intentEmail = new Intent(Intent.CATEGORY_APP_EMAIL);
                List<ResolveInfo> emailAppsList = context.getPackageManager().queryIntentActivities(intentEmail, 0);
                if (emailAppsList.size()>0){
                    ResolveInfo res= emailAppsList.get(0);
                    emailPackage = res.activityInfo.packageName;
                    System.out.println("Email2 = " + emailPackage);
                }
            }

            sharedPrefs.edit().putString(Utility.emailPackage, emailPackage).commit();
        }

    }

    public static void setFileManagerPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fileManagerPackage = sharedPrefs.getString(Utility.fileManagerPackage,"");

        if (fileManagerPackage.isEmpty()){
            // Checks candidates one at a time, and the first installed one ends the loop.
            for (int i=0; i<defaultFileManagerPackage.length; i++) {
                if (isPackageExist(context, defaultFileManagerPackage[i])){
                    fileManagerPackage = defaultFileManagerPackage[i];
                    break;
                }
            }
            sharedPrefs.edit().putString(Utility.fileManagerPackage, fileManagerPackage).commit();
        }

        // Runs again on every call while the stored value is empty. Any result, empty or not, is
        // committed.
        if (fileManagerPackage.isEmpty()){
            AppInfoDataSource infoData = new AppInfoDataSource(context);
            infoData.open();
            fileManagerPackage = infoData.getFileManagerApp(context);
            infoData.close();
            sharedPrefs.edit().putString(Utility.fileManagerPackage, fileManagerPackage).commit();
        }

    }


    /**
     * Picks the first installed of four hard-coded packages, and otherwise a fifth hard-coded
     * package without checking that it is installed.
     */
    public static void setFourthMenuPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fourthMenuPackage = sharedPrefs.getString(Utility.fourthMenuPackage,"");
        if (fourthMenuPackage.isEmpty()){
            if (Utility.isPackageExist(context, "com.facebook.katana")) {
                fourthMenuPackage =  "com.facebook.katana";
            }else if (Utility.isPackageExist(context, "com.whatsapp")){
                fourthMenuPackage =  "com.whatsapp";
            }else if (Utility.isPackageExist(context, "com.tencent.mm")) {
                fourthMenuPackage = "com.tencent.mm";
            }else if (Utility.isPackageExist(context, "jp.naver.line.android")){
                fourthMenuPackage =  "jp.naver.line.android";
            }else {
                fourthMenuPackage = "com.android.vending";
            }
        }
        // Unlike the other setters, the commit sits outside the if, so a stored value is rewritten
        // unchanged on every call.
        sharedPrefs.edit().putString(Utility.fourthMenuPackage, fourthMenuPackage).commit();
    }

    public static void setMessagingPackages(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String messagePackage = sharedPrefs.getString(Utility.messagePackage,"");
        if (messagePackage.isEmpty()) {
            // The system's default SMS app comes from the secure setting sms_default_application.
            // A null or empty value leads to the two hard-coded fallbacks.
            messagePackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
            if (messagePackage !=  null && !messagePackage.isEmpty() ) {
                sharedPrefs.edit().putString(Utility.messagePackage, messagePackage).commit();
            } else {
                if (Utility.isPackageExist(context, "com.android.mms")) {
                    messagePackage = "com.android.mms";
                }else if (Utility.isPackageExist(context, "com.google.android.apps.messaging")){
                    messagePackage = "com.google.android.apps.messaging";
                }
                // Stores "" when neither fallback is installed, so the next call repeats the whole
                // lookup.
                sharedPrefs.edit().putString(Utility.messagePackage, messagePackage).commit();
            }
        }

    }

    /**
     * Takes the first installed entry of phonePackages. launchPackage opens the call log for these
     * instead of using a launch intent.
     */
    public static void setDialerPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dialerPackage = sharedPrefs.getString(Utility.dialerPackage,"");
        if (dialerPackage.isEmpty()) {
            if (Utility.isPackageExist(context, "com.android.phone")) {
                dialerPackage = "com.android.phone";
            } else if (Utility.isPackageExist(context, "com.android.server.telecom")) {
                dialerPackage = "com.android.server.telecom";
            }
            sharedPrefs.edit().putString(Utility.dialerPackage, dialerPackage).commit();
        }
    }

    /**
     * Same pattern as setCalendarPackage with the contacts category. PackageManager is fetched
     * once and reused for either query.
     */
    public static void setContactsPackage(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String contactsPackage = sharedPrefs.getString(Utility.contactsPackage,"");
        if (contactsPackage.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intentContacts = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                        Intent.CATEGORY_APP_CONTACTS);
                List<ResolveInfo> contactsAppsList = pm.queryIntentActivities(intentContacts, 0);
                if (contactsAppsList.size() > 0) {
                    ResolveInfo res = contactsAppsList.get(0);
                    contactsPackage = res.activityInfo.packageName;
                    Log.d(TAG, "contactsPackage = " + contactsPackage);
                }
            } else {
                Intent intentContacts = new Intent(Intent.CATEGORY_APP_CONTACTS);
                List<ResolveInfo> contactsAppsList = pm.queryIntentActivities(intentContacts, 0);
                if (contactsAppsList.size() > 0) {
                    ResolveInfo res = contactsAppsList.get(0);
                    contactsPackage = res.activityInfo.packageName;
                    Log.d(TAG, "contactsPackage = " + contactsPackage);
                }
            }
            sharedPrefs.edit().putString(Utility.contactsPackage, contactsPackage).commit();
        }
    }


    public static void setupRestartServiceAlarm(Context context) {
        // launch the service restart alarm
        Intent intent = new Intent(context, AlarmService.class);
        // Request code 0 and the same component give every call the same PendingIntent identity,
        // so cancel below matches an alarm set earlier. FLAG_UPDATE_CURRENT keeps that identity
        // and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means repeated calls leave a single alarm instead of stacking several.
        alarmManager.cancel(pendingIntent);
        // The first delivery is due now and then every 3 hours. RTC alarms do not wake a sleeping
        // device, and the system may batch repeating alarms, so deliveries can come late.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                3 * AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    /**
     * For package broadcasts the data URI has the form package:com.example.app, and its
     * scheme-specific part is the bare package name. Returns null when the intent has no data.
     */
    public static String getPackageName(Intent intent) {
        Uri uri = intent.getData();
        return uri != null ? uri.getSchemeSpecificPart() : null;
    }

    // the size is in pixel
    public static int getScreenWidth(Activity context) {

        // Display.getSize reports the area available to the app, which can exclude system bars, so
        // it may be smaller than the physical resolution.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Activity context) {

        // Same measurement as getScreenWidth. Excluded system bars are what most often make this
        // smaller than the physical height.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    /**
     * The app's own package is never launchable here, which keeps it out of recent lists.
     */
    public static boolean isPackageLaunchable(Context context, String packageName) {
        boolean isLaunchable = false;
        if (!packageName.equals(context.getApplicationContext().getPackageName()))
        {
            // The two phone packages count as launchable without a launch intent because
            // launchPackage and getLaunchIntent send them to the call log. Any other package needs
            // a launcher entry.
            if (isPhonePackages(packageName)) {
                isLaunchable = true;
            }
            else if (context.getPackageManager()
                    .getLaunchIntentForPackage(packageName) != null) {
                isLaunchable = true;
            }
        }
        return isLaunchable;
    }

    // check if OS Version API is 21 or above
    public static boolean isVersionAccessible() {
        // getRecentApps uses this to choose UsageStatsManager over running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        else
            return false;
    }

    /**
     * DATE_TAKEN is in milliseconds since the epoch. The descending sort puts the newest image
     * first, so only the first row is read. Returns 0 when the query fails or there are no images.
     */
    public static long getRecentPictureTakenDate(Context context){
        String[] imageProjections = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN
        };

        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjections, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        long imageDateTaken = 0;

        // the query may return null
        if (imageCursor!=null) {
            if (imageCursor.moveToFirst()) {
                // Column 1 is DATE_TAKEN, following the projection order.
                imageDateTaken = imageCursor.getLong(1);
            }
            imageCursor.close();
        }

        return imageDateTaken;
    }

    /**
     * Same query as getRecentPictureTakenDate, but returns the _ID of the newest image as text, or
     * "" when there is none.
     */
    public static String getRecentPictureID(Context context){
        String[] imageProjections = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN
        };

        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjections, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        String _id = "";

        // the query may return null
        if (imageCursor!=null) {
            if (imageCursor.moveToFirst()) {
                // Column 0 is _ID in the projection.
                _id = imageCursor.getString(0);
            }
            imageCursor.close();
        }
        return _id;
    }

    /**
     * Video counterpart of getRecentPictureID: the _ID of the video with the newest DATE_TAKEN, or
     * "" when there is none.
     */
    public static String getRecentVideoID(Context context){
        String[] videoProjections = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN
        };

        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjections, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        String _id = "";
        if (videoCursor!=null) {
            if (videoCursor.moveToFirst()) {
                _id = videoCursor.getString(0);
            }

            videoCursor.close();
        }


        return _id;

    }

    /**
     * Returns a square thumbnail of whichever is newer by DATE_TAKEN: the latest image or the
     * latest video. When both dates are equal, including when neither table has a row, neither
     * branch runs and null is returned. An image is used only if its file still exists on disk;
     * an image that does not decode or a video without a thumbnail also gives null.
     */
    public static Bitmap getRecentPicture(Context context, int width){

        Bitmap scaledBmp = null;

        String[] imageProjections = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN
        };

        String[] videoProjections = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN
        };

        // Both queries run before either cursor is read, and both stay open until the end of the
        // method.
        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjections, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjections, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        long imageDateTaken = 0;
        long videoDateTaken = 0;

        String imageLocation = "";
        String videoLocation = "";
        // the queries may return null
        if (imageCursor != null && imageCursor.moveToFirst()){
            imageLocation = imageCursor.getString(1);
            imageDateTaken = imageCursor.getLong(2);
        }

        if (videoCursor != null && videoCursor.moveToFirst()){
            videoLocation = videoCursor.getString(1);
            videoDateTaken = videoCursor.getLong(2);
        }

        // The thumbnail side is width / 15, rounded down to an even number by the next line: 1080
        // gives 72, and 1100 gives 73 and then 72.
        int scaleWidth = width / 15;

        scaleWidth = scaleWidth / 2 * 2;

        if (imageDateTaken > videoDateTaken) {

            // DATA holds a file path. The file can be gone while its MediaStore row remains, hence
            // the exists check.
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                // decodeFile loads the full-size image before scaling. The false flag picks
                // unfiltered scaling, and a non-square picture is stretched into the square rather
                // than cropped.
                Bitmap bitmap = BitmapFactory.decodeFile(imageLocation);
                if (bitmap != null)
                    scaledBmp = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleWidth, false);
            }
        }

        if (imageDateTaken < videoDateTaken) {
            // MINI_KIND asks for a small frame of the video. It is squared to the same side as an
            // image thumbnail would be.
            Bitmap bitmap  =ThumbnailUtils.createVideoThumbnail(videoLocation, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null)
                scaledBmp = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleWidth, false);
        }

        // Cursors are closed only here, after both branches have used the values read from them.
        if (imageCursor != null)
            imageCursor.close();
        if (videoCursor != null)
            videoCursor.close();

        return scaledBmp;
    }

    public static int getTodayMediaNumber(Context context){

        // Formatting today's date and parsing it back drops the time of day, giving local midnight
        // in milliseconds. The queries below count media taken at or after that moment.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date cal =  Calendar.getInstance().getTime();
        String strCurrentDate = dateFormat.format(cal);
        long timeInMilliseconds = 0;
        try {
            // getting current date value from strCurrentDate
            Date mCurrentDate = dateFormat.parse(strCurrentDate);

            // converting current date to milliseconds from strCurrentDate
            timeInMilliseconds = mCurrentDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] imageProjections = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN
        };

        String[] videoProjections = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN
        };

        // The threshold is written straight into the selection string as a number, so no selection
        // arguments are needed.
        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjections, MediaStore.Images.Media.DATE_TAKEN +" >= "
                        + timeInMilliseconds, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjections, MediaStore.Video.Media.DATE_TAKEN +" >= "
                        + timeInMilliseconds, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // the queries may return null
        int mediaNumber = (imageCursor != null ? imageCursor.getCount() : 0)
                + (videoCursor != null ? videoCursor.getCount() : 0);

        if (imageCursor != null)
            imageCursor.close();
        if (videoCursor != null)
            videoCursor.close();

        return mediaNumber;

    }


    /**
     * imageDataRow is a row _ID in ContactsContract.Data, and the PHOTO column of that row holds
     * the image bytes. Returns null when the row is missing, has no photo, or its bytes do not
     * decode.
     */
    public static Bitmap queryContactImage(Context context, int imageDataRow ) {

        byte[] imageBytes;
        Bitmap bitmap = null;

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
                        ContactsContract.CommonDataKinds.Photo.PHOTO }, ContactsContract.Data._ID + "=?",
                new String[] { Integer.toString(imageDataRow)}, null
        );
        if (c != null) {
            if (c.moveToFirst()) {
                imageBytes = c.getBlob(0);
            } else {
                imageBytes = null;
            }
            c.close();
        } else {
            imageBytes = null;
        }


        if (imageBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        return bitmap;
    }

    static public String getAppName(Context context, String packageName)
    {
        // Returns "" rather than null for an unknown package. getRunningProcess and
        // getRunningProcess23 rely on that empty string to drop processes without an app label.
        final PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm
                .getApplicationLabel(ai) : "");
    }


    /**
     * Below API 21 there is no usage-access grant to check, so the result stays true.
     */
    public static boolean isUsageDataAccessEnable(Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                // Only MODE_ALLOWED counts as granted; any other mode, MODE_DEFAULT included,
                // gives false.
                granted = (mode == AppOpsManager.MODE_ALLOWED);

            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return granted;
    }

    /**
     * enabled_notification_listeners is a ':'-separated list of component names, so a substring
     * test for the app's package finds its listener. A null value means no listener is enabled.
     */
    public static boolean isNotificationAccessEnable(Context context){
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (enabledNotificationListeners != null)
            return enabledNotificationListeners.contains(context.getPackageName());
        else
            return false;
    }

    /**
     * Joins the short weekday name in the default locale and the user's chosen date format with a
     * comma and a space.
     */
    public static String getLocaleDate(Context context){

        Calendar cal = Calendar.getInstance();
        String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        String dateStr = df.format(new Date());
        return weekDay +", " + dateStr;
    }

    public static String[] getLocaleTime(Context context){

        String[] timeString = new String[2];
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        String timeStr = df.format(new Date());
        // Splits at the first space, so "9:41 PM" gives {"9:41", "PM"} and "21:41" gives {"21:41",
        // ""}. A format that puts the marker first would leave the marker in element 0.
        int index = timeStr.indexOf(" ");
        if (index >= 0){
            timeString[0] = timeStr.substring(0, index);
            timeString[1] = timeStr.substring(index + 1, timeStr.length());
        }else{
            timeString[0] = timeStr;
            timeString[1] = "";
        }

        return timeString;
    }

    public static String formatSize(long size) {
        String suffix = "Bytes";
        double readableSize = 0;

        // Thresholds are powers of 1024. Formatting keeps one decimal, and a ".0" is then removed.
        // Example: 1536 gives "1.5 KB", 2048 gives "2 KB", 1023 gives "1023 Bytes" and 0 gives
        // "0 Bytes".
        if (size >= 1024 * 1024 * 1024) {
            readableSize = ((double) size / (1024 * 1024 * 1024));
            suffix = "GB";
        } else if (size >= 1024 * 1024) {
            readableSize = ((double) size / (1024 * 1024));
            suffix = "MB";
        } else if (size >= 1024) {
            readableSize = ((double) size / 1024);
            suffix = "KB";
        } else {
            readableSize = size;
        }

        DecimalFormat dec = new DecimalFormat("##0.0");

        String formatString = dec.format(readableSize);
        formatString += " " + suffix;
        formatString = formatString.replace(".0","");

        return formatString;
    }

    // use for Memory usage
    public static String formatSize2(long size) {
        // Same thresholds as formatSize, but with two decimals, and only an exact ".00" is
        // dropped. For example, 2048 gives "2 KB", 1536 gives "1.50 KB" and 3072000000 gives "2.86
        // GB".
        String suffix = "Bytes";
        double readableSize = 0;

        if (size >= 1024 * 1024 * 1024) {
            readableSize = ((double) size / (1024 * 1024 * 1024));
            suffix = "GB";
        } else if (size >= 1024 * 1024) {
            readableSize = ((double) size / (1024 * 1024));
            suffix = "MB";
        } else if (size >= 1024) {
            readableSize = ((double) size / 1024);
            suffix = "KB";
        } else {
            readableSize = size;
        }

        DecimalFormat dec = new DecimalFormat("##0.00");

        String formatString = dec.format(readableSize);
        formatString += " " + suffix;
        formatString = formatString.replace(".00","");

        return formatString;
    }

    /**
     * The input is already in kilobytes, so each unit is one step up: 512 gives "512 KB", 1536
     * gives "1.5 MB" and 1048576 gives "1 GB".
     */
    public static String formatKBSize(long size) {
        String suffix = "KB";
        double readableSize = 0;

        if (size >= 1024 * 1024 ) {
            readableSize = ((double) size / (1024 * 1024));
            suffix = "GB";
        } else if (size >= 1024) {
            readableSize = ((double) size / 1024);
            suffix = "MB";
        } else {
            readableSize = size;
        }

        DecimalFormat dec = new DecimalFormat("##0.0");

        String formatString = dec.format(readableSize);
        formatString += " " + suffix;
        formatString = formatString.replace(".0","");

        return formatString;
    }

    /**
     * date is in milliseconds since the epoch and is shown in the user's short date format.
     */
    public static String formatDate(Context context, long date) {
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        return df.format(new Date(date));
    }

    /**
     * Opens the system app-info screen. From a context that is not an Activity, the platform needs
     * FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI naming the app.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean isNotificationPackages(Context context, String notificationPackage) {
        boolean exist = false;

        // Reads the stored list on every call. An empty stored value splits into one empty string,
        // so then only an empty name would match.
        String[] packages = Utility.getNotificationPackages(context);
        for (int i=0;i<packages.length; i++) {
            if (packages[i].equals(notificationPackage)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * A VIEW intent typed with the call-log content type opens whichever app handles call logs. If
     * no app handles it, startActivity throws ActivityNotFoundException.
     */
    public static void showCallLog(Context context) {

        Intent callLogIntent = new Intent();
        callLogIntent.setAction(Intent.ACTION_VIEW);
        callLogIntent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
        context.startActivity(callLogIntent);
    }

    public static boolean isClickToClearNotificationPackages(String notificationPackage) {
        boolean exist = false;
        for (int i=0;i<clickToClearNotificationPackages.length; i++) {
            if (clickToClearNotificationPackages[i].equals(notificationPackage)) {
                exist = true;
                break;
            }
        }

        return exist;

    }

    public static String getDefaultLauncherPackageName(Context context) {
        // First try to parse which app is preset as HOME
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        // resolveActivity returns the best match for HOME.
        ResolveInfo res = context.getPackageManager().resolveActivity(mainIntent, 0);

        String defaultLauncherPackage = "";

        if (res != null && res.activityInfo != null) {
            // When the user has not chosen a default among several home apps, the match is the
            // system chooser in the package "android". It is reported as "" so that callers see no
            // default.
            if (res.activityInfo.packageName.equals("android")) {
                defaultLauncherPackage = "";
            }
            else {
                defaultLauncherPackage = res.activityInfo.packageName;
            }
        }
        else {
            defaultLauncherPackage = "";
        }

        return defaultLauncherPackage;
    }

    public static boolean isTouchCircleDisappearPackages(String packageName) {
        boolean exist = false;
        for (int i=0;i<touchCircleDisappearPackages.length; i++) {
            if (touchCircleDisappearPackages[i].equals(packageName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public static boolean isPhonePackages(String packageName) {
        boolean exist = false;
        for (int i=0;i<phonePackages.length; i++) {
            if (phonePackages[i].equals(packageName)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Null or empty names do nothing at all.
     */
    public static void launchPackage(Activity context, String packageName) {

        if (packageName != null && !packageName.isEmpty()) {
            Intent intent;

            // Phone packages open the call log, the headphone pseudo package opens MusicActivity,
            // and every other package uses its launch intent.
            if (isPhonePackages(packageName)) {

                showCallLog(context);

            } else if (packageName.equals(HeadphoneApplication)) {
                Intent launchIntent = new Intent(context, MusicActivity.class);
                context.startActivity(launchIntent);
            }
            else {
                intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
                // null for a package that was uninstalled or has no launcher activity
                if (intent != null)
                    context.startActivity(intent);
            }

            // Runs after any branch, including one that started nothing. It must follow
            // startActivity to affect that transition.
            context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }



    /**
     * Copy APK to the backup folder
     */
    public static void backupApk(Context context, List<String> packageNames)  {
        // Each package is handled on its own: a missing package or a failed copy prints a trace,
        // and the loop moves on to the next.
        for (int i=0; i<packageNames.size();i++) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().
                        getApplicationInfo(packageNames.get(i), 0);
                // publicSourceDir is the APK path other apps can read. Only this one file is
                // copied.
                String sourceDir = applicationInfo.publicSourceDir;

                File file = new File(backupFolder);
                // mkdirs also creates any missing parent folders; its result is not checked, so a
                // failure shows up as FileNotFoundException when the output opens.
                if(!file.exists()){
                    file.mkdirs();
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    String applicationName = (String) (applicationInfo != null ? context
                            .getPackageManager().getApplicationLabel(applicationInfo) : "unknown");
                    in = new FileInputStream(sourceDir);
                    // The copy is named after the app label with spaces removed, so an existing
                    // file of that name is overwritten.
                    String outputFile = applicationName.replace(" ","") + ".apk";
                    out = new FileOutputStream(backupFolder+"/"+outputFile);
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int read;
                    try {
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // The streams are set to null after closing, so the finally block does not
                        // close them a second time.
                        in.close();
                        in = null;
                        out.flush();
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // streams left open by a failed copy or a missing output file
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The app's date is the APK file's last-modified time in milliseconds, which changes when the
     * app is updated. It is 0 for an unknown package or a missing file.
     */
    public static long getAppDate(Context context, String appPackage) {
        long date = 0;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(appPackage, 0);
            String sourceDir = applicationInfo.sourceDir;

            File file = new File(sourceDir);
            if(file == null || !file.exists()){
                date = 0;
            } else {
                date = file.lastModified();
            }


        } catch (PackageManager.NameNotFoundException e) {
                date = 0;
        }

        return date;
    }

    /**
     * versionName can be null for a package; both that case and an unknown package give "".
     */
    public static String getAppVersion(Context context, String appPackage) {
        String version = "";

        try {
            version = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
            if (version == null)
                version = "";
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        return version;
    }



    /**
     * Rounds level / scale to a percentage with a % sign: 45 of 50 gives "90%", and 2 of 3 gives
     * "67%".
     */
    public static String getBatteryPowerPercent(int level, int scale)
    {
        long percent = Math.round(((float) level / (float) scale) * 100.0);
        return percent + "%";
    }

    /**
     * Truncates instead of rounding: 2 of 3 gives 66, where getBatteryPower gives 67.
     */
    public static int getBatteryPercent(int level, int scale)
    {
        return (int) (((float) level / (float) scale) * 100);
    }

    /**
     * Rounds like getBatteryPowerPercent but returns a bare int. A scale of 0 divides by zero in
     * float and gives no exception.
     */
    public static int getBatteryPower(int level, int scale)
    {
        return (int) Math.round(((float) level / (float) scale) * 100.0);
    }


    /**
     * temperature is in tenths of a degree Celsius, so 315 gives "31.5°C". Any scale text other
     * than C, in any case, converts to Fahrenheit.
     */
    public static String getBatteryTemperature(int temperature, String tempScale) {
        String temperatureStr = String.valueOf(((float) temperature) / 10.0);
        if (tempScale.equalsIgnoreCase("C")) {
            temperatureStr += "°C";
        }
        else {
            // Example: 31.5 * 1.8 + 32 = 88.7. It is rounded to one decimal through * 10, round
            // and / 10, giving "88.7°F".
            double temperaturef = ((float) temperature) / 10.0 * 1.8 + 32.0;
            temperatureStr = (double) Math.round(temperaturef * 10) / 10 + "°F";
        }
        return temperatureStr;
    }

    /**
     * Millivolts to volts with one decimal: 4123 becomes 41.23, rounds to 41 and gives "4.1V";
     * 4150 becomes 41.5, rounds to 42 and gives "4.2V".
     */
    public static String getBatteryVoltage(int voltage) {
        double batteryVoltage = (double) Math.round((float) voltage / 100.0) / 10;
        return String.valueOf(batteryVoltage)+"V";
    }


    /**
     * Counts every external image and video. A failed query counts as 0.
     */
    public static String getMediaNumbers(Context context){

        String[] imageProjections = {
                MediaStore.Images.Media._ID,
        };

        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjections, null, null,
                null);

        int imageCount = 0;
        if (imageCursor!=null) {
            imageCount = imageCursor.getCount();
            imageCursor.close();
        }

        String[] videoProjections = {
                MediaStore.Video.Media._ID,
        };

        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjections, null, null,
                null);

        int videoCount = 0;
        if (videoCursor!=null) {
            videoCount = videoCursor.getCount();
            videoCursor.close();
        }

        // The gallery_status resource must take two integer arguments, the image count and then
        // the video count.
        return String.format(context.getResources().getString(R.string.gallery_status),imageCount, videoCount);

    }

    // first line of /proc/meminfo (MemTotal)
    public static String getTotalMemory() {
        String memLine = null;
        RandomAccessFile reader = null;
        try {
            // Only the first line is read. It looks like "MemTotal:  3809036 kB", and callers
            // split it on whitespace to take the kB figure from element 1. Returns null when the
            // file cannot be read.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            memLine = reader.readLine();
            return memLine;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return memLine;
    }

    /**
     * availMem is in bytes while MemTotal is in kB, hence the * 1024 in the percent methods.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getMemoryFreePercent(Context context ){
        double percent;
        String memory = getTotalMemory();
        String[] ar = memory.split("\\s+");
        // Example: MemTotal of 4000000 kB is 4096000000 bytes. With 1024000000 bytes available the
        // result is 25.0, and the int cast gives "25%".
        percent = ((double) getAvailableMemory(context) / (Long.parseLong(ar[1]) * 1024)) * 100;
        return (int)percent+"%";
    }

    /**
     * The complement of getMemoryFreePercent: the same figures give 75%, and the int cast
     * truncates any fraction.
     */
    public static String getMemoryUsagePercent(Context context){
        double percent;
        String memory = getTotalMemory();
        String[] ar = memory.split("\\s+");
        percent = ((double)(Long.parseLong(ar[1]) * 1024 - getAvailableMemory(context) ) / (Long.parseLong(ar[1]) * 1024)) * 100;
        return (int)percent+"%";
    }

    /**
     * The same usage figure as a double without truncation, 75.0 in the example above.
     */
    public static double getMemoryPercent(Context context){
        String memory = getTotalMemory();
        String[] ar = memory.split("\\s+");
        return ((double)(Long.parseLong(ar[1]) * 1024 - getAvailableMemory(context) ) / (Long.parseLong(ar[1]) * 1024)) * 100;
    }


    /**
     * Used and total bytes, each formatted by formatSize2. For example, 3072000000 used of
     * 4096000000 gives "2.86 GB / 3.81 GB".
     */
    public static String getMemoryUsageAmount(Context context){
        String memory = getTotalMemory();
        String[] ar = memory.split("\\s+");
        return Utility.formatSize2(Long.parseLong(ar[1]) * 1024 - getAvailableMemory(context)) + " / " + Utility.formatSize2(Long.parseLong(ar[1]) * 1024);
    }


    /**
     * A BitmapDrawable's own bitmap; any other Drawable (an adaptive icon, for example) drawn on a
     * canvas at its intrinsic size, at least 1 px.
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Math.max guards against an intrinsic size of -1, which drawables with no fixed size
        // report. createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds makes the drawable fill the whole bitmap; a drawable with empty bounds draws
        // nothing.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable scaleIcon(Context context, Drawable icon, int displayWidth, int scaleValue){
        // The icon becomes a square with side displayWidth / scaleValue, for example 1080 / 9 =
        // 120 px.
        Bitmap image = drawableToBitmap(icon);
        // The filter flag true smooths the scaled pixels. A non-square icon is stretched into the
        // square.
        Bitmap finalImage = Bitmap.createScaledBitmap(image, displayWidth / scaleValue, displayWidth / scaleValue, true);
        return new BitmapDrawable(context.getResources(), finalImage);
    }


    /**
     * Bitmap variant of the same scaling that skips drawableToBitmap. For example, 1080 and 12
     * give a 90 px side.
     */
    public static Drawable scaleIcon(Context context, Bitmap icon, int displayWidth, int scaleValue){
        Bitmap finalImage = Bitmap.createScaledBitmap(icon, displayWidth / scaleValue, displayWidth / scaleValue, true);
        return new BitmapDrawable(context.getResources(), finalImage);
    }

    /**
     * Uses the older Camera API: opening the default camera, setting torch mode and starting the
     * preview turns the LED on. The returned Camera stays open, and other apps cannot open it
     * until it is passed to turnOffFlashlight. Returns null on any failure, including when
     * Camera.open finds no camera and returns null.
     */
    public static Camera turnOnFlashlight()
    {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            camera.startPreview();

        } catch (Exception e) {
            // a camera opened before the failure is released, so other apps can open it
            if (camera != null)
                camera.release();
            camera = null;
        }

        return camera;
    }

    /**
     * Needs the non-null Camera from turnOnFlashlight. The object is released afterwards, so it
     * cannot be used or released again.
     */
    public static void turnOffFlashlight(Camera camera)
    {
        camera.stopPreview();
        camera.release();
    }

    public static List<TaskInfo> getRunningProcess(Context context) {

        List<TaskInfo> taskInfoList = new ArrayList<TaskInfo>();
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // On newer Android versions this call returns only the caller's own processes, so the list
        // can be nearly empty there. getRunningProcess23 reads processes through ProcessManager
        // instead.
        List<ActivityManager.RunningAppProcessInfo> _runningProcesses =   mgr.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo runningProcess : _runningProcesses) {


            // A process with an empty package list is skipped before pkgList[0] is read below.
            if (runningProcess.pkgList.length != 0) {
                Log.d(Utility.TAG, "runningProcess = " + runningProcess.processName + " " + runningProcess.importance);
                // Foreground and perceptible processes count as in use and are skipped, except the
                // two hard-coded processes, which are listed even then.
                if ((runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) && !runningProcess.processName.equals("com.android.settings")
                        && !runningProcess.processName.equals("com.miui.securitycenter")) {
                    continue;
                }

                String packageName = runningProcess.pkgList[0];

                if (packageName.equalsIgnoreCase(context.getPackageName()))
                    continue;

                // Exclude these packages from Memory usage
                if (Utility.isInExcludeProcessPackages(packageName))
                    continue;

                int pids[] = new int[1];
                pids[0] = runningProcess.pid;
                // getProcessMemoryInfo returns one entry per pid passed in, so index 0 belongs to
                // this process.
                android.os.Debug.MemoryInfo[] memoryInfo = mgr.getProcessMemoryInfo(pids);

                // Memory in KB
                long memory = memoryInfo[0].getTotalPss();

                TaskInfo taskInfo = new TaskInfo(packageName, runningProcess.processName, runningProcess.pid, memory);
                String appName = getAppName(context,packageName);
                // Entries whose package has no app label are dropped.
                if (!appName.isEmpty())
                {
                    taskInfo.setAppName(appName);
                    taskInfoList.add(taskInfo);
                }
            }
        }
        return taskInfoList;

    }

    // Sort the process info
    public static List<TaskInfo> getTaskInfoList(List<TaskInfo> taskInfos) {
        // The caller's list is sorted in place by package name with a Collator. This puts the
        // processes of one package next to each other, which the merge loop below needs.
        List<TaskInfo> _taskInfoList = new ArrayList<TaskInfo>();

        // sort by name
        Collections.sort(taskInfos, new Comparator<TaskInfo>() {

            @Override
            public int compare(TaskInfo arg0, TaskInfo arg1) {
                // A new Collator is fetched for each comparison, and it uses the default locale's
                // ordering.
                return Collator.getInstance().compare(arg0.getPackageName(), arg1.getPackageName());
            }

        });


        // Merges runs of one package into a new TaskInfo. The first entry's pid and process name
        // are kept, memory is summed, and later process names are appended. Example: [a(10), a(5),
        // b(20)] becomes [a(15), b(20)].
        for (int i=0;i<taskInfos.size();i++) {
            if (_taskInfoList.size() == 0) {
                _taskInfoList.add(new TaskInfo(taskInfos.get(i).getPackageName(), taskInfos.get(i).processName,taskInfos.get(i).pid, taskInfos.get(i).memorySize));
                _taskInfoList.get(_taskInfoList.size()-1).setAppName(taskInfos.get(i).getAppName());

            }
            else if (_taskInfoList.get(_taskInfoList.size()-1).getPackageName().equals(taskInfos.get(i).getPackageName())) {
                _taskInfoList.get(_taskInfoList.size()-1).addMemorySize(taskInfos.get(i).getMemorySize());
                _taskInfoList.get(_taskInfoList.size()-1).addProcessName(taskInfos.get(i).getProcessName());
            }
            else {
                _taskInfoList.add(new TaskInfo(taskInfos.get(i).getPackageName(), taskInfos.get(i).processName,taskInfos.get(i).pid, taskInfos.get(i).memorySize));
                _taskInfoList.get(_taskInfoList.size()-1).setAppName(taskInfos.get(i).getAppName());

            }
        }


        // separate into keep list or kill list
        List<TaskInfo> killMemoryList = new ArrayList<TaskInfo>();
        List<TaskInfo> keepMemoryList = new ArrayList<TaskInfo>();

        // Keep-list packages are marked ignored and unchecked; every other package is marked not
        // ignored and checked.
        for (int i=0;i<_taskInfoList.size();i++) {
            if (isInKeepProcessPackages(_taskInfoList.get(i).getPackageName())) {
                _taskInfoList.get(i).setIgnored(true);
                _taskInfoList.get(i).setChecked(false);
                keepMemoryList.add(_taskInfoList.get(i));
            }
            else {
                _taskInfoList.get(i).setIgnored(false);
                _taskInfoList.get(i).setChecked(true);
                killMemoryList.add(_taskInfoList.get(i));
            }
        }

        // Each group is ordered by memory, largest first; swapping the arguments of Long.compare
        // gives the descending order.
        Collections.sort(killMemoryList, new Comparator<TaskInfo>() {

            @Override
            public int compare(TaskInfo arg0, TaskInfo arg1) {
                return Long.compare(arg1.getMemorySize(), arg0.getMemorySize());
            }

        });

        Collections.sort(keepMemoryList, new Comparator<TaskInfo>() {

            @Override
            public int compare(TaskInfo arg0, TaskInfo arg1) {
                return Long.compare(arg1.getMemorySize(), arg0.getMemorySize());
            }
        });

        // Only the merged list is cleared; its TaskInfo objects live on in the kill and keep
        // lists.
        _taskInfoList.clear();

        // Killable entries come first, then kept ones. Continuing the example with neither package
        // in the keep list, the result is [b(20), a(15)].
        List<TaskInfo>  mergeList = new ArrayList<TaskInfo>();
        for (int i=0; i<killMemoryList.size(); i++){
            mergeList.add(killMemoryList.get(i));
        }
        for (int i=0;i<keepMemoryList.size(); i++) {
            mergeList.add(keepMemoryList.get(i));
        }

        return mergeList;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean  isSystemApp = false;
        try {
            ApplicationInfo ai = pm.getApplicationInfo( packageName, 0);
            // FLAG_SYSTEM marks apps in the system image, including system apps that were updated.
            // An unknown package gives false and prints a trace.
            if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // System application
                isSystemApp = true;

            }
        } catch (PackageManager.NameNotFoundException e) {
            isSystemApp = false;
            e.printStackTrace();
        }

        return isSystemApp;
    }


    public static boolean isInExcludeProcessPackages(String packageName) {
        String [] excludeProcessPackage = {"com.android.systemui", "android", "com.sec.android.app.launcher", "com.sec.phone", "com.android.phone", "com.android.incallui", "com.google.android.gms", "com.sec.imsservice", "com.sec.android.widgetapp", "com.samsung.authentication.gba"};
        for (String excludePackagename : excludeProcessPackage) {
            // Prefix match: "android" also covers names such as "android.process.media", and each
            // entry covers its sub-packages. The array is rebuilt on every call.
            if (packageName.startsWith(excludePackagename)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Exact match, unlike isInExcludeProcessPackages. getTaskInfoList marks these packages
     * unchecked and places them last.
     */
    public static boolean isInKeepProcessPackages(String packageName) {
        String [] keepProcessPackage = {"com.android.contacts", "com.google.android.syncadapters.contacts", "com.google.android.googlequicksearchbox", "com.google.android.talk", "com.google.android.apps.walletnfcrel", "com.sohu.inputmethod.sogou", "com.whitepages.nameid.tmobile","com.android.providers.userdictionary","com.android.providers.media","com.baidu.map.location","com.android.smspush"};
        for (String keepPackagename : keepProcessPackage) {
            if (packageName.equals(keepPackagename)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The headphone pseudo package uses a bundled drawable. Any other package reads
     * "<package>.png" from private storage, the file that saveAppInternalIcon writes.
     */
    public static Drawable getAppInternalIcon(Context context, String packageName){
        Drawable icon;
        if (packageName.equals(HeadphoneApplication)) {
            icon = context.getResources().getDrawable(R.drawable.headphones);
        }
        else {
            try {
                // A missing file raises FileNotFoundException, an IOException, so the result is
                // null. A file that fails to decode gives a BitmapDrawable without a bitmap
                // instead of null.
                FileInputStream fis = context.openFileInput(packageName + ".png");
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                icon = new BitmapDrawable(context.getResources(), bitmap);
                Log.d(Utility.TAG, "getIntrinsicHeight = " + icon.getIntrinsicHeight());
            } catch (IOException e) {
                icon = null;
            }
        }

        return icon;
    }

    /**
     * An unknown package gives null and a printed trace.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            icon = null;
        }
        return icon;
    }

    /**
     * Writes the icon as "<package>.png" to private app storage only if that file does not exist
     * yet. An existing file is never refreshed, so a new imageWidth takes effect only after the
     * file is deleted. Icons of any Drawable type are saved.
     */
    public static void saveAppInternalIcon(Context context, String packageName, int imageWidth){

        // getFileStreamPath points at the same private file that openFileOutput writes below, so
        // the existence check and the write refer to one path.
        File file = context.getFileStreamPath(packageName + ".png");
        if(!file.exists()) {
            try {
                Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
                Bitmap tempBitmap = drawableToBitmap(icon);
                // the bitmap may be null
                if (tempBitmap != null) {
                    // The icon is squared to imageWidth. The quality value 100 has no effect for
                    // PNG, which is lossless.
                    Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, imageWidth, imageWidth, true);
                    try {
                        FileOutputStream fos = context.openFileOutput(packageName + ".png", Context.MODE_PRIVATE);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();

                        Log.d(Utility.TAG, "saveAppInternalIcon = " + packageName + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<TaskInfo> getRunningProcess23(Context context) {

        List<TaskInfo> taskInfoList = new ArrayList<TaskInfo>();
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // ProcessManager supplies the processes. Unlike getRunningProcess, no importance filter is
        // applied.
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        for (AndroidAppProcess appProcess : processes) {
            String packageName = appProcess.name;

            // strip the sub-process suffix
            int indexTemp = packageName.indexOf(":");
            if (indexTemp >= 0) {
                packageName = packageName.substring(0, indexTemp);
            }

            if (packageName.equalsIgnoreCase(context.getPackageName()))
                continue;

            // Exclude these packages from Memory usage
            if (Utility.isInExcludeProcessPackages(packageName))
                continue;

            try {

                // An IOException from stat() skips this process after printing a trace.
                Stat stat = appProcess.stat();
                int pid = stat.getPid();
                int pids[] = new int[1];
                pids[0] = pid;

                android.os.Debug.MemoryInfo[] memoryInfo = mgr.getProcessMemoryInfo(pids);

                // Memory in KB
                long memory = memoryInfo[0].getTotalPss();

                // The stripped package name is also used as the process name, so the processes of
                // one package share a name until getTaskInfoList merges them into one row.
                TaskInfo taskInfo = new TaskInfo(packageName, packageName, pid, memory);
                String appName = getAppName(context,packageName);
                if (!appName.isEmpty())
                {
                    taskInfo.setAppName(appName);
                    taskInfoList.add(taskInfo);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return taskInfoList;

    }


    /**
     * Returns standard output as a list of lines. On an IOException or an interrupt it returns
     * whatever lines were read before the failure.
     */
    public static List<String> runCommand (String cmd) {
        List<String>output = new ArrayList<String>();
        Process p;
        try {
            // Runtime.exec splits the command on whitespace and runs no shell, so pipes and
            // redirection are not interpreted.
            p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            String line = null;
            while ((line = in.readLine()) != null) {
                output.add(line);
            }

            in.close();
            // waitFor runs only after standard output has been read to its end, so the process
            // cannot stall on a full output pipe before exiting.
            p.waitFor();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Ignore the first column header
        if (cmd.contains("ps") && !output.isEmpty())
            output = output.subList(1, output.size());

        // The header line is dropped for any command whose text contains "ps" anywhere.
        return output;

    }


    /**
     * Adds 0.5 so that a caller casting to int rounds to the nearest pixel. For example, 10 dp at
     * density 2.625 gives 26.75, which casts to 26.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return  dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font size setting; no rounding offset is added.
     */
    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * hh is the 12-hour clock with no AM/PM marker, so 13:05:09 local time gives "01:05:09".
     */
    public static String getTimeFormat(long time) {
        SimpleDateFormat    formatter    = new SimpleDateFormat("hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    /**
     * Each call opens and closes its own AppInfoDataSource, so callers do not hold a database
     * connection.
     */
    static public void clearNotificationExcept(Context context, String packageName ){
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        infoData.clearNotificationExcept(packageName);
        infoData.close();
    }

    static public void clearNotification(Context context, String packageName ){
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        infoData.clearNotification(packageName);
        infoData.close();
    }

    /**
     * Exact, case-sensitive match against PackagesCantCancelled. A null name throws.
     */
    public static boolean isPackagesCantCancelled(String pkgName) {
        boolean packagesCantCancelled = false;
        for (int i=0;i<PackagesCantCancelled.length; i++) {
            if (pkgName.equals(PackagesCantCancelled[i])) {
                packagesCantCancelled = true;
                break;
            }
        }

        return packagesCantCancelled;
    }

    /**
     * Removes the package's rows from the database first, then only its first entry in the shared
     * notificationList.
     */
    public static void clearNotificationPackagesCantCancelled(Context context, String packageString){
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        infoData.clearNotification(packageString);
        infoData.close();

        // The break after the removal also avoids the index shift that removing while stepping
        // forward would cause; any later entries of the package stay in the list.
        for (int i=0;i<notificationList.size();i++) {
            StatusBarNotification statusBarNotification = notificationList.get(i).getStatusBarNotification();
            if (statusBarNotification.getPackageName().equals(packageString)) {
                notificationList.remove(i);
                break;
            }
        }
    }

    /**
     * Opens one AppInfoDataSource for the whole loop and closes it after the last lookup.
     */
    public static List<AppInfo> getGoogleApps(Context context){
        List<AppInfo> appList = new ArrayList<AppInfo>();
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        for (int i=0;i<GoogleAppsPackages.length; i++) {
            AppInfo appInfo = infoData.getAppInfo(GoogleAppsPackages[i]);
             // Entries whose AppInfo package comes back empty are skipped. The search app is given
             // a fixed display name.
             if (!appInfo.getAppPackage().isEmpty()) {
                 if (appInfo.getAppPackage().equals("com.google.android.googlequicksearchbox")) {
                     appInfo.setAppName("Google");
                 }
                appList.add(appInfo);
            }
        }

        infoData.close();
        return appList;
    }

    public static boolean isIconShowedNotificationPackages(String pkgName) {
        boolean exist = false;
        for (int i=0;i<iconShowedNotificationPackages.length; i++) {
            if (iconShowedNotificationPackages[i].equals(pkgName)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Exact names matched by isPackagesWithDuplicateNotifications. The array is non-final and can
     * be replaced at runtime.
     */
    public static String[] packagesWithDuplicateNotifications = {"jp.naver.line.android", "com.skype.raider"};

    public static boolean isPackagesWithDuplicateNotifications(String pkgName) {
        boolean exist = false;
        for (int i = 0; i < packagesWithDuplicateNotifications.length; i++) {
            if (packagesWithDuplicateNotifications[i].equals(pkgName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public static boolean isScreenActionsNeeded(){
        return true;
    }

    /**
     * The application object must be a ProcessApp, or the cast throws ClassCastException.
     */
    public static void sendScreenName(Context context, String screenName){
        Tracker mTracker;

        ProcessApp application = (ProcessApp) context.getApplicationContext();
        mTracker = application.getDefaultTracker();

        // setScreenName stays on the tracker, so later hits from this tracker carry the same
        // screen name until it is changed.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends one event with a fixed category and action, actionName as the label and a value of 1.
     */
    public static void sendUserAction(Context context, String actionName ){
        Tracker mTracker;

        ProcessApp application = (ProcessApp) context.getApplicationContext();
        mTracker = application.getDefaultTracker();

        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Flash Launcher")
                .setAction("User Action")
                .setLabel(actionName)
                .setValue(1).build());
    }


    /**
     * Same routing as launchPackage, but it returns the intent: the call-log VIEW intent,
     * MusicActivity for the headphone pseudo package, or the launch intent, which is null when the
     * package has none. A null packageName throws here, while launchPackage ignores it.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;
        if (isPhonePackages(packageName)) {
            final Intent callLogIntent = new Intent();
            callLogIntent.setAction(Intent.ACTION_VIEW);
            callLogIntent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
            intent = callLogIntent;
        }
        else if(packageName.equals(HeadphoneApplication)) {
            intent = new Intent(context, MusicActivity.class);
        }
        else {
            intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        }

        return intent;
    }

    /**
     * Open, query and close wrapper; no connection outlives the call.
     */
    public static List<NotificationInfo> getNotificationList(Context context){
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        List<NotificationInfo> notificationInfoList = infoData.getNotificationList();
        infoData.close();
        return notificationInfoList;
    }

    public static int getNotificationNumber(Context context, String appPackage){
        AppInfoDataSource infoData = new AppInfoDataSource(context);
        infoData.open();
        int notificationNumber = infoData.getNotificationNumber(appPackage);
        infoData.close();
        return notificationNumber;
    }

    static public String checkPackagesInstalled(String packages, Context context){
        String finalPackages = packages;
        String[] recentApps = packages.split(";");
        int length;
        // Only the first seven entries are checked, and later entries are returned unchanged.
        // Example: with nine entries and the second and eighth uninstalled, only the second is
        // removed.
        if (recentApps.length > 7) {
            length = 7;
        }else {
            length = recentApps.length;
        }

        for (int i = 0; i<length ; i++){
            if (!isPackageInstalled(recentApps[i], context)){
                finalPackages = finalPackages.replace(recentApps[i] + ";", "");
            }
        }

        return finalPackages;
    }

    // check if package exist
    private static boolean isPackageInstalled(String packagename, Context context) {
        // GET_ACTIVITIES only adds activity data to the result; the try alone decides whether the
        // package exists.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Reads the mobile_data setting, from Settings.Global on API 17 and later and from
     * Settings.Secure before that. A missing setting counts as enabled through the default of 1.
     */
    public static boolean isMobileDataEnabled(Context context){
        boolean mobileDataEnabled;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            mobileDataEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;

        }
        else
        {
            mobileDataEnabled = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
        }

        return mobileDataEnabled;
    }

    /**
     * True when the lowercased device name contains the hard-coded token or the hard-coded package
     * is installed.
     */
    public static boolean isMiSystem(Context context){
        return getDeviceName().toLowerCase().contains("xiaomi") || isPackageExist(context, "com.miui.securitycenter");
    }
    /**
     * Detection rests on a single hard-coded package being installed.
     */
    public static boolean isHuaweiSystem(Context context){
        return isPackageExist(context, "com.huawei.systemmanager");
    }

    public static boolean isPandaActivated(Context context) {
        boolean isUsageDataAccess = isUsageDataAccessEnable(context);
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (enabledNotificationListeners != null && !enabledNotificationListeners.isEmpty()
                && enabledNotificationListeners.contains(context.getPackageName())) {
        }
        // The result is the usage-access check alone.
        return isUsageDataAccess;
    }

    /**
     * When the model already contains the manufacturer name, case-insensitively, the model alone
     * is returned; otherwise both are joined with a space.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Opens the system usage-access screen where the user grants what isUsageDataAccessEnable
     * checks; nothing here waits for the result.
     */
    public static void requestUsageAccessPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        context.startActivity(intent);

    }

    /**
     * Compares the default locale's country code with IN, ID and MY; an empty country code gives
     * false.
     */
    public static boolean isIndiaIndonesiaMalaysia(){

        return (Locale.getDefault().getCountry().toUpperCase().equals("IN") || Locale.getDefault().getCountry().toUpperCase().equals("ID") || Locale.getDefault().getCountry().toUpperCase().equals("MY"));

    }

    public static void initNotificationPackages(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packages = sharedPrefs.getString(definedNotificationPackages, "");
        Log.d(Utility.TAG, "packages = " + packages);
        // Seeds the list only while it is empty: every installed entry of notificationPackages is
        // appended as "name;" in array order. Once the user removes every package the value is ""
        // again, so the next call seeds the full list once more.
        if (packages.isEmpty()) {
            for (int i = 0; i < Utility.notificationPackages.length; i++) {
                if (isPackageExist(context, Utility.notificationPackages[i])) {
                    packages = packages + Utility.notificationPackages[i] + ";";
                }
            }

            Log.d(Utility.TAG, "packages = " + packages);
            sharedPrefs.edit().putString(definedNotificationPackages, packages).commit();
        }
    }

    /**
     * String.split drops trailing empty strings, so "a;b;" gives {"a", "b"}, while an empty value
     * gives one empty string.
     */
    public static String[] getNotificationPackages(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packages = sharedPrefs.getString(definedNotificationPackages, "");
        return packages.split(";");
    }

    /**
     * Deletes the "name;" text of the given package from the stored list; a package that is not
     * stored leaves the value unchanged.
     */
    public static void removeNotificationPackages(Context context, String packages) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldPackages = sharedPrefs.getString(definedNotificationPackages, "");
        oldPackages = oldPackages.replace(packages + ";", "");
        sharedPrefs.edit().putString(definedNotificationPackages, oldPackages).commit();
    }

    /**
     * Acts only when the package is already stored: it removes it and appends it again, which
     * moves it to the end. A package not yet stored is not added here.
     */
    public static void addNotificationPackages(Context context, String packages) {
        if (isNotificationPackages(context, packages)) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String oldPackages = sharedPrefs.getString(definedNotificationPackages, "");
            oldPackages = oldPackages.replace(packages + ";", "");
            oldPackages = oldPackages + packages + ";";
            sharedPrefs.edit().putString(definedNotificationPackages, oldPackages).commit();
        }
    }

    /**
     * Builds one row for each installed package in notificationPackages, in that array's order. A
     * row is marked selected when the stored ';' list holds the package name as an entry.
     */
    public static List<NotificationApp> getNotificationAppList(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packages = sharedPrefs.getString(definedNotificationPackages, "");
        List<NotificationApp> notificationApps = new ArrayList<NotificationApp>();
        for (int i = 0; i < notificationPackages.length; i++) {
            if (isPackageExist(context, notificationPackages[i])) {
                NotificationApp notificationApp = new NotificationApp(notificationPackages[i], false);
                if (packages.contains(notificationPackages[i] + ";")) {
                    notificationApp.setSelected(true);
                }
                notificationApps.add(notificationApp);
            }
        }

        // When both the telecom and phone packages are installed, the telecom row is dropped so
        // that one phone row remains. The loop stops at size - 1 so that i + 1 stays in range.
        for (int i=0;i<notificationApps.size()-1;i++) {
            if (notificationApps.get(i).getPackageName().equals(phonePackages[1]) &&
                    notificationApps.get(i+1).getPackageName().equals(phonePackages[0])) {
                notificationApps.remove(i);
                break;
            }
        }

        return notificationApps;
    }

    /**
     * The literal "assistantPackages" is the same text as the assistantPackage key.
     */
    public static List<NotificationApp> getAssistantPackages(Context context) {
        List<NotificationApp> assistantPackageList = new ArrayList<NotificationApp>();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String assistantPackage = sharedPrefs.getString("assistantPackages", "");
        for (int i = 0; i < assistantPackages.length; i++) {
            if (isPackageExist(context, assistantPackages[i])) {
                NotificationApp notificationApp = new NotificationApp(assistantPackages[i], false);
                if (assistantPackages[i].equals(assistantPackage)) {
                    notificationApp.setSelected(true);
                }
                assistantPackageList.add(notificationApp);
            }
        }

        // With nothing stored, or with a stored package that was uninstalled, the first installed
        // candidate is selected and saved. A stored package that is installed but not in the array
        // leaves no row selected.
        if (assistantPackageList.size() > 0) {
            if (assistantPackage.isEmpty()) {
                assistantPackageList.get(0).setSelected(true);
                sharedPrefs.edit().putString("assistantPackages", assistantPackageList.get(0).getPackageName()).commit();
            }else if (!isPackageExist(context, assistantPackage)) {
                assistantPackageList.get(0).setSelected(true);
                sharedPrefs.edit().putString("assistantPackages", assistantPackageList.get(0).getPackageName()).commit();
            }
        }

        return assistantPackageList;
    }

    // most recently used first
    private static class LastTimeLaunchedComparatorDesc implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats left, UsageStats right) {
            // Swapping the arguments of Long.compare gives descending order, so the most recent
            // getLastTimeUsed sorts first.
            return Long.compare(right.getLastTimeUsed(), left.getLastTimeUsed());
        }
    }

}
