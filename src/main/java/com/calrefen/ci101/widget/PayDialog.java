/*
 * A bottom payment chooser. Creating it through Buider inflates pay_dialog at once. onCreateView
 * fills in the title, the amount and the row listeners on that view, and onCreateDialog places the
 * same view into a transparent, full-width dialog. Tapping the aliPay or weiPay row switches which
 * status icon is visible and updates payStyle. The pay button reports payStyle to OnPay without
 * closing the dialog.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrefen.ci101.R;
import com.calrefen.ci101.util.OnMultiClickListener;

/**
 * Bottom sheet for choosing a payment row. payStyle is 2 for the weiPay row and 1 for the aliPay
 * row, and is passed to OnPay.
 */
public class PayDialog extends DialogFragment {

    private String money;
    private String titleStr;
    private Context mContext;
    private OnPay onPay;
    private View         view;
    private Dialog       dialog;
    /**
     * Starts at 2, the weiPay row, so tapping pay before choosing a row reports 2.
     */
    private int payStyle = 2;

    private TextView       title;
    private TextView       payMoney;
    private RelativeLayout aliPay;
    private RelativeLayout weiPay;
    private ImageView      aliPayStatus;
    private ImageView      weiPayStatus;
    private TextView       pay;

    /**
     * Used by the system to rebuild a shown dialog after the activity is recreated. The builder's
     * data is gone then, so onCreate closes it.
     */
    public PayDialog() {
    }

    /**
     * Inflating needs the passed context because the fragment is not yet attached; mContext is
     * kept so onCreateDialog can read the screen height.
     */
    public PayDialog(Context context, Buider buider) {
        this.money = buider.money;
        this.titleStr = buider.title;
        this.mContext = context;
        this.onPay = buider.onPay;
        this.view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
    }

    /**
     * Always closes the shared LoadingDialog. The dismiss and the toast run only while the
     * fragment has a live activity, since both need it.
     */
    public void getBlErr() {

        LoadingDialog.cancle();
        if (getActivity() != null && (!getActivity().isFinishing()) && (!getActivity().isDestroyed())) {
            dismiss();
            Toast.makeText(getActivity(), "获取余额失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is null only for an instance the system recreated, which onCreate already
        // dismisses. The super call returns null, so the content reaches the screen through
        // setContentView in onCreateDialog.
        if (view != null) {
            initView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            // Turning off showsDialog before dismissing keeps the fragment from building a dialog
            // around the null view.
            setShowsDialog(false);
            dismiss();
        }

    }

    private void initView() {
        this.title = view.findViewById(R.id.title);
        payMoney = view.findViewById(R.id.payMoney);

        aliPayStatus = view.findViewById(R.id.aliPayStatus);
        weiPayStatus = view.findViewById(R.id.weiPayStatus);

        pay = view.findViewById(R.id.pay);
        this.title.setText(titleStr + ":");
        payMoney.setText(money);

        aliPay = view.findViewById(R.id.aliPay);
        weiPay = view.findViewById(R.id.weiPay);

        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the visibility changes when the row that is already chosen is
                // tapped again.
                if (payStyle != 1) {
                    weiPayStatus.setVisibility(View.GONE);
                    aliPayStatus.setVisibility(View.VISIBLE);
                    payStyle = 1;
                }
            }
        });

        weiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payStyle != 2) {
                    aliPayStatus.setVisibility(View.GONE);
                    weiPayStatus.setVisibility(View.VISIBLE);
                    payStyle = 2;
                }
            }
        });

        // OnPay receives payStyle as 1 or 2 from onMutiClick, and the dialog stays open
        // afterwards.
        pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View v) {

                onPay.onPay(payStyle);
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.message_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // 点击周围是否可以去掉
        dialog.setCanceledOnTouchOutside(true);
        // 获取window对象
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // 设置布局的底部显示
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        // 获取屏幕高
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // y is set to the full screen height in pixels, for example 1920 on a 1080 by 1920
        // display.
        params.y = height;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    public interface OnPay {
        void onPay(int payType);
    }


    public static class Buider {
        private String money;
        private String title;
        private OnPay  onPay;
        private String balanceMoney;

        public Buider setMoney(String money) {
            this.money = money;
            return this;
        }

        public Buider setTitle(String title) {
            this.title = title;
            return this;
        }

        public Buider setOnPay(OnPay onPay) {
            this.onPay = onPay;
            return this;
        }

        public Buider setBalanceMoney(String balanceMoney) {
            this.balanceMoney = balanceMoney;
            return this;
        }

        /**
         * Only money, title and onPay are read into the new dialog.
         */
        public PayDialog build(Context context) {

            PayDialog payDialog = new PayDialog(context, this);
            return payDialog;
        }
    }
}
