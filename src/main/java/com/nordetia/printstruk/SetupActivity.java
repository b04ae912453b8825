package com.nordetia.printstruk;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordetia.printstruk.adapter.ViewPagerAdapter;
import com.nordetia.printstruk.fragment.SetupFragment;
import com.nordetia.printstruk.fragment.SetupGeneral;

/**
 * Opened by MainActivity's setup button with the user's "status". Hosts the receipt marker setup
 * and the header/footer setup as two tabs; SetupFragment reads the status from this activity's
 * intent. The save button hands the status on to SaveActivity as "mstatus".
 */
public class SetupActivity extends BaseActivity {

    String mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // This is null when the intent has no "status", and it is passed on to SaveActivity as it
        // is.
        mStatus = getIntent().getStringExtra("status");

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order matters here: SetupFragment is index 0 and SetupGeneral is index 1.
        viewPagerAdapter.addFrag(new SetupFragment(), "Setup Struk");
        viewPagerAdapter.addFrag(new SetupGeneral(), "Header / Footer");
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(mViewPager);

        // Only the status travels to SaveActivity; nothing is read from the tabs here.
        findViewById(R.id.button_save_online).setOnClickListener(v -> {
            Intent save = new Intent(this, SaveActivity.class);
            save.putExtra("mstatus", mStatus);
            startActivity(save);
        });
    }
}
