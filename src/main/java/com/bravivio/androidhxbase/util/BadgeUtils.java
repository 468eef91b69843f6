/*
 * Draws numeric badges by turning a placeholder View into a red circle with the count in white.
 * Both public methods funnel into setBadge. For a zero or negative count it hides the view;
 * otherwise it sizes the view to a square of size dp and sets a new BadgeDrawable as its
 * background. BadgeDrawable paints from its bounds, so it scales with whatever size the view ends
 * up with.
 */
package com.bravivio.androidhxbase.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 数字角标：画在占位的 View 上，数量为 0 时隐藏
 */
public class BadgeUtils {

    /** 未读消息数 */
    public static void setViewBadge(Context context, View target, int count, int size) {
        setBadge(context, target, count, size);
    }

    /** 购物车数量 */
    public static void setViewBadgeReception(Context context, View target, int count, int size) {
        setBadge(context, target, count, size);
    }

    /**
     * @param size 角标直径(dp)
     */
    private static void setBadge(Context context, View target, int count, int size) {
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        if (count <= 0) {
            target.setVisibility(View.INVISIBLE);
            return;
        }
        // dp to pixels, rounded to the nearest pixel; for example, size 15 at density 1.5 gives
        // 22.5 + 0.5, which becomes 23.
        int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Without layout params the size is left as it is, and only the background and visibility
        // change.
        if (params != null) {
            params.width = px;
            params.height = px;
            target.setLayoutParams(params);
        }
        // A new drawable on each call, since the text is fixed when the drawable is built.
        target.setBackgroundDrawable(new BadgeDrawable(String.valueOf(count)));
        target.setVisibility(View.VISIBLE);
    }

    private static class BadgeDrawable extends Drawable {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable(String text) {
            this.text = text;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setColor(Color.RED);
            // The oval fills the bounds, which makes it a circle when the view is square, as
            // setBadge makes it.
            canvas.drawOval(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text height is 60% of the badge for one or two digits and 45% for three or more. For
            // example, a 30 px badge uses 18 px for 99 and 13.5 px for 100.
            paint.setTextSize(bounds.height() * (text.length() > 2 ? 0.45f : 0.6f));
            // Shifts the baseline so the text's vertical middle sits on the centre. Ascent is
            // negative and descent positive, so their half-sum is the offset from the baseline to
            // the text's middle.
            float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, bounds.exactCenterX(), y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
