/*
 * Measures like a normal drawee view, then sets the height to the measured width, so the view
 * stays square.
 */
package com.zallevan.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 正方形图片：高度等于宽度（网格单元格）
 */
public class SquareImageView extends SimpleDraweeView
{
    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This must follow super.onMeasure, which sets the width it reuses.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
