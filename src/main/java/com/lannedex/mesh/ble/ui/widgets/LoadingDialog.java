/*
 * Non-cancellable centred dialog that shows a loading indicator, then swaps it for a completion
 * view and closes itself. start shows the indicator and the dialog. stop hides the indicator and
 * starts the completion view, whose animator listener calls dismiss when the animation ends.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.indicators.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog{

    private Context mContext;

    private LayoutInflater inflater;
    private CompleteView linkView;
    private AVLoadingIndicatorView loading;
    private WindowManager.LayoutParams lp;

    public LoadingDialog(Context context){
        super(context, R.style.loading_dialog);

        mContext = context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.loading_dialog, null);
        loading = (AVLoadingIndicatorView) v.findViewById(R.id.loading_dialog_img);
        linkView = (CompleteView) v.findViewById(R.id.loading_dialog_complete);

        // Within this class, the dialog closes only from this callback, after the completion
        // animation ends; the other callbacks do nothing.
        linkView.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        setContentView(v);// 设置布局
        // Back presses and outside touches cannot close it, so it goes away through the completion
        // callback.
        setCancelable(false);

        // Window size comes from dimension resources, overriding the layout's own size.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.height = (int)getContext().getResources().getDimension(R.dimen.search_loading_height);
        lp.width = (int)getContext().getResources().getDimension(R.dimen.search_loading_width);
        getWindow().setAttributes(lp);
    }


    public void start(){

        // Resets both views, so a dialog shown again after stop starts with the indicator.
        linkView.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);

        loading.show();
        show();
    }

    public void stop(){
        loading.setVisibility(View.GONE);
        linkView.setVisibility(View.VISIBLE);

        loading.hide();

        linkView.start();
    }

}
