/*
 * Fills shared static lists of id and label option items that other code reads to show and map
 * settings choices. populate takes its labels from a Context's resources and fixed text.
 * populateFromDevice builds photo sizes, record cycles and G-sensor levels itself, and takes video
 * sizes from the resolutions held in FileListCache. Each method clears a list before refilling it,
 * so calling either one again replaces entries instead of adding duplicates. Whichever method ran
 * last decides what an id means, because the two methods give the same ids different labels.
 */
package app.http;

import app.dvr.FileListCache;

import app.util.OptionBuilder;

import android.content.Context;

import app.camera.net.StatusLine;

import app.media.OptionItem;

import com.exception.CrashApplication;

import com.garretro.marubox.R;

import java.util.ArrayList;

/**
 * All members are static, so every caller shares one set of lists.
 */
public abstract class OptionLists {

    public static final ArrayList photoSizes = new ArrayList();
    public static final ArrayList videoSizes = new ArrayList();
    public static final ArrayList recordCycles = new ArrayList();
    public static final ArrayList languages = new ArrayList();
    public static final ArrayList languagesZhCn = new ArrayList();
    public static final ArrayList languagesZhTw = new ArrayList();
    public static final ArrayList compactPhotoSizes = new ArrayList();
    public static final ArrayList gsensorLevels =  new ArrayList();
    /**
     * Neither method here assigns these two fields, so they keep whatever value they currently
     * hold, null at first.
     */
    public static StatusLine gsensorOption = null;
    public static StatusLine recordCycleOption = null;

    /**
     * Needs a Context that can resolve the string resources. It clears every list except
     * compactPhotoSizes, which it neither clears nor fills.
     */
    public static void populate(Context context) {
        OptionLists.photoSizes.clear();
        OptionLists.videoSizes.clear();
        OptionLists.recordCycles.clear();
        OptionLists.languages.clear();
        OptionLists.languagesZhCn.clear();
        OptionLists.languagesZhTw.clear();
        OptionLists.gsensorLevels.clear();

        // Each id is the entry's position as text, so id "3" selects the fourth entry, 5M.
        OptionLists.photoSizes.add(new OptionItem("0", "12M", false));
        OptionLists.photoSizes.add(new OptionItem("1", "10M", false));
        OptionLists.photoSizes.add(new OptionItem("2", "8M", false));
        OptionLists.photoSizes.add(new OptionItem("3", "5M", false));
        OptionLists.photoSizes.add(new OptionItem("4", "3M", false));
        OptionLists.photoSizes.add(new OptionItem("5", "2MHD", false));
        OptionLists.photoSizes.add(new OptionItem("6", "VGA", false));
        OptionLists.photoSizes.add(new OptionItem("7", "1M", false));

        OptionLists.videoSizes.add(new OptionItem("0", "1080P", false));
        OptionLists.videoSizes.add(new OptionItem("1", "720P", false));

        OptionLists.recordCycles.add(new OptionItem("0", (context.getResources()).getString(R.string.cycle_1min), false));
        OptionLists.recordCycles.add(new OptionItem("1", (context.getResources()).getString(R.string.cycle_3min), false));
        OptionLists.recordCycles.add(new OptionItem("2", (context.getResources()).getString(R.string.cycle_5min), false));

        OptionLists.gsensorLevels.add(new OptionItem("0", (context.getResources()).getString(R.string.level_off), false));
        OptionLists.gsensorLevels.add(new OptionItem("1", (context.getResources()).getString(R.string.level_low), false));
        OptionLists.gsensorLevels.add(new OptionItem("2", (context.getResources()).getString(R.string.level_middle), false));
        OptionLists.gsensorLevels.add(new OptionItem("3", (context.getResources()).getString(R.string.level_high), false));

        // Language ids do not follow position: the entry at index 2 carries id "0". A stored id
        // must be looked up by value, not used as an index.
        OptionLists.languages.add(new OptionItem("6", "\u7b80\u4f53\u4e2d\u6587", false));
        OptionLists.languages.add(new OptionItem("7", "\u7e41\u4f53\u4e2d\u6587", false));
        OptionLists.languages.add(new OptionItem("0", "English", false));

        // The two regional variants keep the same ids in the same order and change only the
        // labels, so a chosen id names the same language in any of the three lists.
        OptionLists.languagesZhCn.add(new OptionItem("6", "\u7b80\u4f53\u4e2d\u6587", false));
        OptionLists.languagesZhCn.add(new OptionItem("7", "\u7e41\u4f53\u4e2d\u6587", false));
        OptionLists.languagesZhCn.add(new OptionItem("0", "\u82f1\u8bed", false));

        OptionLists.languagesZhTw.add(new OptionItem("6", "\u7c21\u9ad4\u4e2d\u6587", false));
        OptionLists.languagesZhTw.add(new OptionItem("7", "\u7e41\u9ad4\u4e2d\u6587", false));
        OptionLists.languagesZhTw.add(new OptionItem("0", "\u82f1\u8a9e", false));
    }

    /**
     * Labels come from CrashApplication.instance rather than a passed Context. The three language
     * lists are not touched and keep their contents from the last populate call. compactPhotoSizes
     * is cleared but never refilled, so it is empty afterwards.
     */
    public static void populateFromDevice() {
        OptionLists.photoSizes.clear();
        OptionLists.videoSizes.clear();
        OptionLists.recordCycles.clear();
        OptionLists.gsensorLevels.clear();


        OptionLists.compactPhotoSizes.clear();
        // The order here is the reverse of populate's. Id "0" means 1M after this method runs but
        // 12M after populate.
        OptionLists.photoSizes.add(new OptionItem("0", "1M", false));
        OptionLists.photoSizes.add(new OptionItem("1", "2M", false));
        OptionLists.photoSizes.add(new OptionItem("2", "3M", false));

        // Each video entry's id comes from OptionBuilder.concat with the index, and its label is
        // the resolution string at that index. When the cache holds no resolutions, videoSizes
        // stays empty.
        ArrayList resolutions = FileListCache.getInstance().resolutions;
        int length = resolutions.size();
        if(length > 0) {
            for(int index = 0; index < resolutions.size(); ++index) {
                OptionLists.videoSizes.add(new OptionItem(OptionBuilder.concat(index, ""), (String)resolutions.get(index), false));
            }
        }

        // Unlike populate, recordCycles has four entries. R.string.cycle_1min is id 0 there but id 1
        // here, so a stored quality id means something different in each set.
        OptionLists.recordCycles.add(new OptionItem("0", (CrashApplication.instance.getString(R.string.level_off)), false));
        OptionLists.recordCycles.add(new OptionItem("1", (CrashApplication.instance.getString(R.string.cycle_1min)), false));
        OptionLists.recordCycles.add(new OptionItem("2", (CrashApplication.instance.getString(R.string.cycle_3min)), false));
        OptionLists.recordCycles.add(new OptionItem("3", (CrashApplication.instance.getString(R.string.cycle_5min)), false));

        // Ids and labels match the G-sensor entries that populate builds.
        OptionLists.gsensorLevels.add(new OptionItem("0", (CrashApplication.instance.getString(R.string.level_off)), false));
        OptionLists.gsensorLevels.add(new OptionItem("1", (CrashApplication.instance.getString(R.string.level_low)), false));
        OptionLists.gsensorLevels.add(new OptionItem("2", (CrashApplication.instance.getString(R.string.level_middle)), false));
        OptionLists.gsensorLevels.add(new OptionItem("3", (CrashApplication.instance.getString(R.string.level_high)), false));
    }
}
