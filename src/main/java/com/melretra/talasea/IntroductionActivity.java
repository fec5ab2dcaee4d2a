/*
 * Shows the introduction screen: onCreate sets the layout, applies ScreenUtils and requests the
 * introduction content asynchronously, passing the response to IndexedCallback with index 7 and
 * this activity. The pager, tab, text and list fields are not assigned here and stay null until
 * something sets them.
 */
package com.melretra.talasea;

import shared.IntroPagerAdapter;
import shared.IndexedCallback;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import utils.ScreenUtils;

import webServises.RetrofitClientInstance;
import webServises.WebServise;

public class IntroductionActivity extends AppCompatActivity {


    public ViewPager viewPager;
    public TabLayout tabLayout;
    public IntroPagerAdapter pagerAdapter;
    public TextView titleText, descriptionText;
    public float scrollOffset;

public List introItems;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        ScreenUtils.setup(this);

    RetrofitClientInstance.getInstance().create(WebServise.class).getIntroduction().enqueue(new IndexedCallback(7,this));

    }


}
