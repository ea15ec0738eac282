/*
 * Builds a paged screen. initView lets the subclass fill a ViewPagerAdapter through
 * setupViewPager, attaches it to view_pager, then creates one equal-width TextView tab per page in
 * tab_layout. Tab taps move the pager. Page changes call markTab, which is also run once for the
 * starting page, so the selected and dimmed states of the tabs follow the pager.
 */
package com.dalvolor.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A fragment of pages in view_pager, with one tab per page title in tab_layout. */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected ViewPager viewPager;

    protected abstract void setupViewPager(ViewPagerAdapter adapter);

    @Override
    public void initView(View view) {
        super.initView(view);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(new FragmentManager(getChildFragmentManager()));
        // Pages must be added here, before setAdapter and the tab loop. Tabs are built from the
        // adapter's count at this point, so pages added later get no tab.
        setupViewPager(adapter);
        viewPager.setAdapter(adapter);
        final LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tab_layout);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            // Width 0 with weight 1 splits tab_layout's width evenly; for example, three tabs each
            // take a third.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                markTab(tabs, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected does not fire for the page shown at start, so that tab is marked here.
        markTab(tabs, viewPager.getCurrentItem());
    }

    /**
     * The tab at position gets full opacity and the others 0.5. For example, position 1 of three
     * tabs gives alphas 0.5, 1 and 0.5.
     */
    private static void markTab(LinearLayout tabs, int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
            tabs.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * index gives both a page and its title.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
