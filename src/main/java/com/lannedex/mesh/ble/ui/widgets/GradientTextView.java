/*
 * Keeps the text paint's shader in step with two inputs: the gradient flag and the view's width.
 * setSupportGradient and onSizeChanged both rebuild the shader. When on, the gradient spans the
 * view's full width from left to right and clamps beyond it.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lannedex.mesh.ble.R;

/**
 * The toolbar title: plain text, or text shaded left to right from the accent colour to
 * title_gradient_end when gradient support is on.
 */
public class GradientTextView extends AppCompatTextView {

    private boolean supportGradient = false;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSupportGradient(boolean supportGradient) {
        this.supportGradient = supportGradient;
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        Shader shader = null;
        // Before layout the width is 0, so no shader is made until onSizeChanged reports a real
        // width.
        if (supportGradient && getWidth() > 0) {
            shader = new LinearGradient(0, 0, getWidth(), 0,
                    ContextCompat.getColor(getContext(), R.color.colorAccent),
                    ContextCompat.getColor(getContext(), R.color.title_gradient_end), Shader.TileMode.CLAMP);
        }
        // A null shader drops any gradient, and the text is drawn in its plain text colour again.
        getPaint().setShader(shader);
        invalidate();
    }
}
