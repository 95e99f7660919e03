/*
 * Supplies tab titles and fragments to the pager for one of two host screens, chosen by kind: 0
 * expects a DownLoadFileActivity and any other value a LocalFileActivity. Titles are built lazily
 * from string resources on first use. Fragments are created once and stored back on the host, so
 * later calls return the same instances.
 */
package com.garretro.marubox.activity;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garretro.marubox.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;
import app.files.ui.RecyclerFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 用于tab页切换的adapater
 *
 */
public final class FileTabsAdapter extends FragmentPagerAdapter {
    /**
     * Every method casts the host to the activity that kind names, so a mismatched pair throws
     * ClassCastException.
     */
    public final FragmentActivity host;

    /**
     * It stays null until loadTitles runs and then always holds two entries, so getCount returns
     * 2.
     */
    public String[] titles = null;

    public final int kind;

    public FileTabsAdapter(FragmentActivity host, FragmentManager fm, int kind) {
        super(fm);
        this.kind = kind;
        this.host = host;
    }

    @Override
    public int getCount() {
        // Both branches behave the same way, loading the titles on demand and then counting them.
        switch (this.kind) {
            default:
                loadTitles();
                return this.titles.length;
            case 0:
                //下载
                loadTitles();
                return this.titles.length;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (this.kind) {
            default:
                loadTitles();
                // A position outside 0..1 throws ArrayIndexOutOfBoundsException, because titles
                // has two entries.
                return this.titles[position];
            case 0:
                //下载
                loadTitles();
                return this.titles[position];
        }
    }

    // 根据 position 返回对应的Fragment，首次访问时创建
    @Override
    public Fragment getItem( int position) {
        switch (kind) {
            case 0: {
                DownLoadFileActivity context = (DownLoadFileActivity) host;
                switch (position) {
                    case 0:
                        // The null check keeps one fragment per host, and its fields are set
                        // directly after construction.
                        if (context.listFragment2 == null) {
                            DownloadListFragment2 listFragment = new DownloadListFragment2();
                            new DecimalFormat("###.00");
                            listFragment.imageLoader = ImageLoader.getInstance();
                            listFragment.selectedPositions = new ArrayList<>();
                            // The fragment gets the activity's items list object as it is now, not
                            // a copy, so a later reassignment of context.items does not reach it.
                            listFragment.items = context.items;
                            listFragment.handler = context.handler;
                            context.listFragment2 = listFragment;
                        }
                        return context.listFragment2;
                    // Positions 1 and 2 share one fragment instance, built over eventItems and the
                    // host's handler.
                    case 1:
                    case 2:
                        if (context.listFragment == null) {
                            context.listFragment = new DownloadListFragment(context.eventItems, context.handler);
                        }
                        return context.listFragment;
                    // Any position other than 0, 1 or 2 returns null.
                    default:
                        return null;
                }
            }

            default:
                LocalFileActivity context = (LocalFileActivity) host;
                switch (position) {
                    case 0:
                        if (context.downloadedFragment == null) {
                            // downloadedItems backs tab 0 and localItems backs tabs 1 and 2, and
                            // both fragments use the host's handler.
                            context.downloadedFragment = new RecyclerFragment(context.downloadedItems,
                                    context.handler);
                        }
                        return context.downloadedFragment;

                    case 1:
                    case 2:
                        if (context.localFragment == null) {
                            context.localFragment = new RecyclerFragment(context.localItems,
                                    context.handler);
                        }
                        return context.localFragment;
                    default:
                        return null;
                }
        }
    }

    public void loadTitles() {
        switch (kind) {
            case 0:
                // The array is built once, and kind is final, so the cached titles always match
                // the host type.
                if (titles == null) {
                    DownLoadFileActivity context = (DownLoadFileActivity) host;
                    titles = new String[]{context.self.getResources().getString(R.string.txt_downed),
                            context.self.getResources().getString(R.string.txt_cloud)};
                }
                return;
            default:
                if (titles == null) {
                    LocalFileActivity context = (LocalFileActivity) host;
                    titles = new String[]{context.activity.getResources().getString(R.string.download_uninstall),
                            context.activity.getResources().getString(R.string.download_install)};
                }
                return;
        }
    }

}
