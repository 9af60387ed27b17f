/*
 * Injects a draggable download button and a format-picker dialog into the decor view of an
 * activity from one of three listed packages, and hands the chosen stream to the host app through
 * its content provider. addFloatButton must run first: it stores the context and activity, loads
 * the resolution tables through getFormatInfo and starts a scheduler once per process. Video info
 * arrives through onRequestShareVideoInfo or its failure counterpart. Both post showVideoDialog to
 * the UI thread, which rebuilds the rows in videoItems, a list the adapter holds by reference.
 * refreshDialog then syncs the title, tips, button text and selection, and all of this state lives
 * in static fields.
 */
package com.telrenix.module.video_download.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.video.magnet.MagnetView;

import com.telrenix.module.video_download.R;
import com.telrenix.module.video_download.VideoDownloadCtl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFloatButton {
    /**
     * Eager singleton returned by get(); every other field is static, so the instance carries no
     * data of its own.
     */
    public static VideoFloatButton instance = new VideoFloatButton();
    /**
     * Set by addFloatButton and used for every provider call and view creation, so addFloatButton
     * must run before any other method.
     */
    public static Context appContext;
    /**
     * Non-null only while the button is attached; the scheduled refresh task and
     * isShowDownloadButton test it for null, and clearDownloadButton resets it.
     */
    public static MagnetView floatButton;
    /**
     * Created by showVideoDialog and then reused. The ok and details buttons only set it GONE, so
     * it stays non-null until clearDownloadButton, and that keeps the refresh task from reopening
     * it.
     */
    public static MagnetView dialogView;
    /**
     * The activity whose decor view hosts both views. Its package name picks the tiktok or youtube
     * branch, and its UI thread runs every view change posted from callbacks.
     */
    public static Activity activity;
    //用于记录
    public static Map videoInfo;
    /**
     * GET means info is pending and a press on the download button is ignored. WAIT means rows are
     * ready and a press sends the request. DOWNLOAD means the request was sent and further presses
     * are ignored until a row tap or new info sets WAIT again.
     */
    public enum DownloadStatus {
        //可点击获取
        GET,
        //可以点击下载
        WAIT,
        //下载中
        DOWNLOAD,
    }

    /**
     * Reset to GET by addFloatButton and the retry button, set to WAIT when info arrives or a row
     * is tapped, and set to DOWNLOAD after the provider call in the download handler succeeds.
     */
    public static DownloadStatus downloadStatus = DownloadStatus.GET;
    /**
     * Rows shown by the adapter. The adapter holds this same list object, so showVideoDialog
     * clears and refills it in place; replacing the list would leave the adapter drawing the old
     * one. Each row is a map with keys such as url, radio, format, size, acodec, showStr and
     * showVip.
     */
    public static List<HashMap<String,Object>> videoItems = new ArrayList<>();
    /**
     * Index into videoItems of the chosen row; it is reset to 0 whenever a rebuild leaves it past
     * the end of the list.
     */
    public static int selectedIndex = 0;

    /**
     * Views looked up from the dialog layout in showVideoDialog; they stay null until the first
     * dialog is built. The failure callback checks dialogView before touching them, and
     * refreshDialog needs dialogView to be set.
     */
    public static View tiktokTips;
    public static View youtubeTips;
    public static View loadingView;
    public static View failView;
    public static View vipTips;
    public static View noVipTips;
    public static View failButton;
    public static View downloadBtn;
    public static TextView downloadBtnText;
    /**
     * Adapter instance and its class, both created through reflection in showVideoDialog, so
     * refreshDialog reaches setDataInfo and refresh by name. If the setup fails before the adapter
     * is created, adapter stays null and refreshDialog skips the list update.
     */
    public static Object adapter;
    public static Class adapterClass;
    /**
     * Single-thread scheduler created by the first addFloatButton that passes the checks; later
     * calls reuse it, so the periodic tasks are not scheduled twice.
     */
    public static ScheduledExecutorService scheduler;
    public static Runnable refreshTask;
    /**
     * Wall-clock time of the last user action, which the refresh task compares against a 5000 ms
     * idle limit.
     */
    public static long lastActionTime;
    /**
     * Maps an upper-case resolution key such as 1080P to its display label and is filled by
     * getFormatInfo in JSON key order. In the youtube branch this order sets the row order, and
     * only resolutions present here get a row.
     */
    public static final Map<String, String> formatNames = new LinkedHashMap<String, String>();
    /**
     * Subset of formatNames whose JSON value was 1; rows for these keys get showVip "1", which
     * makes the row's video icon visible.
     */
    public static Map<String,String> vipFormats = new HashMap<String,String>();
    /**
     * Fixed key-to-label table, filled on the first getFormatInfo call, that labels JSON keys not
     * written in the K form.
     */
    public static Map<String,String> formatLabels = new LinkedHashMap<String,String>();

    /**
     * Needs dialogView to be set and must run on the UI thread. With no info it only blanks the
     * title and leaves the loading or fail view as it is. With info it hides both views, shows the
     * download button and picks the VIP or non-VIP tip from the isVip flag written by
     * showVideoDialog. The button text then follows downloadStatus, and the adapter gets the
     * selected index before the shared list is redrawn.
     */
    public static void refreshDialog() {
        TextView title = dialogView.findViewById(R.id.video_title);
        if(videoInfo == null){
            title.setText("");
        }
        else{
            title.setText(videoInfo.get("title").toString());
            loadingView.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            // isVip must be present as an Integer; showVideoDialog puts 0 or 1 before it parses
            // any stream list.
            if((Integer) videoInfo.get("isVip") == 1) {
                noVipTips.setVisibility(View.GONE);
                vipTips.setVisibility(View.VISIBLE);
            } else {
                noVipTips.setVisibility(View.VISIBLE);
                vipTips.setVisibility(View.GONE);
            }
        }
        if (downloadBtn != null) {
            if(downloadStatus == DownloadStatus.GET){
                downloadBtnText.setText(R.string.video_get_status);
            }
            else if(downloadStatus == DownloadStatus.WAIT){
                downloadBtnText.setText(R.string.video_download_btn);
            }
            else {
                downloadBtnText.setText(R.string.video_download_status);
            }
        }
        if (adapter != null) {
            try {
                // Both methods are looked up by name on adapterClass; any failure is printed and
                // the list stays as last drawn.
                Method setDataInfo = adapterClass.getDeclaredMethod("setDataInfo", Map.class,int.class);
                setDataInfo.setAccessible(true);
                setDataInfo.invoke(adapter, videoInfo,selectedIndex);
                Method refresh = adapterClass.getDeclaredMethod("refresh");
                refresh.setAccessible(true);
                refresh.invoke(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Called on every user interaction, so the refresh task waits for more than five idle seconds
     * before reopening the dialog.
     */
    public static void recordActionTime(){
        lastActionTime = System.currentTimeMillis();
    }
    /**
     * Removes any earlier button and dialog first, so calling this again for a new activity still
     * leaves at most one button. The button is attached only when the package is one of three
     * listed ones, also appears in the host's downloadVideoPkgList, and the host's
     * videoDownloadSwitch is "1".
     */
    public static void addFloatButton(Context context, Activity liveActivity) {
        appContext = context;
        activity = liveActivity;
        clearDownloadButton();
        // Stays false for any package outside the three listed, so those activities never get a
        // button.
        boolean isTargetApp = false;
        String packageName = activity.getPackageName();
        if (packageName.equals("com.ss.android.ugc.trill")
        || packageName.equals("com.zhiliaoapp.musically")
        || packageName.equals("com.google.android.youtube")) {
            try {
                //从宿主应用获取下载列表,只显示下载列表内的app
                Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
                ContentProviderClient client =
                        appContext.getContentResolver().acquireContentProviderClient(uri);
                Bundle bundle = new Bundle();
                bundle.putString("_RX_|_Key_", "downloadVideoPkgList");
                Bundle res = client.call("_RX_|_getSharedPreferences_", "", bundle);
                client.release();
                // The host returns the list as a JSON string array under the data key. A null
                // reply, an empty string or any exception leaves isTargetApp false.
                String data = "";
                if(res != null){
                    data = res.getString("_RX_|_data_", data);
                }
                if(data != null && !data.isEmpty()) {
                    JSONArray downloadVideoPkgList = new JSONArray(data);
                    if (downloadVideoPkgList.length() > 0) {
                        // Linear scan over the list; a duplicate entry only sets the flag again.
                        for (int i = 0; i < downloadVideoPkgList.length(); i++) {
                            if (packageName.equals(downloadVideoPkgList.getString(i))) {
                                isTargetApp = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //过滤指定app
        if (isTargetApp) {
            //查询视频下载的按钮是否打开
            String videoDownloadSwitch = "1";
            try {
                Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
                ContentProviderClient client =
                        appContext.getContentResolver().acquireContentProviderClient(uri);
                Bundle bundle = new Bundle();
                bundle.putString("_RX_|_Key_", "videoDownloadSwitch");
                Bundle res = client.call("_RX_|_getSharedPreferences_", "", bundle);
                client.release();
                if(res != null){
                    videoDownloadSwitch = res.getString("_RX_|_data_", videoDownloadSwitch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //如果videoDownloadSwitch是开启的，显示悬浮按钮
            if("1".equals(videoDownloadSwitch)) {
                // The resolution tables are reloaded on every attach, so a change in the host's
                // videoFormatInfo takes effect for the next activity.
                getFormatInfo();
                recordActionTime();
                downloadStatus = DownloadStatus.GET;
                // Guarded so repeated attaches do not stack scheduled tasks; nothing here shuts
                // the scheduler down.
                if(scheduler == null) {
                    scheduler = Executors.newScheduledThreadPool(1);
                    // Runs every second on the scheduler thread and reopens the dialog only when
                    // none exists, the button is attached, info is present and more than 5000 ms
                    // have passed since the last action. For example, with the last action at
                    // 10000 ms, a tick at 15001 ms gives 5001 > 5000 and posts showVideoDialog,
                    // while a tick at 15000 ms does not. View work is posted to the activity's UI
                    // thread.
                    refreshTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(dialogView == null && floatButton != null){
                                    long actionTime = System.currentTimeMillis();
                                    if ((actionTime-lastActionTime) > 5000) {
                                        if(videoInfo != null) {
                                            //需要切换到主线程
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showVideoDialog();
                                                    // showVideoDialog already ends with refreshDialog,
                                                    // so this call repeats the sync whenever the adapter
                                                    // exists.
                                                    if(adapter != null) {
                                                        refreshDialog();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Both tasks first run one second after scheduling and then once per second.
                    // The try block in refreshTask matters because a periodic task that throws is
                    // not run again.
                    scheduler.scheduleAtFixedRate(refreshTask, 1, 1, TimeUnit.SECONDS);
                    scheduler.scheduleAtFixedRate(new VideoFloatButtonAutoHide(), 1, 1, TimeUnit.SECONDS);
                }
                // 将悬浮按钮添加到顶层
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Margins are raw pixel values, not scaled by screen density.
                buttonParams.topMargin = 236;
                buttonParams.leftMargin = 39;
                floatButton = new MagnetView(appContext,R.layout.download_button);
                ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
                // Inserted at child index 1 of the decor view, so it is drawn after the first
                // child.
                parent.addView(floatButton,1,buttonParams);
                //设置磁吸效果
                floatButton.setMagnetViewListener(new VideoFloatButtonClickListener());
            }
        }
    }

    /**
     * Rebuilds videoItems from videoInfo, then refreshes the existing dialog or builds a new one.
     * The tiktok branch makes one row per URL. The youtube branch separates audio-only "tiny"
     * entries, keeps one video entry per resolution with mp4 preferred, and orders rows by
     * formatNames. Must run on the UI thread.
     */
    public static void showVideoDialog(){
        if (videoItems != null) {
            videoItems.clear();
        }
        if(videoInfo != null){
            //获取VIP信息
            long vipTime = 0;
            try{
                Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
                ContentProviderClient client =
                        appContext.getContentResolver().acquireContentProviderClient(uri);
                Bundle bundle = new Bundle();
                bundle.putString("_RX_|_Key_", "vipTimeList");
                Bundle res = client.call("_RX_|_getSharedPreferences_", "", bundle);
                if(res != null){
                    String data = res.getString("_RX_|_data_", "");
                    if(data != null && data != "") {
                        JSONArray vipTimes = new JSONArray(data);
                        if (vipTimes.length() > 0) {
                            // Only the first element counts. An absent, empty or unparsable list
                            // leaves vipTime at 0, which makes the check below false for any
                            // current time.
                            vipTime = vipTimes.getLong(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                boolean unLimit = false;
                long time = System.currentTimeMillis();
                // For example, vipTime 2000000 with a current time of 1999000 gives unLimit true,
                // while equal values give false.
                if(time < vipTime) {
                    unLimit = true;
                }
                // Maps a resolution to its chosen youtube entry. The first mp4 for each resolution
                // wins, and non-mp4 entries only fill resolutions that have no mp4.
                HashMap mp4Cache = new HashMap();
                //记录VIP状态
                videoInfo.put("isVip",unLimit?1:0);
                // video_urls, no_watermark_urls, radios and formats must be present. A missing
                // list throws here, the exception is printed below, and videoItems stays empty
                // from the clear above.
                List<String> videoUrls = ((List)videoInfo.get("video_urls"));
                List<String> noWatermarkUrls = ((List)videoInfo.get("no_watermark_urls"));
                int noWatermarkUrlCount = noWatermarkUrls.size();
                //视频清晰度
                List<String> radios = ((List)videoInfo.get("radios"));
                //视频格式
                List<String> formats = ((List)videoInfo.get("formats"));
                int formatCount = formats.size();
                List<Integer> fileSizes = new ArrayList<>();
                // file_sizes is optional; without it every row gets size 0.
                if(videoInfo.containsKey("file_sizes")){
                    fileSizes = ((List)videoInfo.get("file_sizes"));
                }
                int fileSizeCount = fileSizes.size();
                // Any package outside the two tiktok ones, including the third listed package,
                // takes the youtube branch.
                String packageString = "youtube";
                String packageName = activity.getPackageName();
                if (packageName.equals("com.ss.android.ugc.trill")
                        || packageName.equals("com.zhiliaoapp.musically")) {
                    packageString = "tiktok";
                }
                videoInfo.put("video_type",packageString);
                videoInfo.put("packageName", packageName);
                ArrayList<HashMap<String,Object>> otherList = new ArrayList<>();
                if(packageString.equals("tiktok")){
                    // Makes one row per video URL, in input order, with no filtering. radios must
                    // have at least as many entries as video_urls, while formats, sizes and
                    // no-watermark URLs fall back to empty or 0.
                    for (int i = 0; i < videoUrls.size(); i++) {
                        HashMap<String, Object> typeMap = new HashMap<>();
                        String originalUrl = videoUrls.get(i);
                        typeMap.put("original_url", originalUrl);
                        // Prefers the no-watermark URL at the same index; a missing, null or empty
                        // one falls back to the original URL, which is also kept under
                        // original_url.
                        if(noWatermarkUrlCount > i) {
                            String noWatermarkString = noWatermarkUrls.get(i);
                            if(noWatermarkString != null && !noWatermarkString.equals("")) {
                                typeMap.put("url", noWatermarkString);
                            }
                            else{
                                typeMap.put("url", originalUrl);
                            }
                        }
                        else{
                            typeMap.put("url",originalUrl);
                        }
                        //清晰度 - 格式
                        String format = "";
                        if (formatCount > i) {
                            format = formats.get(i);
                        }
                        typeMap.put("format",format);
                        typeMap.put("packageString", packageString);
                        String radio = radios.get(i);
                        typeMap.put("radio", radio);
                        int fileSize = 0;
                        if (fileSizeCount > i) {
                            fileSize = fileSizes.get(i);
                        }
                        typeMap.put("size", fileSize);
                        //清晰度转大写后查找对应的显示名称
                        String showStr = "标准 " + radio;
                        String upperRadio = radio.toUpperCase();
                        if(formatNames.containsKey(upperRadio)) {
                            showStr = formatNames.get(upperRadio) + " " + upperRadio;
                        }
                        String showVip = "0";
                        if(vipFormats.containsKey(upperRadio)){
                            showVip = "1";
                        }
                        typeMap.put("showStr",showStr);
                        typeMap.put("showVip",showVip);
                        // An empty acodec means the download handler never attaches a separate
                        // audio track to these rows.
                        typeMap.put("acodec", "");
                        videoItems.add(typeMap);
                    }
                }
                else {
                    ArrayList<HashMap<String, Object>> soundList = new ArrayList<>();
                    // format_notes and acodecs must be present here. Entries past the end of
                    // format_notes are dropped, because no row is built without a note.
                    List<String> formatNotes = ((List) videoInfo.get("format_notes"));
                    int formatNoteCount = formatNotes.size();
                    List<String> acodecs = ((List) videoInfo.get("acodecs"));
                    int acodecCount = acodecs.size();
                    for (int i = 0; i < videoUrls.size(); i++) {
                        HashMap<String, Object> typeMap = new HashMap<>();
                        typeMap.put("original_url", videoUrls.get(i));
                        int fileSize = 0;
                        if (fileSizeCount > i) {
                            fileSize = fileSizes.get(i);
                        }
                        String format = "";
                        if (formatCount > i) {
                            format = formats.get(i);
                        }
                        String acodec = "";
                        if (acodecCount > i){
                            acodec = acodecs.get(i);
                        }
                        String radio = radios.get(i);
                        if(formatNoteCount > i){
                            String formatNote = formatNotes.get(i);
                            // A note of "tiny" marks an audio entry, which goes to soundList and
                            // never becomes a video row.
                            if(formatNote.equals("tiny")){
                                typeMap.put("format",format);
                                typeMap.put("radio",radio);
                                typeMap.put("url",videoUrls.get(i));
                                typeMap.put("size", fileSize);
                                typeMap.put("acodec", acodec);
                                soundList.add(typeMap);
                            }
                            else {
                                typeMap.put("format", format);
                                typeMap.put("formatNote", formatNote);
                                typeMap.put("packageString", packageString);
                                typeMap.put("radio", radio);
                                typeMap.put("url", videoUrls.get(i));
                                typeMap.put("size", fileSize);
                                typeMap.put("acodec", acodec);
                                // For example, radios 720p, 720p, 1080p with formats webm, mp4,
                                // webm: the second entry is cached for 720p, the first goes to
                                // otherList and is later skipped because 720p is taken, and the
                                // 1080p webm fills 1080p.
                                if (format.toLowerCase().equals("mp4")) {
                                    if (!mp4Cache.containsKey(radio)) {
                                        mp4Cache.put(radio,typeMap);
                                    }
                                } else {
                                    otherList.add(typeMap);
                                }
                            }
                        }
                    }
                    // Non-mp4 entries fill the remaining resolutions in list order, so the
                    // earliest non-mp4 wins for each resolution.
                    for(int i = 0; i < otherList.size(); i++) {
                        HashMap<String, Object> typeMap = otherList.get(i);
                        String radio = (String)typeMap.get("radio");
                        if (!mp4Cache.containsKey(radio)) {
                            mp4Cache.put(radio,typeMap);
                        }
                    }
                    // Rows come out in formatNames order, and a resolution missing from
                    // formatNames gets no row even when a stream exists. The keys are upper case,
                    // so the lower-case probe below matches radios written like 1080p.
                    for (Map.Entry<String, String> entry : formatNames.entrySet()) {
                        String radioKey = entry.getKey();
                        String radioLabel = entry.getValue();
                        String radioVip = "0";
                        if(vipFormats.containsKey(radioKey)){
                            radioVip = "1";
                        }
                        if(mp4Cache.containsKey(radioKey)){
                            HashMap<String, Object> typeMap = (HashMap<String, Object>)mp4Cache.get(radioKey);
                            typeMap.put("showStr", radioLabel + " " + radioKey);
                            typeMap.put("showVip", radioVip);
                            videoItems.add(typeMap);
                        }
                        else if(mp4Cache.containsKey(radioKey.toLowerCase())){
                            HashMap<String, Object> typeMap = (HashMap<String, Object>)mp4Cache.get(radioKey.toLowerCase());
                            typeMap.put("showStr", radioLabel + " " + radioKey);
                            typeMap.put("showVip", radioVip);
                            videoItems.add(typeMap);
                        }
                    }
                    // soundUrls lists every audio entry for the host, and the default entry is
                    // copied into the sound_ fields of videoInfo for the download handler.
                    ArrayList<HashMap<String, Object>> soundUrls = new ArrayList<HashMap<String, Object>>();
                    if(soundList.size() > 0) {
                        int soundSelect = -1;
                        // The last m4a entry wins because later matches overwrite soundSelect;
                        // with no m4a entry, index 0 is used.
                        for (int i = 0; i < soundList.size(); i++) {
                            HashMap<String, Object> typeMap = soundList.get(i);
                            if(((String) typeMap.get("format")).equalsIgnoreCase("m4a")){
                                soundSelect = i;
                            }
                            HashMap<String, Object> soundMap = new HashMap<>();
                            soundMap.put("sound_format", typeMap.get("format"));
                            soundMap.put("sound_radio", typeMap.get("radio"));
                            soundMap.put("sound_url", typeMap.get("url"));
                            soundMap.put("sound_size", typeMap.get("size"));
                            soundMap.put("sound_acodec", typeMap.get("acodec"));
                            soundUrls.add(soundMap);
                        }
                        if(soundSelect == -1){
                            soundSelect = 0;
                        }
                        HashMap<String, Object> typeMap = soundList.get(soundSelect);
                        videoInfo.put("sound_format", typeMap.get("format"));
                        videoInfo.put("sound_radio", typeMap.get("radio"));
                        videoInfo.put("sound_url", typeMap.get("url"));
                        videoInfo.put("sound_size", typeMap.get("size"));
                        videoInfo.put("sound_acodec", typeMap.get("acodec"));
                        videoInfo.put("sound_list", soundUrls);
                    }
                }
                // Keeps an earlier selection from pointing past the end of a shorter new list.
                if(selectedIndex >= videoItems.size()){
                    selectedIndex = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An existing dialog is only refreshed, so its listeners and adapter are wired once per
        // dialog.
        if(dialogView != null){
            //更新弹窗
            refreshDialog();
            return;
        }
        // 将弹窗添加到顶层
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        buttonParams.bottomMargin = 200;

        dialogView = new MagnetView(appContext, R.layout.video_dialog);
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(dialogView,1, buttonParams);
        tiktokTips = dialogView.findViewById(R.id.tiktok_tips);
        youtubeTips = dialogView.findViewById(R.id.youtube_tips);
        loadingView = dialogView.findViewById(R.id.loading_view);
        failView =  dialogView.findViewById(R.id.get_video_fail_view);
        noVipTips = dialogView.findViewById(R.id.no_vip_tips);
        vipTips = dialogView.findViewById(R.id.vip_tips);

        String packageName = activity.getPackageName();
        if (packageName.equals("com.ss.android.ugc.trill")
                || packageName.equals("com.zhiliaoapp.musically")) {
            tiktokTips.setVisibility(View.VISIBLE);
            youtubeTips.setVisibility(View.GONE);
        }
        else{
            tiktokTips.setVisibility(View.GONE);
            youtubeTips.setVisibility(View.VISIBLE);
        }

        // A new dialog starts in the loading state; refreshDialog hides the loading view once
        // videoInfo exists.
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);

        // The VIP tip is shown by default; refreshDialog swaps the tips only when info is present.
        noVipTips.setVisibility(View.GONE);
        vipTips.setVisibility(View.VISIBLE);

        failButton = dialogView.findViewById(R.id.get_video_fail_button);
        // Puts the dialog back into the loading and GET state and asks the controller for the info
        // again. The answer comes back through onRequestShareVideoInfo or the failure callback,
        // and a DOWNLOAD_CLICK event is also sent.
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordActionTime();
                loadingView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                downloadStatus = DownloadStatus.GET;
                downloadBtn.setVisibility(View.VISIBLE);
                //再次获取视频信息
                VideoDownloadCtl.requestGetShareVideoInfo();
                //上报点击数据
                HashMap map = new HashMap();
                map.put("eventId", "DOWNLOAD_CLICK");
                map.put("appName",activity.getPackageName());
                sendTrackLogInfo(map);
            }
        });
        // Hidden until the failure callback makes it visible.
        failButton.setVisibility(View.INVISIBLE);

        View btnDetail = dialogView.findViewById(R.id.btn_detail);
        // Collapses the dialog to the button and opens the host's MainActivity with an extra that
        // asks it to show its download page. NEW_TASK is set because the start goes through
        // appContext rather than through the activity.
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordActionTime();
                dialogView.setVisibility(View.GONE);
                floatButton.setVisibility(View.VISIBLE);
                //打开明细页面
                String packageName = VideoDownloadCtl.hostPackageName;
                String mainActivityClassName = packageName + ".MainActivity";
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, mainActivityClassName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("callFlutter", "showDownloadVideoPage");
                appContext.startActivity(intent);
                //上报点击数据
                HashMap map = new HashMap();
                map.put("eventId", "DOWNLOAD_DETAILS");
                map.put("appName", activity.getPackageName());
                sendTrackLogInfo(map);
            }
        });
        View btnOk = dialogView.findViewById(R.id.btn_ok);
        // Only collapses the dialog to the button. dialogView stays non-null, so the refresh task
        // does not reopen it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordActionTime();
                dialogView.setVisibility(View.GONE);
                floatButton.setVisibility(View.VISIBLE);
                //上报点击数据
                HashMap map = new HashMap();
                map.put("eventId", "DOWNLOAD_RETRACT");
                map.put("appName", activity.getPackageName());
                sendTrackLogInfo(map);
            }
        });
        downloadBtn = dialogView.findViewById(R.id.btn_download);
        // Acts only in the WAIT state. It builds a bundle from the selected row and videoInfo,
        // adds a target folder and timestamped file names, calls the host's downloadVideoInfo
        // method, and then moves the state to DOWNLOAD. A missing key or a failed cast throws, is
        // printed, and leaves the state at WAIT.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordActionTime();
                if (downloadStatus == DownloadStatus.GET
                        || downloadStatus == DownloadStatus.DOWNLOAD) {
                    return;
                }
                try {
                    if(selectedIndex >= videoItems.size()){
                        selectedIndex = 0;
                    }
                    if(videoItems.size() == 0){
                        return;
                    }
                    HashMap<String,Object> typeMap = videoItems.get(selectedIndex);
                    lastActionTime = System.currentTimeMillis();
                    //定义好对应路径
                    String packageString = typeMap.get("packageString").toString();
                    // The folder is a fixed subfolder of external storage plus the row's
                    // packageString, so tiktok and youtube files end up in separate folders.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/GuGu/" + packageString;
                    // Uses a fixed time zone, so the names do not depend on the device's zone
                    // setting.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
                    df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//设置时区
                    String date = df.format(new Date());// new Date()为获取当前系统时间
                    //拼接视频和封面的完整路径
                    Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
                    ContentProviderClient client =
                            appContext.getContentResolver().acquireContentProviderClient(uri);
                    Bundle bundle = new Bundle();
                    bundle.putString("cover", videoInfo.get("cover").toString());
                    bundle.putString("title", videoInfo.get("title").toString());
                    String format = typeMap.get("format").toString();
                    bundle.putString("format", format);
                    String radio = typeMap.get("radio").toString();
                    bundle.putString("radio", radio);
                    bundle.putInt("size", (Integer)typeMap.get("size"));
                    bundle.putString("url", typeMap.get("url").toString());
                    bundle.putString("original_url", typeMap.get("original_url").toString());
                    bundle.putInt("video_length", (Integer)videoInfo.get("video_length"));
                    //文件保存路径
                    bundle.putString("file_path", path);
                    // For example, timestamp T, packageString youtube, radio 720p and format mp4
                    // give T_youtube_720p_file.mp4 and the cover name T_youtube_720p_cover. An
                    // empty format leaves the file name without an extension.
                    String videoName = date + "_" + packageString + "_" + radio+"_file";
                    if(!format.isEmpty()){
                        videoName = videoName + "." + format;
                    }
                    String coverName = date + "_" + packageString + "_" + radio + "_cover";
                    bundle.putString("file_name", videoName);
                    bundle.putString("cover_name", coverName);
                    bundle.putString("video_type", videoInfo.get("video_type").toString());
                    bundle.putString("packageName", videoInfo.get("packageName").toString());
                    if(videoInfo.containsKey("video_id")) {
                        bundle.putString("video_id", videoInfo.get("video_id").toString());
                    }
                    else{
                        bundle.putString("video_id", "");
                    }
                    String acodec = typeMap.get("acodec").toString();
                    bundle.putString("acodec", acodec);
                    // An acodec of "none" means the row has no audio, so the default audio entry
                    // chosen in showVideoDialog is sent along with it. When no audio entry was
                    // found, the sound fields are left out.
                    if(acodec.equals("none")) {
                        if (videoInfo.get("sound_format") != null) {
                            String soundFormat = videoInfo.get("sound_format").toString();
                            String soundRadio = videoInfo.get("sound_radio").toString();
                            String soundUrl = videoInfo.get("sound_url").toString();
                            int soundSize = (Integer) videoInfo.get("sound_size");
                            String soundAcodec = videoInfo.get("sound_acodec").toString();
                            bundle.putString("sound_format", soundFormat);
                            bundle.putString("sound_radio", soundRadio);
                            bundle.putString("sound_url", soundUrl);
                            bundle.putInt("sound_size", soundSize);
                            bundle.putString("sound_acodec", soundAcodec);
                            String soundName = date + "_" + packageString + "_" + radio + "_sound";
                            if (!soundFormat.isEmpty()) {
                                soundName = soundName + "." + soundFormat;
                            }
                            bundle.putString("sound_name", soundName);
                            ArrayList<Parcelable> soundUrls = (ArrayList<Parcelable>) videoInfo.get("sound_list");
                            bundle.putParcelableArrayList("sound_list", soundUrls);
                            videoInfo.put("sound_list",soundUrls);
                        }
                    }
                    bundle.putStringArrayList("no_watermark_urls",
                            (ArrayList<String>)videoInfo.get("no_watermark_urls"));
                    client.call("_RX_|_downloadVideoInfo_", "", bundle);
                    client.release();
                    downloadStatus = DownloadStatus.DOWNLOAD;
                    downloadBtnText.setText(R.string.video_download_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        downloadBtn.setVisibility(View.VISIBLE);
        downloadBtnText = dialogView.findViewById(R.id.btn_download);
        // Wires the layout manager, adapter and change listener through reflection, loading each
        // class by name through appContext's class loader. A failure is printed and stops the
        // wiring at that step, while the rest of the dialog keeps working.
        try {
            //需要将其转为adapter
            View recyclerView = dialogView.findViewById(R.id.video_recyclerView);
            String layoutManagerClassName = "androidx.recyclerview.widget.LinearLayoutManager"; // 获取LinearLayoutManager类
            Class<?> layoutManagerClass = Class.forName(layoutManagerClassName, true, appContext.getClassLoader());
            // 创建LinearLayoutManager实例，传入Activity作为Context参数
            Constructor<?> layoutManagerConstructor = layoutManagerClass.getDeclaredConstructor(Context.class);
            layoutManagerConstructor.setAccessible(true);
            Object layoutManagerInstance = layoutManagerConstructor.newInstance(activity);
            // 设置LayoutManager的Orientation，这里设置为VERTICAL（垂直方向）
            Method setOrientationMethod = layoutManagerClass.getDeclaredMethod("setOrientation", int.class);
            setOrientationMethod.invoke(layoutManagerInstance, RecyclerView.VERTICAL);
            // 获取RecyclerView类，并反射调用setLayoutManager方法设置LayoutManager实例
            String recyclerViewClassName = "androidx.recyclerview.widget.RecyclerView";
            Class<?> recyclerViewClass = Class.forName(recyclerViewClassName, true, appContext.getClassLoader());
            Method setLayoutManagerMethod = recyclerViewClass.getDeclaredMethod("setLayoutManager", Class.forName("androidx.recyclerview.widget.RecyclerView$LayoutManager", true, appContext.getClassLoader()));
            setLayoutManagerMethod.setAccessible(true);
            setLayoutManagerMethod.invoke(recyclerView, layoutManagerInstance);

            // 获取RecyclerViewVideoAdapter类
            String adapterClassName = "com.telrenix.module.video_download.ui.VideoFloatButton$RecyclerViewVideoAdapter";
            adapterClass = Class.forName(adapterClassName, true, appContext.getClassLoader());
            // Takes the first declared constructor, which for the adapter below is the one taking
            // a Context and a List. It receives videoItems itself, so later refills appear after a
            // refresh.
            Constructor<?> adapterConstructor = adapterClass.getDeclaredConstructors()[0];
            adapterConstructor.setAccessible(true);
            adapter = adapterConstructor.newInstance(appContext, videoItems);
            // 反射调用RecyclerView的setAdapter方法设置Adapter实例
            Method setAdapterMethod = recyclerViewClass.getDeclaredMethod("setAdapter",
                    Class.forName("androidx.recyclerview.widget.RecyclerView$Adapter", true, appContext.getClassLoader()));
            setAdapterMethod.setAccessible(true);
            setAdapterMethod.invoke(recyclerView, adapter);

            // 获取changeListener接口类
            Class<?> changeListenerInterfaceClass = Class.forName(
                    "com.telrenix.module.video_download.ui.VideoFloatButton$RecyclerViewVideoAdapter$changeListener",
                    true, appContext.getClassLoader());

            // 获取setChangeListener方法
            Method setChangeListenerMethod = adapterClass.getDeclaredMethod("setChangeListener", changeListenerInterfaceClass);
            setChangeListenerMethod.setAccessible(true);
            // 创建changeListener的代理实例
            Object changeListenerInstance = Proxy.newProxyInstance(
                    appContext.getClassLoader(),
                    new Class<?>[]{changeListenerInterfaceClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            try {
                                selectedIndex = (int) args[0];
                                downloadStatus = DownloadStatus.WAIT;
                                recordActionTime();
                                refreshDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returns null, which matches the listener's void method.
                            return null;
                        }
                    }
            );
            // 调用setChangeListener方法设置changeListener
            setChangeListenerMethod.invoke(adapter, changeListenerInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This final sync paints the title, tips and button text from the info already parsed
        // above.
        refreshDialog();
    }
    /**
     * Wraps one event map in a list inside another list and passes it to the host's trackLog
     * method under trackLogInfo. Failures are printed and never reach the caller.
     */
    public static void sendTrackLogInfo(Map map){
        try {
            Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
            ContentProviderClient client =
                    appContext.getContentResolver().acquireContentProviderClient(uri);
            ArrayList<HashMap> eventList = new ArrayList<>();
            eventList.add((HashMap)map);
            ArrayList trackLogData = new ArrayList<>();
            trackLogData.add(eventList);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("trackLogInfo", trackLogData);
            client.call("_RX_|_trackLog_", "", bundle);
            client.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds formatNames and vipFormats from the host's videoFormatInfo, a JSON object that maps
     * resolution keys to 1 for VIP. Both maps are cleared first, so a missing or empty reply
     * leaves them empty. The youtube branch then shows no rows, while tiktok rows fall back to the
     * default label.
     */
    public static void getFormatInfo(){
        //初始化
        if(formatLabels.size() == 0) {
            formatLabels.put("4320P", "8K");
            formatLabels.put("2160P", "4K");
            formatLabels.put("1080P", "蓝光");
            formatLabels.put("720P", "超清");
            formatLabels.put("480P", "高清");
            formatLabels.put("360P", "标准");
            formatLabels.put("240P", "标准");
        }
        //获取视频对应的清晰度数据
        String videoFormatInfo = null;
        try {
            Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
            ContentProviderClient client =
                    appContext.getContentResolver().acquireContentProviderClient(uri);
            Bundle bundle = new Bundle();
            bundle.putString("_RX_|_Key_", "videoFormatInfo");
            Bundle res = client.call("_RX_|_getSharedPreferences_", "", bundle);
            client.release();
            if(res != null){
                videoFormatInfo = res.getString("_RX_|_data_", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        formatNames.clear();
        vipFormats.clear();
        if(videoFormatInfo != null && !videoFormatInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(videoFormatInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String radio = keys.next();
                    // getInt throws for a non-numeric value, and that exception ends the loop
                    // while keeping the entries already added.
                    Integer vipInt = jsonObject.getInt(radio);
                    String radioStr = "标准";
                    String radioKey = radio.toUpperCase();
                    // K keys become P keys at 540 per K, so 2K gives 1080P, 4K gives 2160P and 8K
                    // gives 4320P, with the K name kept as the label. Other keys take their label
                    // from formatLabels or the fallback.
                    if(radioKey.endsWith("K")){
                        int num = Integer.parseInt(radioKey.split("K")[0]);
                        radioStr = radioKey;
                        radioKey = (num*540) + "P";
                    }
                    else if (formatLabels.containsKey(radioKey)) {
                        radioStr = formatLabels.get(radioKey);
                    }
                    // A later key that maps to the same P key, such as 1080P after 2K, replaces
                    // the label but keeps the first position in the linked map.
                    formatNames.put(radioKey,radioStr);
                    if(vipInt == 1){
                        vipFormats.put(radioKey,radioStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Picks the largest unit whose whole count is at least 1, using integer division, then formats
     * the float quotient with two decimals. For example, 1536 gives 1536/1024 = 1 and so "1.50
     * KB", while 1023 stays "1023 B".
     */
    public static final String byteToString(long b) {
        String size = "";
        DecimalFormat df = new DecimalFormat("0.00");
        if (b / 1024 / 1024 / 1024 >= 1) {
            size = df.format((float)b / 1024 / 1024 / 1024) + " GB";
        } else if (b / 1024 / 1024 >= 1) {
            size = df.format((float)b / 1024 / 1024) + " MB ";
        } else if (b / 1024 >= 1) {
            size = df.format((float)b / 1024) + " KB";
        } else {
            size = b + " B";
        }
        return size;
    }
    public static VideoFloatButton get() {
        return instance;
    }
    /**
     * May be called off the UI thread. The info is stored at once, and the state change and dialog
     * rebuild are posted to the activity's UI thread; with no activity yet, the info is only
     * stored.
     */
    public static void onRequestShareVideoInfo(Map info){
        videoInfo = info;
        if (activity != null) {
            //需要切换到主线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 try {
                     downloadStatus = DownloadStatus.WAIT;
                     showVideoDialog();
                 }
                catch (Exception e){
                    e.printStackTrace();
                }
                }
            });
        }
    }
    /**
     * The earlier video's info is dropped first, so its rows are not shown against the failure.
     * The fail view is switched on only for an existing dialog. showVideoDialog then runs to
     * create or refresh the dialog. With a null videoInfo it leaves these views as they are,
     * because refreshDialog only resets them when info exists.
     */
    public static void onRequestShareVideoInfoFail(Map info){
        videoInfo = null;
        if (activity != null) {
            //需要切换到主线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dialogView != null) {
                        failView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        failButton.setVisibility(View.VISIBLE);
                        //隐藏下载按钮
                        downloadBtn.setVisibility(View.INVISIBLE);
                    }
                    showVideoDialog();
                }
            });
        }
    }

    /**
     * True while either the button or the dialog is attached, even when the dialog is hidden with
     * GONE.
     */
    public static boolean isShowDownloadButton(){
        if(floatButton != null || dialogView != null){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Detaches both views and nulls the fields. With dialogView null again, the refresh task may
     * build a fresh dialog after five idle seconds, and the looked-up child views keep their old
     * references until a new dialog replaces them.
     */
    public static void clearDownloadButton(){
        if (floatButton != null) {
            if (floatButton.getParent() != null)
                ((ViewGroup) floatButton.getParent()).removeView(floatButton);
            floatButton = null;
        }
        if (dialogView != null) {
            if (dialogView.getParent() != null)
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            dialogView = null;
        }
    }

    // 自定义RecyclerView的Adapter
    public static class RecyclerViewVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        /**
         * The same list object as VideoFloatButton.videoItems, so refresh redraws whatever
         * showVideoDialog has put there.
         */
        public List<Object> items;
        public changeListener changeListener;
        /**
         * The only row drawn as selected; setDataInfo sets it and stores only this index from its
         * arguments.
         */
        public int selectedPosition;
        /**
         * Redraws all rows; refreshDialog calls it through reflection after setting the selection.
         */
        public void refresh(){
            notifyDataSetChanged();
        }
        public interface changeListener {
            /**
             * Receives the tapped row's position; VideoFloatButton supplies a dynamic proxy for
             * this interface.
             */
            public void setCallback(int position);

        }
        public void setChangeListener(changeListener changeListener) {
            this.changeListener = changeListener;
        }
        public void setDataInfo(Map videoInfo, int selectedPosition){
            this.selectedPosition = selectedPosition;
        }

        public RecyclerViewVideoAdapter(Context context, List<Object> items) {
            this.context = context;
            this.items = items;
        }

        //创建ViewHolder,返回每一项大布局
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            return new NormalHolder(view);
        }
        //绑定数据
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NormalHolder normalHolder = (NormalHolder) holder;
            // Every row must have the showStr and showVip keys, which both branches of
            // showVideoDialog set.
            normalHolder.typeText.setText(((HashMap)items.get(position)).get("showStr").toString());
            normalHolder.selectIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            normalHolder.unSelectIcon.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
            String showVip = ((HashMap)items.get(position)).get("showVip").toString();
            normalHolder.videoIcon.setVisibility("1".equals(showVip) ? View.VISIBLE : View.GONE);
            // The listener captures the position at bind time; each selection ends in a full
            // redraw, which rebinds the rows.
            normalHolder.selectBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统一设置dialog视图
                    if (changeListener != null) {
                        changeListener.setCallback(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return items == null ? 0 : items.size();
        }

        /**
         * Puts filePath under fileName, url under url and format under savePath, then calls the
         * host's startDownload method; failures are printed.
         */
        public void sendDownload(String filePath, String url, String format) {
            try {
                Uri uri = Uri.parse("content://" + VideoDownloadCtl.hostPackageName + ".appProvider");
                ContentProviderClient client =
                        context.getContentResolver().acquireContentProviderClient(uri);
                Bundle bundle = new Bundle();
                bundle.putString("fileName", filePath);
                bundle.putString("url", url);
                bundle.putString("savePath", format);
                client.call("_RX_|_startDownload_", "", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the five child views of one video_item row, looked up once when the holder is
         * created.
         */
        public class NormalHolder extends RecyclerView.ViewHolder {
            public TextView typeText;
            public View selectIcon;
            public View unSelectIcon;
            public View selectBg;
            public View videoIcon;

            public NormalHolder(View itemView) {
                super(itemView);
                typeText = itemView.findViewById(R.id.video_type);
                selectIcon = itemView.findViewById(R.id.select_icon);
                unSelectIcon = itemView.findViewById(R.id.unselect_icon);
                selectBg = itemView.findViewById(R.id.select_bg);
                videoIcon = itemView.findViewById(R.id.video_icon);
            }
        }
    }
}
