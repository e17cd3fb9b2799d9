/*
 * Stand-in for the SimpleTooltip library, which no registry here serves. Written from
 * MainActivity's calls alone: a PopupWindow holding the text beside the anchor view, on the side
 * that the gravity names. A modal tooltip goes away on any touch; going away calls the dismiss
 * listener. animated, arrowDirection and transparentOverlay are taken and not drawn.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final View mAnchorView;
    private final int mGravity;
    private final PopupWindow mPopupWindow;

    private SimpleTooltip(Builder builder) {
        mAnchorView = builder.anchorView;
        mGravity = builder.gravity;

        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setPadding(24, 16, 24, 16);

        mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        if (builder.modal) {
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.dismiss();
                    return true;
                }
            });
        }

        final OnDismissListener listener = builder.onDismissListener;
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss(SimpleTooltip.this);
                }
            }
        });
    }

    /**
     * Shows the tooltip once the anchor view is in a window.
     */
    public void show() {
        mAnchorView.post(new Runnable() {
            @Override
            public void run() {
                View content = mPopupWindow.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = content.getMeasuredWidth();
                int height = content.getMeasuredHeight();

                int[] anchor = new int[2];
                mAnchorView.getLocationOnScreen(anchor);
                int x = anchor[0] + (mAnchorView.getWidth() - width) / 2;
                int y = anchor[1] + (mAnchorView.getHeight() - height) / 2;

                int side = Gravity.getAbsoluteGravity(mGravity, mAnchorView.getLayoutDirection());
                if (side == Gravity.LEFT) {
                    x = anchor[0] - width;
                } else if (side == Gravity.RIGHT) {
                    x = anchor[0] + mAnchorView.getWidth();
                } else if (side == Gravity.TOP) {
                    y = anchor[1] - height;
                } else if (side == Gravity.BOTTOM) {
                    y = anchor[1] + mAnchorView.getHeight();
                }

                mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
            }
        });
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private boolean modal;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Ignored here; in the library, animated(true) keeps the shown tooltip moving in a
         * repeating animation.
         */
        public Builder animated(boolean animated) {
            return this;
        }

        /**
         * Ignored here; the library draws an arrow from the tooltip toward the anchor view.
         */
        public Builder arrowDirection(int arrowDirection) {
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
