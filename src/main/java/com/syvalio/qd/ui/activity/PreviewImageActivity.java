/*
 * Full-screen pager over a list of image paths passed under EXTRA_IMAGE_URLS, with one
 * PreviewImageFragment per path. It opens at the page given by EXTRA_IMAGE_INDEX. An indicator
 * text is formatted from the 1-based page number and the page count, and is rewritten on every
 * page change. The back icon finishes the activity.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.fragment.PreviewImageFragment;

import java.util.List;

/**
 * 预览大图
 */
public class PreviewImageActivity extends AppBaseActivity {
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private int pagerPosition;
    private ViewPager mPager;
    private ImageView m_ivBack;
    private TextView indicator;
    private ImagePagerAdapter mAdapter;
    private List<String>  m_listPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    public void initView() {

        // Defaults to the first page; the index is not range-checked here.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        // A missing list leaves the adapter with a count of 0.
        m_listPath = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);

        m_ivBack = ((ImageView) findViewById(R.id.iv_back));
        m_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPager = ((ViewPager) findViewById(R.id.pager));
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), m_listPath);
        mPager.setAdapter(mAdapter);
        indicator = ((TextView) findViewById(R.id.indicator));
        // 从第一张开始时 setCurrentItem(0) 不触发 onPageSelected：指示先按起始页写好
        indicator.setText(getString(R.string.viewpager_indicator, pagerPosition + 1, mAdapter.getCount()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                String text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // For example, with index 2 of 5 images, the indicator was already formatted with 3 and 5,
        // and the selection here leads onPageSelected(2) to write the same values.
        mPager.setCurrentItem(pagerPosition);
    }

    /**
     * Pages are fragments built on demand from fileList by position.
     */
    static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Counts how many getItemPosition calls still answer POSITION_NONE after
         * notifyDataSetChanged, which makes the pager recreate every existing page. For example,
         * with 3 paths, notify sets it to 3, the next three calls return POSITION_NONE, and later
         * calls use the default answer.
         */
        private int mChildCount = 0;

        public List<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        /**
         * Only swaps the list; the caller must call notifyDataSetChanged so the pager rebuilds its
         * pages.
         */
        public void setList(List<String> list) {
            this.fileList = list;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PreviewImageFragment.newInstance(fileList.get(position));
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

}
