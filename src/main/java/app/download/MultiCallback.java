/*
 * Packs many unrelated callback roles into one class: the int type chosen at construction decides
 * what target holds, and each interface method casts target to the object its role expects. One
 * group of methods drives UI objects: a tab strip following a ViewPager, a swipe-dismiss action,
 * inset-based margins on several activities, a loading dialog and delayed submenu opening on
 * hover. Another group works on streams: copying a stream to a file, reading big-endian header
 * values and skipping bytes. A latch is released by success, failure or cancel callbacks. An
 * OkHttp callback caches a downloaded JSON file list and sorts its video entries into two activity
 * lists on the UI thread.
 */
package app.download;

import app.dispatch.ActivityClickListener;
import app.dispatch.CanceledListener;
import app.dispatch.DialogCancelListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import compat.WindowHelper;

import accessibility.ViewCommand;

import runtime.CompositeComponent;
import runtime.ProtocolBinding;
import runtime.ProtocolSource;
import runtime.StateStore;
import runtime.TaskScheduler;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import model.DelegatingModelLoader;
import model.LoaderDelegate;
import model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.DeviceFWUpdate;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.LuRootSettingActivity;
import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.FileDownloadThread;
import com.garretro.marubox.activity.UiUpdateRunnable;
import com.garretro.marubox.view.PagerSlidingTabStrip;
import com.google.android.material.behavior.SwipeDismissBehavior;

import app.media.MediaFile;

import channel.ChannelHolder;

import display.FactoryPool;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Encoder;

import app.pool.Creator;

import header.EndOfFileException;
import header.HeaderReader;

import loader.CachingModelLoader;

import menu.CascadingPopup;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupMenuInfo;

import source.ValueSource;

import app.camera.net.StatusLine;

import okio.BufferedSource;

import okhttp3.internal.Util;

