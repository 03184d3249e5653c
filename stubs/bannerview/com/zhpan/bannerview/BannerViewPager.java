// Stand-in for BannerViewPager (com.zhpan.bannerview, 2.x API), written from the project's callers.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager2 banner with a dot indicator. With setCanLoop(true) it wraps around and turns to the
 * next page every interval ms. Sizes are in px; indicator gravity 2 = start, 4 = end, else centre;
 * slide mode 0 moves the checked dot page by page, any other mode follows the swipe.
 */
public class BannerViewPager<T, VH extends ViewHolder<T>> extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager2 pager;
    private final Indicator indicator;
    private final List<T> data = new ArrayList<>();
    private HolderCreator<VH> holderCreator;
    private OnPageClickListener pageClickListener;
    private boolean canLoop;
    private int interval = 3000;
    private int scrollDuration;
    private int slideMode;
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            turnPage();
            postDelayed(this, interval);
        }
    };

    private final RecyclerView.Adapter<Page> adapter = new RecyclerView.Adapter<Page>() {
        @Override
        public int getItemCount() {
            return looping() ? Integer.MAX_VALUE : data.size();
        }

        @NonNull
        @Override
        public Page onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            VH holder = holderCreator.createViewHolder();
            View view = LayoutInflater.from(parent.getContext()).inflate(holder.getLayoutId(), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Page(view, holder);
        }

        @Override
        public void onBindViewHolder(@NonNull Page page, int position) {
            int p = position % data.size();
            page.holder.onBind(page.itemView, data.get(p), p, data.size());
            page.itemView.setOnClickListener(v -> {
                if (pageClickListener != null) pageClickListener.onPageClick(p);
            });
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (!data.isEmpty()) indicator.move(position % data.size(), slideMode == 0 ? 0 : offset);
            }
        });
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    public BannerViewPager<T, VH> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSlideMode(int mode) {
        slideMode = mode;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorMargin(int left, int top, int right, int bottom) {
        ((LayoutParams) indicator.getLayoutParams()).setMargins(left, top, right, bottom);
        indicator.requestLayout();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM
                | (gravity == 2 ? Gravity.START : gravity == 4 ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        indicator.requestLayout();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicator.normal = normalColor;
        indicator.checked = checkedColor;
        indicator.invalidate();
        return this;
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    /** Pages always fill the banner one at a time here, whatever the style. */
    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        return this;
    }

    public BannerViewPager<T, VH> setRoundCorner(int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        return this;
    }

    public void create(List<T> list) {
        data.clear();
        data.addAll(list);
        indicator.count = data.size();
        indicator.setVisibility(data.size() > 1 ? VISIBLE : GONE);
        indicator.requestLayout();
        if (pager.getAdapter() == null) pager.setAdapter(adapter);
        else adapter.notifyDataSetChanged();
        pager.setCurrentItem(looping() ? Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % data.size() : 0, false);
        startAutoTurn();
    }

    private void startAutoTurn() {
        removeCallbacks(autoTurn);
        if (looping() && isAttachedToWindow()) postDelayed(autoTurn, interval);
    }

    // Turns to the next page, dragged over scrollDuration ms when one is set.
    private void turnPage() {
        int width = pager.getWidth();
        if (scrollDuration <= 0 || width == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        float[] last = {0};
        ValueAnimator drag = ValueAnimator.ofFloat(0, width).setDuration(scrollDuration);
        drag.addUpdateListener(a -> {
            float x = (float) a.getAnimatedValue();
            pager.fakeDragBy(last[0] - x);
            last[0] = x;
        });
        drag.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pager.endFakeDrag();
            }
        });
        drag.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoTurn);
        super.onDetachedFromWindow();
    }

    private final class Page extends RecyclerView.ViewHolder {
        final VH holder;

        Page(View view, VH holder) {
            super(view);
            this.holder = holder;
        }
    }

    private static final class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The dot diameter is fixed at 6 dp, and each gap is one dot wide; this stub has no
         * setters for dot width, height or gap, unlike the library's 2.x API.
         */
        private final float dot = 6 * getResources().getDisplayMetrics().density;
        int count;
        int normal = Color.LTGRAY;
        int checked = Color.WHITE;
        private float position;

        Indicator(Context context) {
            super(context);
        }

        void move(int page, float offset) {
            position = page + offset;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension((int) (dot * Math.max(0, 2 * count - 1)), (int) dot);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = dot / 2;
            paint.setColor(normal);
            for (int i = 0; i < count; i++) canvas.drawCircle(r + 2 * dot * i, r, r, paint);
            paint.setColor(checked);
            float p = position > count - 1 ? (count - 1) * (count - position) : position;
            canvas.drawCircle(r + 2 * dot * p, r, r, paint);
        }
    }
}
