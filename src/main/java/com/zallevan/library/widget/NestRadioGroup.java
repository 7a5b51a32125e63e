/*
 * Keeps at most one RadioButton checked among those found at any depth under this layout. When a
 * child is added, track walks it recursively, gives each button an id if it lacks one and attaches
 * one shared listener. That listener records the checked id, unchecks the previous button found by
 * that id, and then reports the new id to the group listener. mCheckedId is the one piece of
 * selection state that every path reads and writes.
 */
package com.zallevan.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套的 RadioGroup：RadioButton 可放在任意层的子布局中，整棵树里只保持一个选中
 */
public class NestRadioGroup extends LinearLayout
{
    private int                     mCheckedId = View.NO_ID;
    private boolean                 mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            if(mProtectFromCheckedChange)
            {
                return;
            }
            if(!isChecked)
            {
                if(button.getId() == mCheckedId)
                {
                    // The selected button was unchecked directly, so the group has no selection
                    // now.
                    mCheckedId = View.NO_ID;
                }
                return;
            }
            // Unchecking the previous button re-enters this listener, hence the guard.
            mProtectFromCheckedChange = true;
            // Re-checking the button already selected leaves nothing to uncheck.
            if(mCheckedId != View.NO_ID && mCheckedId != button.getId())
            {
                // findViewById searches the whole subtree, so a previous button nested at any
                // depth is found.
                View previous = findViewById(mCheckedId);
                if(previous instanceof RadioButton)
                {
                    ((RadioButton)previous).setChecked(false);
                }
            }
            mProtectFromCheckedChange = false;
            mCheckedId = button.getId();
            if(mOnCheckedChangeListener != null)
            {
                mOnCheckedChangeListener.onCheckedChanged(NestRadioGroup.this, mCheckedId);
            }
        }
    };

    public NestRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                // Inflation adds a nested layout with its buttons already inside.
                track(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child)
            {
            }
        });
    }

    private void track(View view)
    {
        if(view instanceof RadioButton)
        {
            RadioButton button = (RadioButton)view;
            if(button.getId() == View.NO_ID)
            {
                // Ids are how mCheckedId and findViewById name buttons, so every tracked button
                // needs one.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if(button.isChecked())
            {
                // A button checked in the layout becomes the selection as it is tracked. If two
                // are checked, the later one wins and unchecks the earlier.
                mChildListener.onCheckedChanged(button, true);
            }
        }
        else if(view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); i++)
            {
                track(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        mOnCheckedChangeListener = listener;
    }

    /**
     * The checked button's id, or View.NO_ID (-1) when none is checked.
     */
    public int getCheckedRadioButtonId()
    {
        return mCheckedId;
    }

    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }
}
