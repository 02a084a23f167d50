/*
 * An ImageView that paints a red rectangle over its image once one is set. setFaceRect stores the
 * rectangle in the view's canvas coordinates and calls invalidate for a redraw; onDraw lets
 * ImageView draw the image, then draws the rectangle on top. A new Paint is built on every draw,
 * which the DrawAllocation lint suppression permits.
 */
package com.dorvovio.wisefans.fr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("DrawAllocation")
public class FaceRectImageView extends ImageView{
    private RectF mFaceRect;

    public void setFaceRect(RectF faceRect){
        // A null argument is ignored, so a rectangle once set cannot be cleared through this
        // method.
        if(null!=faceRect){
            mFaceRect=faceRect;
            invalidate();
        }
    }

    public FaceRectImageView(Context context) {
        super(context);
    }

    public FaceRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRectImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(null!=mFaceRect){
            // A default Paint fills, so the rectangle is a solid red block hiding that part of the
            // image.
            Paint mFacePaint = new Paint();
            mFacePaint.setColor(Color.RED);
            canvas.drawRect(mFaceRect, mFacePaint);
        }
    }
}
