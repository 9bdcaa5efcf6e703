/*
 * Static helpers over Android system services: storage sizes through StatFs, folder sizes by
 * recursing over files, memory, task, process and service queries through ActivityManager,
 * launcher-activity queries through PackageManager, vibration, activity launching, display metrics
 * with density scaling, and the app's version string. Every member is static, so the class is
 * never instantiated. getResolveInfo and getResolveInfoMap overwrite the shared static fields on
 * each call. getResolveInfoMapByKeyPkg only returns what the most recent getResolveInfoMap call
 * built.
 */
package net.calretor.framework.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.calretor.framework.util.NumberUtil;

public class Manager
{
    /**
     * Holds the list from the latest getResolveInfo call and is replaced on every call. It is
     * static, so all callers in the process share it.
     */
    static List<ResolveInfo>                list_result               = null;
    /**
     * Rebuilt by getResolveInfoMap. Its key is the package name joined directly to the activity
     * class name, with no separator.
     */
    static HashMap<String, ResolveInfo>     map_result                = null;
    /**
     * Rebuilt by getResolveInfoMap and keyed by package name alone. When a package has several
     * matching activities, each later one in list order replaces the earlier, so the entry kept is
     * the last.
     */
    static HashMap<String, ResolveInfo>     map_result_bean_keypkg    = null;
    static HashMap<String, ResolveInfoBean> map_result_bean           = null;

    /**
     * 返回所有存储空间的剩余内存大小
     *
     * @return
     */
    public static ArrayList<String> getFreeSize()
    {
        // The result always has four entries in this order: internal total, internal free,
        // external total, external free. Each is already formatted by
        // NumberUtil.convertToFileSize.
        ArrayList<String> arraydata = new ArrayList<String>();
        // The internal figures come from the data directory's filesystem and the external ones
        // from the external storage root.
        String pathIn = Environment.getDataDirectory().getPath();
        String pathEx = Environment.getExternalStorageDirectory().getAbsolutePath();
        long availableRomSize = getAvailableFileSize(pathEx);
        long RomSize = getFileSize(pathEx);
        long availableRomSize_in = getAvailableFileSize(pathIn);
        long RomSize_in = getFileSize(pathIn);
        String strRomSize_in = NumberUtil.convertToFileSize(RomSize_in);
        String strAvailableRomSize_in = NumberUtil.convertToFileSize(availableRomSize_in);
        String strRomSize = NumberUtil.convertToFileSize(RomSize);
        String strAvailableRomSize = NumberUtil.convertToFileSize(availableRomSize);
        arraydata.add(strRomSize_in);
        arraydata.add(strAvailableRomSize_in);
        arraydata.add(strRomSize);
        arraydata.add(strAvailableRomSize);
        return arraydata;
    }

    public static long getAvailableFileSize(String path)
    {
        long availableRomSize = 0L;
        StatFs statfs = new StatFs(path);
        long blocSize = statfs.getBlockSize();
        long availaBlock = statfs.getAvailableBlocks();
        // Free bytes are block size times available blocks, both longs, so the product is computed
        // in long. For example, 4096-byte blocks with 1000 available give 4,096,000.
        availableRomSize = blocSize * availaBlock;
        return availableRomSize;
    }

    public static long getFileSize(String path)
    {
        long romTotalSize = 0L;
        StatFs statfs = new StatFs(path);
        long blocSize = statfs.getBlockSize();
        long totalBlocks = statfs.getBlockCount();
        // Total bytes are block size times the filesystem's total block count, so this is the
        // capacity rather than the used space.
        romTotalSize = blocSize * totalBlocks;
        return romTotalSize;
    }

    public static long getFolderSize(String path)
    {
        File f = new File(path);
        return getFolderSize(f);
    }

