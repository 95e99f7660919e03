package com.garretro.marubox.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManagerImpl;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.garretro.marubox.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import pager.BasePagerAdapter;
import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;
import app.files.ui.RecyclerFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * 用于tab页切换的adapater
 *
 */
public final class FileTabsAdapter extends BasePagerAdapter {
    public final FragmentManager fragmentManager;

    public final FragmentActivity host;

    public BackStackRecord currentTransaction = null;

    public Fragment currentPrimary = null;

    public String[] titles = null;

    public final int behavior;

    public final int kind;

    public FileTabsAdapter(FragmentActivity host, FragmentManagerImpl fm, int kind) {
        this.kind = kind;
        this.host = host;
        this.fragmentManager = fm;
        this.behavior = 0;
    }

    @Override
    public void destroyItem(ViewGroup paramViewGroup, Object paramObject) {
        Fragment localFragment = (Fragment) paramObject;
        if (this.currentTransaction == null) {
            this.currentTransaction = new BackStackRecord((FragmentManagerImpl) this.fragmentManager);
        }
        BackStackRecord transaction = this.currentTransaction;
        FragmentManagerImpl attachedManager = localFragment.s;
        if (attachedManager != null && attachedManager != transaction.q) {
            throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
                    + localFragment.toString() + " is already attached to a FragmentManager.");
        }
        // 6 = detach
        transaction.addOp(new FragmentTransaction.Op(6, localFragment));
        if (localFragment == this.currentPrimary) this.currentPrimary = null;
    }

    @Override
    public void finishUpdate(ViewGroup paramViewGroup) {
        BackStackRecord transaction = this.currentTransaction;
        if (transaction != null) {
            if (transaction.h) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            // commit the pending transaction right away, allowing state loss
            FragmentManagerImpl manager = transaction.q;
            if (manager.q != null && !manager.x) {
                manager.G();
                transaction.generateOps(manager.z, manager.A);
                manager.d = true;
                try {
                    manager.b0(manager.z, manager.A);
                } finally {
                    manager.f();
                }
                manager.j0();
                boolean pendingDeferredStart = manager.y;
                HashMap active = manager.g;
                if (pendingDeferredStart) {
                    manager.y = false;
                    for (Fragment fragment : (Collection<Fragment>) active.values()) {
                        if (fragment != null && fragment.H) {
                            if (manager.d) {
                                manager.y = true;
                                continue;
                            }
                            fragment.H = false;
                            manager.moveToState(fragment, manager.p, 0, 0, false);
                        }
                    }
                }
                active.values().removeAll(Collections.singleton(null));
            }
            this.currentTransaction = null;
        }
    }

    @Override
    public int getCount() {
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
                return this.titles[position];
            case 0:
                //下载
                loadTitles();
                return this.titles[position];
        }
    }

    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        if (this.currentTransaction == null) {
            this.currentTransaction = new BackStackRecord((FragmentManagerImpl) this.fragmentManager);
        }
        long itemId = paramInt;
        String tag = "android:switcher:" + paramViewGroup.getId() + ":" + itemId;
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // 7 = attach
            this.currentTransaction.addOp(new FragmentTransaction.Op(7, fragment));
        } else {
            fragment = getFragment(paramInt);
            this.currentTransaction.e( paramViewGroup.getId(), fragment,
                    "android:switcher:" + paramViewGroup.getId() + ":" + itemId);
        }
        if (fragment != this.currentPrimary) {
            if (fragment.C) {
                fragment.C = false;
            }
            if (this.behavior == 1) {
                currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.L( false);
            }
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject) {
        return ((Fragment) paramObject).F == paramView;
    }

    @Override
    public void setPrimaryItem(Object paramObject) {
        Fragment localFragment = (Fragment) paramObject;
        if (localFragment != currentPrimary) {
            if (currentPrimary != null) {
                if (currentPrimary.C) {
                    currentPrimary.C = false;
                }
                if (behavior == 1) {
                    if (currentTransaction == null) {
                        currentTransaction = new BackStackRecord((FragmentManagerImpl) fragmentManager);
                    }
                    currentTransaction.setMaxLifecycle(this.currentPrimary, Lifecycle.State.STARTED);
                } else {
                    this.currentPrimary.L( false);
                }

            }
            if (!localFragment.C) {
                localFragment.C = true;
            }
            if (behavior == 1) {
                if (currentTransaction == null) {
                    currentTransaction = new BackStackRecord((FragmentManagerImpl) fragmentManager);
                }
                currentTransaction.setMaxLifecycle(localFragment, Lifecycle.State.RESUMED);
            } else {
                localFragment.L( true);
            }
            this.currentPrimary = localFragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup paramViewGroup) {
        if (paramViewGroup.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    // 根据 position 返回对应的Fragment，首次访问时创建
    public Fragment getFragment( int position) {
        switch (kind) {
            case 0: {
                DownLoadFileActivity context = (DownLoadFileActivity) host;
                switch (position) {
                    case 0:
                        if (context.normalFragment == null) {
                            DownloadListFragment2 listFragment = new DownloadListFragment2();
                            new DecimalFormat("###.00");
                            listFragment.imageLoader = ImageLoader.getInstance();
                            listFragment.selectedItems = new ArrayList<>();
                            listFragment.items = context.normalItems;
                            listFragment.handler = context.handler;
                            context.normalFragment = listFragment;
                        }
                        return context.normalFragment;
                    case 1:
                    case 2:
                        if (context.eventFragment == null) {
                            context.eventFragment = new DownloadListFragment(context.eventItems, context.handler);
                        }
                        return context.eventFragment;
                    default:
                        return null;
                }
            }

            default:
                LocalFileActivity context = (LocalFileActivity) host;
                switch (position) {
                    case 0:
                        if (context.downloadedAdapter == null) {
                            context.downloadedAdapter = new RecyclerFragment(context.downloadedItems,
                                    context.handler);
                        }
                        return context.downloadedAdapter;

                    case 1:
                    case 2:
                        if (context.localAdapter == null) {
                            context.localAdapter = new RecyclerFragment(context.localItems,
                                    context.handler);
                        }
                        return context.localAdapter;
                    default:
                        return null;
                }
        }
    }

    public void loadTitles() {
        switch (kind) {
            case 0:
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