import widget.ArgumentBundle;
import widget.ItemHoverListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Shared callback object; which role it plays is selected by {@code type}.
public final class MultiCallback
  implements ActivityClickListener, DialogCancelListener, CanceledListener, OnPageChangeListener, ViewCommand, Creator, ModelLoaderFactory, Encoder, OnApplyWindowInsetsListener, Callback, HeaderReader, ItemHoverListener
{
  /**
   * Static shared reference; volatile so that an assignment on one thread is seen by reads on
   * other threads.
   */
  public static volatile MultiCallback instance;
  /**
   * Selects the role and therefore the runtime type of target; it is final, so an instance never
   * changes role.
   */
  public final int type;
  /**
   * Role-specific object; methods cast it without checking, so calling a method meant for a
   * different role throws ClassCastException.
   */
  public Object target;
  
  /**
   * Leaves target null; the boolean only selects this overload.
   */
  public MultiCallback(int type, boolean unused) {
    this.type = type;
  }
  
  /**
   * Type 10 wraps a ChannelHolder; any other type builds a loading dialog that showDialog and
   * dismissDialog later cast back from target.
   */
  public MultiCallback(Context context, int type) {
    this.type = type;
    switch (type){
    case 10 : this.target=new ChannelHolder(context,9,(byte)0);break;
    default
:
    Dialog dialog = new Dialog(context, R.style.LoadingDialog);
    this.target = dialog;
    dialog.setContentView(R.layout.dialog_loading);
    // Both flags are cleared so neither an outside touch nor the back key can close the dialog;
    // only dismissDialog closes it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    }
  }

  /**
   * Builds the default target for each type; unlisted types get an empty HashSet.
   */
  public MultiCallback(int type) {
    this.type = type;
    switch(type) {
      default:
        this.target = new HashSet();
        break;
      case 1:
        // Count of 1: the first of onSuccess, onFailure or onCanceled releases a waiter, and later
        // count-downs have no further effect.
        this.target = new CountDownLatch(1);
        break;
      case 14:
        this.target = new LoaderDelegate(7);
        break;
      case 15:
        this.target = new ModelCache(500L);
        break;
      case 16:
        this.target = new HashMap();
        break;
      case 19:
        // Nests a second instance of type 15, whose target is a ModelCache; build's default branch
        // casts target to MultiCallback, matching this shape.
        this.target = new MultiCallback(15);
    }

  }

  /**
   * Used when the caller supplies the role object directly, such as a tab strip, an activity or a
   * stream.
   */
  public MultiCallback(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    PagerSlidingTabStrip strip = (PagerSlidingTabStrip)this.target;
    strip.currentPosition = position;
    strip.currentPositionOffset = positionOffset;
    // Converts the fractional page offset into pixels of the current tab's width. For example,
    // offset 0.25 on a 200-pixel tab scrolls the strip 50 pixels past that tab.
    PagerSlidingTabStrip.scrollToChild(strip, position, (int)(positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
    strip.invalidate();
    // The strip's own state is updated before the caller's listener is forwarded the same event,
    // so that listener sees the strip already moved.
    OnPageChangeListener delegate = strip.delegatePageListener;
    if (delegate != null)
      delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
  }

  public void dismissDialog() {
    Dialog dialog = (Dialog) target;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public boolean perform(View view)
  {
    SwipeDismissBehavior behavior = (SwipeDismissBehavior)this.target;
    if (behavior.canSwipeDismissView(view))
    {
      // read only so that WindowHelper's static state is initialised
      WeakHashMap viewMap = WindowHelper.viewMap;
      boolean rtl = View.LAYOUT_DIRECTION_RTL == view.getLayoutDirection();
      // In a right-to-left layout the same swipeDirection value moves the view the opposite way.
      boolean dismissToLeft = ((behavior.swipeDirection == 0) && (rtl)) || ((behavior.swipeDirection == 1) && (!rtl));
      // Moves the view by its full width so it ends entirely off one side, then hides it;
      // returning true reports that the action ran.
      view.offsetLeftAndRight(dismissToLeft ? -view.getWidth() : view.getWidth());
      view.setAlpha(0.0F);
      return true;
    }
    // Views the behavior does not allow to be swiped are left untouched, and false reports the
    // action as not handled.
    return false;
  }


  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
  {
    // Each branch raises one bottom-anchored layout by the system bottom inset so it is not drawn
    // under the navigation bar.
    switch (this.type)
    {
      default:
      {
        int bottom = insets.getSystemWindowInsetBottom();
        insets.getSystemWindowInsetLeft();
        insets.getSystemWindowInsetTop();
        insets.getSystemWindowInsetRight();
        MainMenuActivity mainMenuActivity = (MainMenuActivity)this.target;
        View menuLayout = (LinearLayout) mainMenuActivity.findViewById(R.id.layout_bottom);
        ViewGroup.MarginLayoutParams mainMenuLayoutParams = (ViewGroup.MarginLayoutParams)menuLayout.getLayoutParams();
        // The default branch keeps the dimension margin on the sides and adds the inset to it at
        // the bottom. For example, a 48-pixel inset with a 16-pixel margin gives a bottom margin
        // of 64.
        mainMenuLayoutParams.setMargins((int)mainMenuActivity.getResources().getDimension(R.dimen.main_menu_margin), 0, (int)mainMenuActivity.getResources().getDimension(R.dimen.main_menu_margin), bottom + (int)mainMenuActivity.getResources().getDimension(R.dimen.main_menu_margin));
        menuLayout.setLayoutParams(mainMenuLayoutParams);
        break;
      }
      case 20:
      {
        int bottom = insets.getSystemWindowInsetBottom();
        insets.getSystemWindowInsetLeft();
        insets.getSystemWindowInsetTop();
        insets.getSystemWindowInsetRight();
        DeviceFWUpdate deviceUpdateActivity = (DeviceFWUpdate)this.target;
        View updateLayout = (LinearLayout)deviceUpdateActivity.findViewById(R.id.ll_update);
        LinearLayout.LayoutParams activitySettingParams = (LinearLayout.LayoutParams)updateLayout.getLayoutParams();
        activitySettingParams.setMargins(0, 0, 0, bottom);
        updateLayout.setLayoutParams(activitySettingParams);
        break;
      }
      case 21:
      {
        int bottom = insets.getSystemWindowInsetBottom();
        insets.getSystemWindowInsetLeft();
        insets.getSystemWindowInsetTop();
        insets.getSystemWindowInsetRight();
        DeviceSettingActivity deviceSettingActivity = (DeviceSettingActivity)target;
        View settingScroll = (ScrollView) deviceSettingActivity.findViewById(R.id.sv_setting);
        RelativeLayout.LayoutParams activitySettingParams = (RelativeLayout.LayoutParams)settingScroll.getLayoutParams();
        activitySettingParams.setMargins(0, 0, 0, bottom);
        settingScroll.setLayoutParams(activitySettingParams);
        break;
      }
      case 23:
      {
        int bottom = insets.getSystemWindowInsetBottom();
        insets.getSystemWindowInsetLeft();
        insets.getSystemWindowInsetTop();
        insets.getSystemWindowInsetRight();
        LuRootSettingActivity rootSettingActivity = (LuRootSettingActivity)this.target;
        LinearLayout.LayoutParams deviceSettingParams = (LinearLayout.LayoutParams)rootSettingActivity.rootLayout.getLayoutParams();
        deviceSettingParams.setMargins(0, 0, 0, bottom);
        rootSettingActivity.rootLayout.setLayoutParams(deviceSettingParams);
      }
    }
    // The insets are returned unchanged rather than consumed, so child views still receive them.
    return insets;
  }

  @Override
  public Object create() {
    // Type 8 builds a ProtocolBinding from the StatusLine's two fields; every other type builds a
    // CompositeComponent from the seven fields of an ArgumentBundle.
    switch (this.type) {
      default:
        ArgumentBundle builder = (ArgumentBundle)this.target;
        return new CompositeComponent((ValueSource)builder.firstSource, (ValueSource)builder.secondSource, (ValueSource)builder.thirdSource, (ValueSource)builder.fourthSource, (StateStore)builder.store, (TaskScheduler)builder.scheduler, (FactoryPool)builder.slot);
      case 8:
        StatusLine statusLine = (StatusLine) this.target;
        return new ProtocolBinding((ProtocolSource) statusLine.protocol, (FactoryPool) statusLine.value);
    }
  }


  @Override
  public boolean encode(Object data, File file, Options options)
  {
    InputStream inputStream = (InputStream)data;
    ArrayPool pool = (ArrayPool)this.target;
    // The 64 KiB buffer comes from the shared pool and is handed back in finally, so it is
    // returned whether or not the copy succeeds.
    byte[] buffer = (byte[])pool.get(65536, byte[].class);
    boolean success = false;
    OutputStream fileOutputStream = null;
    // Copies the input stream to the file chunk by chunk. The result is true only when the copy
    // reached end of stream and the first close succeeded. The input stream itself is not closed
    // here.
    try
    {
      fileOutputStream = new FileOutputStream(file);
      int read;
      while ((read = inputStream.read(buffer)) != -1)
      {
        fileOutputStream.write(buffer, 0, read);
      }
      fileOutputStream.close();
      success = true;
    } catch (IOException e)
    {
      // Failures are silent unless debug logging is enabled for this tag.
      if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
        Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
      }
    } finally {
      // On the success path this closes the stream a second time; it matters on the failure path,
      // where the first close was skipped.
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException ignored) {
        }
      }
      pool
              .put(buffer);
    }
    return success;
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
    PagerSlidingTabStrip strip = (PagerSlidingTabStrip)this.target;
    // When scrolling stops, the strip snaps to the pager's current item with no offset, which
    // removes any leftover fractional position.
    if (state == ViewPager.SCROLL_STATE_IDLE)
      PagerSlidingTabStrip.scrollToChild(strip, strip.pager.getCurrentItem(), 0);
    OnPageChangeListener delegate = strip.delegatePageListener;
    if (delegate != null)
      delegate.onPageScrollStateChanged(state);
  }

  /**
   * Failure, cancel and success each count the latch down, so whoever waits on it is released
   * whatever the outcome.
   */
  @Override
  public void onFailure(Exception exception)
  {
    ((CountDownLatch)this.target).countDown();
  }

  @Override
  public short getUInt8()
          throws IOException
  {
    int read = ((InputStream)this.target).read();
    // End of stream is reported as an exception rather than -1, so callers never mistake it for a
    // byte value from 0 to 255.
    if (read == -1) {
      throw new EndOfFileException();
    }
    return (short)read;
  }

  @Override
  public void onPageSelected(int position)
  {
    PagerSlidingTabStrip strip = (PagerSlidingTabStrip)this.target;
    // The new position is stored before updateTabStyles so the restyle highlights the newly
    // selected tab.
    strip.selectedPosition = position;
    strip.updateTabStyles();
    OnPageChangeListener delegate = strip.delegatePageListener;
    if (delegate != null)
      delegate.onPageSelected(position);
  }

  @Override
  public void onCanceled() {
    ((CountDownLatch)this.target).countDown();
  }

  @Override
  public void onSuccess(Object object) {
    CountDownLatch countDownLatch = (CountDownLatch) target;
    countDownLatch.countDown();
  }

  @Override
  public int getUInt16()
          throws IOException
  {
    // Java evaluates the left call first, so the first byte becomes the high byte (big-endian).
    // For example, bytes 0x12 then 0x34 give 0x1234, which is 4660.
    return getUInt8() << 8 | getUInt8();
  }

  @Override
  public ModelLoader build(MultiModelLoaderFactory factory) {
    // Type 14 delegates to the LoaderDelegate in target; every other type wraps target, expected
    // to be a nested MultiCallback, in a CachingModelLoader.
    switch (type) {
      default:
        return new CachingModelLoader((MultiCallback) target);
      case 14:
        return new DelegatingModelLoader(1, (LoaderDelegate) target);
    }
  }

  @Override
  public void onItemHoverExit(MenuModel menu, MenuEntry item) {
    CascadingPopup popup = (CascadingPopup)this.target;
    // Only messages posted with this menu as token are removed, which cancels this menu's pending
    // delayed open.
    popup.hoverHandler.removeCallbacksAndMessages(menu);
  }

  @Override
  public void onItemHoverEnter(MenuModel menu, MenuEntry item)
  {
    CascadingPopup popup = (CascadingPopup)this.target;
    // A null token clears every pending hover action, so only the most recently entered item can
    // fire.
    popup.hoverHandler.removeCallbacksAndMessages(null);
    ArrayList tabs = popup.showingMenus;
    int index = -1;
    int j = 0;
    int size = tabs.size();
    // Linear search for the hovered menu among the menus currently shown; a menu not found means
    // it is already closed, and nothing is scheduled.
    while (j < size)
    {
      if (menu == ((PopupMenuInfo)tabs.get(j)).menu)
      {
        index = j;
        break;
      }
      j++;
    }
    if (index == -1)
      return;
    // The entry after the hovered menu is the submenu opened from it, or null when the hovered
    // menu is the deepest one.
    PopupMenuInfo tab = index + 1 < tabs.size() ? (PopupMenuInfo)tabs.get(index + 1) : null;

    // The action runs 200 ms later with the menu as token, so leaving the item first
    // (onItemHoverExit) cancels it.
    popup.hoverHandler.postAtTime(new UiUpdateRunnable(this, tab, item, menu, 1), menu, SystemClock.uptimeMillis() + 200L);
  }

  @Override
  public void onResponse(Call call, Response response)
          throws IOException
  {
      // Only status 200 is parsed; other codes skip straight to closing the response, leaving the
      // lists and the UI as they are.
      if (response.code() == 200) {
        ArrayList flaggedList = new ArrayList();
        ArrayList forwardList = new ArrayList();
        ArrayList regularList = new ArrayList();
        FileDownloadThread fileTask = (FileDownloadThread)this.target;
        ResponseBody body = response.body();

        if (body != null)
        {
          long contentLength = body.contentLength();
          // The whole body is read into memory, so a declared length that cannot fit in an int
          // array is rejected before reading.
          if (contentLength > Integer.MAX_VALUE)
          {
            response.close();
            throw new IOException("Cannot buffer entire body for content length: " + contentLength);
          }
          BufferedSource bufferedSource = body.source();
          byte[] bytes;
          try
          {
            bytes = bufferedSource.readByteArray();
          }
          finally
          {
            Util.closeQuietly(bufferedSource);
          }
          // A length of -1 means unknown and is not checked; otherwise a short or long stream is
          // treated as an error.
          if ((contentLength != -1L) && (contentLength != bytes.length))
          {
            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + bytes.length + ") disagree");
          }
          String str = new String(bytes);


          // The raw body is cached in the external cache directory under the task's file name,
          // then read back from that file for parsing.
          String fileName = fileTask.activity.getExternalCacheDir() + "/" + fileTask.fileName;
          FileOutputStream fos = null;
          try {
            fos = new FileOutputStream(new File(fileName));
            fos.write(bytes);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (fos != null) {
              fos.close();
            }
          }

          StringBuilder Result = new StringBuilder();
          try (BufferedReader reader =
                   new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))))) {
            String mLine;
            while ((mLine = reader.readLine()) != null)
            Result.append(mLine);
          } catch (IOException e) {
            e.printStackTrace();
          }
          String jsonStr = Result.toString();
          try {
            JSONObject json_list = new JSONObject(jsonStr);
            json_list.toString();
            JSONArray mediaArray = json_list.getJSONArray("file_list");
            for (int i = 0; i < mediaArray.length(); i++) {

              JSONObject fileJson = mediaArray.getJSONObject(i);
              MediaFile mediaFile = new MediaFile(fileJson);
              // Entries with a missing or empty type, or whose name is not a video file, are
              // skipped.
              if (mediaFile.type == null || "".equals(mediaFile.type))
                continue;
              Integer type = Integer.valueOf(mediaFile.type);

              mediaFile.name.trim().toUpperCase();
              if (!MediaFile.isVideoFile(mediaFile.name))
                continue;
              // Bit 0 of the numeric type chooses the list. For example, type 3 has bit 0 set and
              // goes to the forward or flagged list depending on the task's topic, while type 2
              // goes to the regular list.
              if ((type & 1) == 1) {
                if (fileTask.topic.equals("FORWARD_MEDIA_FILES_LIST")) {
                  forwardList.add(mediaFile);
                } else {
                  flaggedList.add(mediaFile);
                }

              } else {
                regularList.add(mediaFile);

              }

            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

        }
        // Results are appended, not replaced, so lists grow across calls until onUploadFailed
        // clears them. Both lists' replies may come at once: each one is added, sorted and shown
        // on the UI thread, so the list is in order whichever reply comes last.
        final DownLoadFileActivity activity = fileTask.activity;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.items.addAll(regularList);
            activity.eventItems.addAll(flaggedList);
            activity.eventItems.addAll(forwardList);
            Collections.sort(activity.items);
            Collections.sort(activity.eventItems);
            Message message = new Message();
            message.what = 1;
            // handleMessage is called directly, so the refresh runs synchronously on the UI thread
            // right after sorting instead of being queued.
            activity.handler.handleMessage(message);
          }
        });
      }
      response.close();
  }

  @Override
  public void onFailure(Call call, IOException exception)
  {
    exception.getMessage();
    // Clearing happens on the calling thread, and the refresh is queued through sendMessage rather
    // than handled in place.
    FileDownloadThread fileTask = (FileDownloadThread)this.target;
    // A failure empties both lists and sends the same what=1 refresh, so the UI shows an
    // empty state.
    fileTask.activity.items.clear();
    fileTask.activity.eventItems.clear();
    Message message = new Message();
    message.what = 1;
    fileTask.activity.handler.sendMessage(message);
  }

  @Override
  public long skip(long count)
          throws IOException
  {
    // A negative count skips nothing and returns 0.
    if (count < 0L) {
      return 0L;
    }
    long remaining = count;
    while (remaining > 0L)
    {
      InputStream inputStream = (InputStream)this.target;
      long skipped = inputStream.skip(remaining);
      // A zero return from skip does not prove end of stream, so a single read checks it: -1 stops
      // the loop, while any byte counts as one skipped.
      if (skipped > 0L) {
        remaining -= skipped;

      } else{
        if (inputStream.read() == -1) {
          break;
        }
        remaining -= 1L;}
    }
    // Returns the number of bytes actually skipped. For example, asking for 10 with 4 bytes left
    // returns 4.
    return count - remaining;
  }

  public int readFully(byte[] buffer, int length)
          throws IOException
  {
    int total = 0;
    int read = 0;
    // Keeps reading into the buffer at the next free offset until length bytes arrive or the
    // stream ends.
    for (; total < length; total += read){
      read = ((InputStream)this.target).read(buffer, total, length - total);
      if (read == -1) {
        break;
      }
    }
    // Only an immediate end of stream throws; a partial read returns a short count, and a length
    // of 0 returns 0 without reading.
    if ((total == 0) && (read == -1)) {
      throw new EndOfFileException();
    }
    return total;
  }


  public void showDialog() {
    Dialog dialog = (Dialog) target;
    // A null target means the instance was not built as a dialog holder, and the call does
    // nothing.
    if (dialog != null) {
      dialog.show();
    }
  }
}
