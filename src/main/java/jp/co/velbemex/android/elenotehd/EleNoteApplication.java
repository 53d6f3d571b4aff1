/*
 * Holds one DesignManager, one root AnimationHelper and one root ViewFlipper for the whole app.
 * The DesignManager is built lazily from the first Context passed in and then reused, while the
 * other two stay null until their setters run.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Application;
import android.content.Context;

import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class EleNoteApplication extends Application {

    private DesignManager designManager;
    private AnimationHelper rootAnimHelper;
    private ViewFlipper rootViewFlipper;

    // DesignManagerを返す（未生成の場合は生成する）
    public DesignManager getDesignManager(final Context context) {
        // Only the first call's context is used to build the manager, and later contexts are
        // ignored.
        if (designManager == null) {
            designManager = new DesignManager(context);
        }

        return designManager;
    }

    public DesignManager getDesignManager(final Context context, final boolean makeNew) {
        // makeNew true always replaces the cached instance, while false behaves like the
        // one-argument overload.
        if (designManager == null || makeNew) {
            designManager = new DesignManager(context);
        }

        return designManager;
    }

    public ViewFlipper getRootViewFlipper() {
        return rootViewFlipper;
    }

    public void setRootViewFlipper(final ViewFlipper rootViewFlipper) {
        this.rootViewFlipper = rootViewFlipper;
    }

    public final void setDesignManager(final DesignManager mDesignManager) {
        designManager = mDesignManager;
    }

    public final AnimationHelper getRootAnimHelper() {
        return rootAnimHelper;
    }

    public void setRootAnimHelper(final AnimationHelper rootAnimHelper) {
        this.rootAnimHelper = rootAnimHelper;
    }



}
