/*
 * Static helpers and global settings for the media screens. They hold the source type and
 * directory strings that DownloadTask reads, and build thumbnail paths and download and save
 * bitmaps after each transfer. They also cover preference access, a confirm dialog, file sharing,
 * the status bar, stream reading, coordinate conversion and zip extraction. The directory fields
 * start null and are concatenated into paths unchanged, so they must be set, each ending with a
 * separator, before downloads or thumbPath use them.
 */
package app.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garretro.marubox.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class MediaUtils {

  public static boolean usesPlaybackMode = false;

  public static boolean debugEnabled = false;

  /**
   * Selects how DownloadTask builds URLs: values 1, 2, 4 and 5 each have a branch. Any other value
   * leaves the file URL empty and the thumbnail URL null.
   */
  public static int sourceType = 0;

  /**
   * Prefix used by thumbPath through plain concatenation.
   */
  public static String thumbDir = null;

  public static String workDir = null;

  public static String localDir = null;

  public static String remoteDir = null;
  public static String videoDir = null;

  /**
   * Prefix for the per-download text files that VideoAnalysisThread writes into.
   */
  public static String textDir = null;

  // 默认未设置
  public static int wifiNetworkId = -99999999;

  public final static Object NULL = null;


  /**
   * The listener is attached to the negative button, which carries the OK label. The positive
   * button carries the cancel label and only closes the dialog.
   */
  public static void showConfirmDialog(Context context, DialogInterface.OnClickListener listenerOK){
      //提示框
      LayoutInflater inflater = LayoutInflater.from(context);
      View avater = inflater.inflate(R.layout.dialog_confirm, null);
      TextView tip = avater.findViewById(R.id.tv_msg);
      tip.setText( context.getResources().getString(R.string.tip_confirm_delete));

      // 弹出确认框
      new AlertDialog.Builder(context)
      .setTitle(null)// 标题
      .setView(avater)
      .setPositiveButton(context.getResources().getString(R.string.dialog_cancel), null)
      .setNegativeButton(context.getResources().getString(R.string.btn_ok), listenerOK).show();
  }

  @SuppressWarnings("unused")
  public static boolean deleteRecursively(File file) {
    // Works depth first: children are deleted before their folder. The first failure stops the
    // walk and returns false, leaving the remaining entries in place, while a plain file is simply
    // deleted.
    if (file.isDirectory()) {
      String[] children = file.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteRecursively(new File(file, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return file.delete();
  }

  /**
   * 获取网络图片
   *
   * @param imgUrl 图片网址
   *
   * @return Bitmap 网络图片
   */
  public static Bitmap downloadBitmap(String imgUrl) {
    // Returns null when the URL is malformed or the connection fails, and also when the data does
    // not decode, because decodeStream then returns null. DownloadTask treats null as "no
    // thumbnail".
    URL url;
    Bitmap bitmap = null;
    try {
      url = new URL(imgUrl);
      InputStream is = url.openStream();
      bitmap = BitmapFactory.decodeStream(is);
      is.close();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static void loadDisplayMetrics(Context context)
  {
    //获取屏幕的宽和高
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(dm);
  }

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    // The platform's status_bar_height dimension is looked up by name; an id of 0 means not found,
    // and 0 is returned.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static String getPreference(Context context, String key) {

    SharedPreferences shre =
            context.getSharedPreferences("DashGoPush", Activity.MODE_PRIVATE);
    // A missing key reads as an empty string. Only lastDeviceType is changed, reading as "0" when
    // missing or empty.
    String value = shre.getString(key, "");

    if("lastDeviceType".equals(key)) {
      if(value.length() == 0)
      {
        value = "0";
      }
    }

    return value;
  }

  public static void putPreference(Context context, String key, String value) {
    // 读取配置
    SharedPreferences share =
            context.getSharedPreferences("DashGoPush", Activity.MODE_PRIVATE);
    SharedPreferences.Editor shareData = share.edit();//编辑文件

    shareData.putString(key, value);

    // commit writes synchronously, so a later getPreference in this process sees the value.
    shareData.commit();//保存数据信息
  }

  public static String getAppVersionName(Context context) {
    PackageInfo pi;
    try {
      // ---get the package info---
      pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    } catch (Exception e) {
      e.printStackTrace();
      pi = null;
    }
    return pi.versionName;
  }

  public static boolean isAppInForeground(Context context)
  {
    ActivityManager activityManager =
            (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

    String packageName = context.getApplicationContext().getPackageName();

    // Returns true only when a process named exactly like the package reports foreground
    // importance. A null process list counts as not in the foreground.
    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

    if (procInfos == null) {
      return false;
    }

    for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
      if (procInfo.processName.equals(packageName)) {

        if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isNotEmpty(String value)
  {
    if (value == null) {
      return false;
    }
    // Only null and "" count as empty; a string of spaces passes.
    if ("".equals(value)) {
      return false;
    }
    return true;
  }
  /**
   * 生成缩略图路径
   * @param strUrl 文件名
   * @return String 缩略图文件路径
   */
  public static String thumbPath(String strUrl) {
    // For example, thumbDir "/t/" and "F.MP4" give "/t/F.MP4.thumb". saveBitmap then writes JPEG
    // data under that name.
    String strPngName = thumbDir + strUrl + ".thumb";

    return strPngName;
  }
  /**
   * 以JPEG格式保存图片到文件
   * @param bitmap Bitmap
   * @param strUrl String
   */
  public static void saveBitmap(String strUrl, Bitmap bitmap) {
    File file = new File(strUrl);
    try {
      FileOutputStream out = new FileOutputStream(file);
      // Always JPEG at quality 100, whatever the file extension. Errors are only logged, so the
      // caller cannot tell that the save failed.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 分享单个或多个文件
   */
  public static void shareFiles(Context context, ArrayList<String> fileList) {

    Intent inten;

    ArrayList<Uri> auris = new ArrayList<>();

    // A null context or a null or empty path adds a null Uri instead of being skipped, so the list
    // always has fileList.size() entries. An empty fileList makes auris.get(0) throw.
    for (int index = 0; index < fileList.size(); index++) {

      Uri uri = null;
      String strPath = fileList.get(index);
      if (context != null && strPath != null && !strPath.equals("")) {
        File f = new File(strPath);

        // Needs a FileProvider declared under the package name plus ".fileprovider" whose paths
        // cover the file. Otherwise getUriForFile throws.
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

      }
      auris.add(uri);
    }

    // One URI goes out with ACTION_SEND as a single extra; more than one goes out with
    // ACTION_SEND_MULTIPLE as a list.
    boolean isMultiple = auris.size() > 1;

    inten = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
    inten.setType("video/*");

    if (isMultiple) {
      inten.putParcelableArrayListExtra(Intent.EXTRA_STREAM, auris);
    } else {
      inten.putExtra(Intent.EXTRA_STREAM, auris.get(0));
    }
    context.startActivity(Intent.createChooser(inten, "Share"));

  }

  /**
   * 读取输入流数据
   * @param inputStream InputStream
   * @return String 数据
   */

  public static String readStreamToString(InputStream inputStream) {
    // 将输入流转化为byte类型
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    // Reads to the end of the stream and decodes with the platform default charset. A read error
    // returns null and drops what was read. The stream is not closed here.
    byte[] buffer = new byte[1024];
    int len = -1;
    try {
      while ((len = inputStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    String strRetrun = outStream.toString();
    return strRetrun;
  }

  /**
   *转换经纬度值
   * @param nType int 类型
   * @param value double 数据
   */
  @SuppressWarnings("SameParameterValue")
  public static double convertCoordinate(int nType, double value) {
    int indexStr = 0;

    switch (nType) {
      // Latitude（纬度）
      case 1:
        // Splits the decimal string two characters before the point: the front is whole degrees
        // and the rest is minutes divided by 60. For example, 3958.5 gives "39" and "58.5", so 39
        // + 0.975 = 39.975. For 5.5 the front is empty and read as 0, giving 5.5/60 ≈ 0.0917.
        indexStr = String.valueOf(value).indexOf(".");
        String temp1 =  String.valueOf(value).substring(0,Math.max(indexStr-2, 0));
        String temp2 =  String.valueOf(value).substring(Math.max(indexStr-2, 0));
        return Double.valueOf(temp1 != null && !"".equals(temp1)?temp1:"0")
                + (Double.valueOf(temp2) / 60d);

      // Longitude（经度）
      case 2:
        indexStr = String.valueOf(value).indexOf(".");
        String tp1 =  String.valueOf(value).substring(0,Math.max(indexStr-2, 0));
        String tp2 =  String.valueOf(value).substring(Math.max(indexStr-2, 0));
        return Double.valueOf(tp1 != null && !"".equals(tp1)?tp1:"0")
                + (Double.valueOf(tp2) / 60d);
      // Both types use the same formula; any other nType returns 0.
      default:
        return 0.0f;
    }
  }

  /**
   * 展示沉浸式状态栏
   * @param activity 上下文
   */
  public static void setTransparentStatusBar(Activity activity) {
    Window window = activity.getWindow();
    //0.状态栏颜色不续透明
    int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    window.clearFlags(flags);
    //1.设置独占式布局
    int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    // Lets the layout extend under the status bar, so content must leave room for it, for example
    // using getStatusBarHeight.
    window.getDecorView().setSystemUiVisibility(option);

    //2.允许由WindowManager统一处理状态栏染色动作。
    flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
    // This flag must be set for setStatusBarColor to take effect.
    window.addFlags(flags);
    //3.设置状态栏颜色为透明
    window.setStatusBarColor(Color.TRANSPARENT);
  }

  /**
   * 解压文件
   * @param strSrc       压缩包所在位置
   * @param strDestFolder   解压至位置
   * @throws IOException when an entry cannot be read or written
   */
  @SuppressWarnings("ResultOfMethodCallIgnored")
  public static void unzip(String strSrc, String strDestFolder) throws IOException {
    ZipFile zipFile;
    try {
      // An archive that cannot be opened is logged and the method returns without throwing.
      // Failures while creating or writing an entry close the archive and rethrow.
      zipFile = new ZipFile(strSrc);
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    Enumeration<? extends ZipEntry> zList = zipFile.entries();
    byte[] data = new byte[1024];
    File destRoot = new File(new File(strDestFolder), ".");
    while (zList.hasMoreElements()) {
      ZipEntry zipEntry = zList.nextElement();
      // Entries whose canonical path falls outside the destination, for example names climbing out
      // with "..", are skipped silently.
      if (!isInsideFolder(destRoot, new File(destRoot, zipEntry.getName().replace("\\", "/")))) {
        continue;
      }
      if (zipEntry.isDirectory()) {
        //如果是文件夹，则创建文件夹
        String dir = new File(strDestFolder, zipEntry.getName()).getPath();
        File directory = new File(dir);
        // mkdir creates one level only. File entries below create their own missing parents with
        // mkdirs, so extraction does not depend on directory entries coming first.
        directory.mkdir();
      } else {
        //如果是文件，则创建文件及其上层目录

        //兼容各个平台上的路径问题
        String strNameCopy = zipEntry.getName().replace("\\", "/");
        // For example, "a\b\c.jpg" becomes "a/b/c.jpg", which splits into folders a and b, created
        // if absent, and the file c.jpg.
        String[] strFolder = strNameCopy.split("/");
        File file = new File(strDestFolder);
        if (strFolder.length > 1) {
          for (int i = 0; i < strFolder.length - 1; i++) {//前面部分是目录不带文件扩展名的
            String str = strFolder[i];
            file = new File(file, str);
          }
          if (!file.exists()) {
            file.mkdirs();
          }
          String str = strFolder[strFolder.length - 1];
          file = new File(file, str);
        } else {
          file = new File(file, strNameCopy);
        }
        FileOutputStream fos;
        try {
          fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
          zipFile.close();
          throw e;
        }
        BufferedOutputStream destination = new BufferedOutputStream(fos);
        try {
          BufferedInputStream instr = new BufferedInputStream(zipFile.getInputStream(zipEntry));
          int count;
          // Each entry is copied in 1 KB chunks through buffered streams; closing destination
          // flushes the last bytes to the file.
          while ((count = instr.read(data, 0, 1024)) != -1) {
            destination.write(data, 0, count);
          }
          instr.close();
          destination.close();
        } catch (IOException e) {
          fos.close();
          zipFile.close();
          throw e;
        }
      }
    }
    // A close failure after all entries are extracted is ignored.
    try {
      zipFile.close();
    } catch (IOException e) {
    }
  }

  private static boolean isInsideFolder(File folder, File target) {
    try {
      String folderPath = folder.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      // Comparing against the folder path plus a separator stops a sibling such as "/out2" from
      // counting as inside "/out". An IOException during resolution counts as outside.
      String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
      return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }
}
