/*
 * Starts CostumActivity under Robolectric and opens the background colour chooser. It picks the
 * first palette circle and confirms with the positive button. It then checks that the colour
 * landed under "backmain" only, while the action bar keys still read 0.
 */
package com.nordetia.printstruk;

import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.start;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CostumActivityTest {

    @Test
    public void chosenBackgroundColourIsSavedUnderItsKey() {
        CostumActivity screen = start(CostumActivity.class);
        screen.findViewById(R.id.btn_backmain).performClick();
        idle();

        // The chooser fragment can be looked up only after the idle above lets the click's dialog
        // transaction run.
        ColorChooserDialog chooser = ColorChooserDialog.findVisible(
                screen.getSupportFragmentManager(), ColorChooserDialog.TAG_PRIMARY);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        GridView grid = dialog.getCustomView().findViewById(com.afollestad.materialdialogs.commons.R.id.md_grid);
        // The first circle of the palette is Material red 500.
        grid.getChildAt(0).performClick();
        // The idle after the positive click lets the selection reach onColorSelection before the
        // preferences are read.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        SharedPreferences color = screen.getSharedPreferences("Color", Context.MODE_PRIVATE);
        assertEquals(Color.parseColor("#F44336"), color.getInt("backmain", 0));
        // Because 0 is also getInt's default and CostumActivity's "no colour", these two pass only
        // if nothing non-zero was written under the other keys.
        assertEquals(0, color.getInt("actionbar", 0));
        assertEquals(0, color.getInt("actionbartext", 0));
    }
}