    public static long getFolderSize(File f)
    {
        // The size starts at 0, so a null file, or a directory whose listFiles returns null,
        // contributes nothing.
        long size = 0;
        if (f != null)
        {
            if (f.isDirectory())
            {
                File[] flist = f.listFiles();
                if (flist != null)
                {
                    for (int i = 0; i < flist.length; i++)
                    {
                        // Recurses into every entry, so nested directories add the lengths of all
                        // files beneath them.
                        size += getFolderSize(flist[i]);
                    }// for
                }// if
            }
            else
            {
                // Only non-directories add their length, and File.length gives 0 for a path that
                // does not exist. A directory entry's own size is never counted.
                size = f.length();
            }
        }
        return size;
    }

    public static int getFreeMemory(Context con)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long memory = mi.availMem;
        // availMem is in bytes. The converted megabyte value is cast to int, which drops any
        // fractional part.
        return (int)NumberUtil.ConvertToMegaByte(memory);
    }

    /**
     * 获取当前可用的内存大小
     *
     * @param con
     * @return
     */
    public static double getFreeMemoryDouble(Context con)
    {
        // System.gc is only a hint to this process's runtime. The figure read afterwards is the
        // system-wide available memory.
        System.gc();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long memory = mi.availMem;
        return NumberUtil.ConvertToMegaByte(memory);
    }

    /**
     * 获取运行中的任务数与进程数之和
     *
     * @param context
     * @return
     */
    public static int getRunnningTaskCnt(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 50 tasks are fetched. Tasks and processes are added together, so one app can be
        // counted in both.
        List<RunningTaskInfo> task = am.getRunningTasks(50);
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // A null process list gives 0 even when tasks exist.
        return processList == null ? 0 : task.size() + processList.size();
    }

    /**
     * 获取运行的进程的数量
     *
     * @param context
     * @param num
     * @return
     */
    public static int getRunnningTaskCnt(Context context, int num)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // Counts processes only, and gives 0 when the system returns a null list.
        return processList == null ? 0 : processList.size();
    }

    /**
     * 获取所有运行中的进程
     *
     * @param context
     * @return
     */
    public static List<RunningAppProcessInfo> getRunnningTask(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    /**
     * 返回运行中的任务信息结果
     *
     * @param context
     * @return
     */
    public static List<RunningTaskInfo> getRunningTaskInfo(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // 设置返回的多少个
        return am.getRunningTasks(20);
    }

    public static List<RunningTaskInfo> getRunningTaskInfo(Context context, int cnt)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // cnt caps how many tasks the system returns.
        return am.getRunningTasks(cnt);
    }

    /**
     * 获取正在运行的进程
     *
     * @param context
     * @return
     */
    public static List<RunningAppProcessInfo> getRunningProcessInfo(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    /**
     * 返回最近使用过的APP
     *
     * @param context
     * @param size
     * @return
     */
    public static List<RecentTaskInfo> getRecentTaskInfo(Context context, int size)
    {
        // RECENT_WITH_EXCLUDED also returns tasks that are marked to be left out of the recents
        // list.
        return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(size,
                ActivityManager.RECENT_WITH_EXCLUDED);
    }

    /**
     * 获取当前运行的程序名(注意，不是进程名)
     */
    public static String getFrontTaskName(Context context)
    {
        List<RecentTaskInfo> taskList = getRecentTaskInfo(context, 1);// 取出最新启动的一个APP
        // A null or empty list from the system gives an empty name.
        if (taskList == null || taskList.isEmpty())
        {
            return "";
        }
        else
        {
            RecentTaskInfo info = taskList.get(0);
            // The label comes from the activity the task's base intent resolves to, not from any
            // process name. An intent that no longer resolves gives an empty name.
            ActivityInfo actInfo = info.baseIntent.resolveActivityInfo(context.getPackageManager(), 0);
            return actInfo == null ? "" : actInfo.loadLabel(context.getPackageManager()).toString();
        }
    }

    /**
     * 获取运行的服务 ，如A影音正在后台播放音乐，会有一个A影音的服务在后台跑，会返回该服务
     *
     * @param context
     * @param Cnt
     * @return
     */
    public static List<RunningServiceInfo> getRunningServiceInfo(Context context, int Cnt)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // 设置返回的多少个
        return am.getRunningServices(Cnt);
    }

    public static List<RunningServiceInfo> getRunningServiceInfo(Context context)
    {
        // The default cap is 30, so getRunningServiceInfoCnt never reports more than 30.
        return getRunningServiceInfo(context, 30);
    }

    public static int getRunningServiceInfoCnt(Context context)
    {
        List<RunningServiceInfo> list = getRunningServiceInfo(context);
        // A null list counts as 0.
        return list == null ? 0 : list.size();
    }

    /**
     * 获取安装好的应用信息，可选排序
     *
     * @param context
     * @param category
     * @param sort
     * @return
     */
    public static List<ResolveInfo> getResolveInfo(Context context, String category, boolean sort)
    {
        // With a null or empty category no category is added, so every activity that handles
        // ACTION_MAIN matches.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        if (category != null && !category.equals(""))
        {
            mainIntent.addCategory(category);
        }
        PackageManager manager = context.getApplicationContext().getPackageManager();
        // The query result is also stored in the shared list_result before any sorting, and the
        // sort then reorders that same list.
        list_result = manager.queryIntentActivities(mainIntent, 0);
        if (sort)
        {
            // 对结果进行排序
            Collections.sort(list_result, new ResolveInfo.DisplayNameComparator(manager));
        }
        return list_result;
    }

    /**
     * 按KEY = 包+类名，VALUE = ResolveInfo 返回 ResolveInfo 的MAP
     *
     * @param context
     * @param category
     * @param sort
     * @return
     */
    public static HashMap<String, ResolveInfo> getResolveInfoMap(Context context, String category, boolean sort)
    {
        list_result = getResolveInfo(context, category, sort);
        // Both maps are created fresh, so entries from an earlier call with another category never
        // linger.
        map_result = new HashMap<String, ResolveInfo>();
        map_result_bean_keypkg = new HashMap<String, ResolveInfo>();
        int listSize = list_result.size();
        for (int i = 0; i < listSize; i++)
        {
            // For package "a.b" and activity "a.b.Main" the key is "a.ba.b.Main".
            String key = list_result.get(i).activityInfo.packageName + list_result.get(i).activityInfo.name;
            map_result.put(key, list_result.get(i));
            // When several entries share a package name, put replaces the previous one, so the
            // last entry in list order wins.
            map_result_bean_keypkg.put(list_result.get(i).activityInfo.packageName, list_result.get(i));
        }
        return map_result;
    }

    /**
     * 获取KEY = 包名，VALUE 是该包名的最后一个activity
     *
     * @return
     */
    public static HashMap<String, ResolveInfo> getResolveInfoMapByKeyPkg()
    {
        // Returns null until getResolveInfoMap has run. Afterwards it reflects the category and
        // sort of the most recent call.
        return map_result_bean_keypkg;
    }

    public static List<ResolveInfo> getResolveInfo(Context context)
    {
        // Returns launcher activities in the order the PackageManager gives them, without sorting.
        return getResolveInfo(context, Intent.CATEGORY_LAUNCHER, false);
    }

    /**
     * 震动默认时间
     *
     * @param context
     */
    public static void vibrate(Context context)
    {
        // The default duration is 35 milliseconds.
        vibrate(context, 35);
    }

    /**
     * 震动指定时长
     * 
     * @param context
     * @param time
     */
    public static void vibrate(Context context, long time)
    {
        Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // The time is in milliseconds.
        vib.vibrate(time);
    }

    /**
     * 启动ACTIVITY
     * 
     * @param context
     * @param clazz
     */
    public static void startActivity(Context context, Class<ListActivity> clazz)
    {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * 启动偏好设置页面
     * 
     * @param context
     * @param clazz
     */
    public static void startPreferenceActivity(Context context, Class<PreferenceActivity> clazz)
    {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * 启动一个第三方应用或者系统程序
     * 
     * @param context
     * @param packagename
     * @param activityname
     *            组建的ACTIVITY名称
     */
    public static void startActivityOther(Context context, String packagename, String activityname)
    {
        Intent intent = new Intent();
        intent.setClassName(packagename, activityname);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {

        }
    }

    /**
     * 查看指定包名的程序是否已经安装
     * 
     * @param context
     * @param packagename
     * @return
     */
    public static boolean isInstalledPackage(Context context, String packagename)
    {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // setPackage limits matches to ACTION_MAIN activities of that package, with no category
        // filter. A package with no such activity therefore counts as not installed.
        mainIntent.setPackage(packagename);
        List<ResolveInfo> list = manager.queryIntentActivities(mainIntent, 0);
        if (list != null && list.size() >= 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 判断指定的SERVICE是否在运行
     * 
     * @param context
     * @param serviceClass
     * @return
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Only fully qualified class names are
        // compared, and the first match returns true.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取屏幕当前字号
     * 
     * @param context
     * @return
     */
    public static float getDisplayScale(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // scaledDensity is the display density multiplied by the user's font-size setting. Every
        // scaling helper below depends on it.
        return dm.scaledDensity;
    }

    /**
     * 获取屏幕高度
     * 
     * @param context
     * @return
     */
    public static float getDisplayHeight(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Gives the default display's height in pixels, widened to float.
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * 获取屏幕宽度
     * 
     * @param context
     * @return
     */
    public static float getDisplayWidth(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 获取逻辑尺寸宽度
     * 
     * @param context
     * @return
     */
    public static int getPixelSizeWidth(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        Display disp = wm.getDefaultDisplay();
        // Dividing pixels by scaledDensity and then truncating gives the logical width. For
        // example, 1080 pixels at a scale of 3.0 gives 360.
        int width = (int)(disp.getWidth() / dm.scaledDensity);//转化逻辑宽度
        return width;
    }

    /**
     * 获取图标尺寸
     * 
     * @param context
     * @return
     */
    public static int getIconSize(Context context)
    {
        float scale = getDisplayScale(context);
        // Scales a 40-unit icon; at a scale of 1.5 this gives 60 pixels, truncated to int.
        int laySize = (int)(40 * scale);// 强制40的图标转化成GRID里面的样子
        return laySize;
    }

    /**
     * 获取整数的伸缩尺寸
     * 
     * @param context
     * @param size
     * @return
     */
    public static int getScaleSize(Context context, int size)
    {
        float scale = getDisplayScale(context);
        // Floors before the cast. For example, size 10 at a scale of 1.75 gives 17.5, which
        // becomes 17.
        return (int)Math.floor(size * scale);
    }

    /**
     * 获取浮点数的伸缩尺寸
     * 
     * @param context
     * @param size
     * @return
     */
    public static float getScaleSizeFloat(Context context, float size)
    {
        float scale = getDisplayScale(context);
        return size * scale;
    }

    /**
     * 获取快速操作按钮的图标尺寸
     * 
     * @param context
     * @return
     */
    public static int getQuickActionIconSize(Context context)
    {
        float scale = getDisplayScale(context);
        // The same as getIconSize but for a 35-unit icon. At a scale of 2.0 this gives 70.
        int laySize = (int)(35 * scale);// 强制35的图标转化成GRID里面的样子
        return laySize;
    }

    /**
     * 获取APP版本号
     * 
     * @param context
     * @return
     */
    public static String getAppVersion(Context context)
    {
        PackageInfo info = null;
        try
        {
            String pkg = context.getPackageName();
            // Looks up the package this Context belongs to.
            info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String str = "";
        str += info.versionName;
        // The result has the form versionName(versionCode), for example "1.2(12)". A null
        // versionName appears as the text "null".
        str += "(" + info.versionCode + ")";
        return str;
    }
}
