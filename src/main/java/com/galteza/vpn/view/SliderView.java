/*
 * A two-state toggle switch drawn as a rounded accent-coloured track holding two stacked coloured
 * fills and a thumb image on top. A two-page ViewPager beneath the thumb carries the state:
 * swiping it, or tapping a page, moves between page 0 and page 1. The pager's scroll callbacks
 * feed one offset that fades the upper fill and slides the thumb together. The pager's current
 * page is the sole stored state, read by isOn and written by setIsOn.
 */
package com.galteza.vpn.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galteza.vpn.R;
import com.galteza.vpn.utils.Utils;

public class SliderView extends FrameLayout {
    private ImageView mThumbView;
    private View mColorView;
    private ViewPager mViewPager;
    private int mMargin;

    public SliderView(Context context) {
        super(context);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private OnChangeListener mListener;

    private void init(final Context context) {
        // This must run before either addView(int) call, because addView(int) reads mMargin for
        // its layout margins.
        mMargin = Utils.DPtoPixels(context, 8);
        final int color = ContextCompat.getColor(context, R.color.colorAccent);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gd.setCornerRadius(Utils.DPtoPixels(context, 21));
        ViewCompat.setBackground(this, gd);

        addView(0xFF00A7F6);
        // Children are added back to front, so this fill covers the first one, and the thumb added
        // last is drawn above the pager.
        mColorView = addView(0xFF28CF00);
        mColorView.setAlpha(0f);

        // Two invisible pages: page 0 is "off", page 1 is "on"
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View view = new View(container.getContext());
                // mOnClick is already set here, because field initializers run before a
                // constructor's body calls init.
                view.setOnClickListener(mOnClick);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own View, as returned by instantiateItem.
                return object.equals(view);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mThumbView = new ImageView(context);
        mThumbView.setImageResource(R.drawable.slider_view);
        mThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = mMargin;
        lp.topMargin = mMargin;
        lp.rightMargin = mMargin;
        lp.bottomMargin = mMargin;
        addView(mThumbView, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While moving from page 0 to page 1, position is 0 and positionOffset rises
                // toward 1, so the offset falls from 1 to 0. Once page 1 is settled, the offset is
                // 0.
                setOffset(position == 1 ? 0 : 1 - positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null)
                    mListener.onChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View addView(int color) {
        Context context = getContext();
        View v = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = mMargin;
        lp.topMargin = mMargin;
        lp.rightMargin = mMargin;
        lp.bottomMargin = mMargin;
        addView(v, lp);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gd.setCornerRadius(Utils.DPtoPixels(context, 18));
        ViewCompat.setBackground(v, gd);
        return v;
    }

    private void setOffset(float offset) {
        mColorView.setAlpha(offset);
        // With a 300px width, a 60px thumb and a 20px margin, the travel is 300 - 60 - 40 = 200px.
        // An offset of 0.25 gives alpha 0.25 and a 50px shift. An offset of 1 means full alpha
        // with the thumb at the right edge.
        float maxOffset = getWidth() - mThumbView.getWidth() - (mMargin * 2);
        mThumbView.setTranslationX(maxOffset * offset);
    }

    public boolean isOn() {
        return mViewPager.getCurrentItem() == 1;
    }

    public void setIsOn(boolean on) {
        mViewPager.setCurrentItem(on ? 1 : 0, true);
    }

    /**
     * Tapping either page flips the state with an animated page change, so the listener fires
     * through onPageSelected.
     */
    private OnClickListener mOnClick = view -> setIsOn(!isOn());

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths are zero before layout, so the thumb position is recomputed from the current page
        // once real sizes exist.
        setOffset(isOn() ? 0 : 1);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public interface OnChangeListener {
        void onChange();
    }
}
