package com.nordetia.printstruk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

/**
 * Lets the user choose the action bar colour, its text colour and the main background colour.
 * Each is kept as an int in the "Color" preferences under the key MainActivity and the fragments
 * read on start ("actionbar", "actionbartext", "backmain"); a missing key reads as 0, no colour.
 */
public class CostumActivity extends BaseActivity implements ColorChooserDialog.ColorCallback {

    SharedPreferences shareColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costum);
        shareColor = getSharedPreferences("Color", Context.MODE_PRIVATE);
        findViewById(R.id.btn_actionbar).setOnClickListener(v ->
                showColorChooser(R.string.warna_actionbar, "actionbar"));
        findViewById(R.id.btn_actionbartext).setOnClickListener(v ->
                showColorChooser(R.string.warna_actionbartext, "actionbartext"));
        findViewById(R.id.btn_backmain).setOnClickListener(v ->
                showColorChooser(R.string.warna_backmain, "backmain"));
    }

    /**
     * The preference key rides along as the dialog's tag, so onColorSelection knows which colour
     * was chosen. A colour saved before is preselected.
     */
    private void showColorChooser(@StringRes int title, String key) {
        ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(this, title).tag(key);
        // 0 means never chosen, so nothing is preselected. A colour whose int is 0 cannot be
        // preselected either.
        int saved = shareColor.getInt(key, 0);
        if (saved != 0) {
            builder.preselect(saved);
        }
        builder.show(this);
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, int selectedColor) {
        // The tag set in showColorChooser is the preference key, so the colour lands under the
        // pressed button's key. apply() writes in the background.
        shareColor.edit().putInt(dialog.tag(), selectedColor).apply();
    }

    /**
     * Closing without a choice writes nothing, and the old colour stays.
     */
    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {
    }
}
