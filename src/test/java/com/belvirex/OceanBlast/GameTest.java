package com.belvirex.OceanBlast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.game.NativeGame;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts OceanBlast as the launcher does, with the native game's answers at their defaults. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected ActivityController<OceanBlast> controller;
    protected OceanBlast activity;

    @Before
    public void startGame() {
        NativeGame.reset();
        controller = Robolectric.buildActivity(OceanBlast.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs the main looper until nothing is left, as the game's frames would let it. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
