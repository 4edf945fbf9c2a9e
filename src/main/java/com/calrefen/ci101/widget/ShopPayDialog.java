/*
 * Payment-method picker shown as a DialogFragment at the bottom of the screen. Buider collects the
 * amount, title and callback, and its build call creates the fragment, which inflates its layout
 * at once. onCreateDialog puts that layout in a window with no title, and onCreateView fills the
 * texts and wires the rows. Tapping a row moves the check mark and sets payStyle. Tapping pay
 * hands payStyle to OnPay and leaves the dialog open for the caller to close.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.util.OnMultiClickListener;

public class ShopPayDialog extends DialogFragment {
    private View view;
    private Context mContext;
    private String money;
    private String titleStr;
    private TextView title;
    private TextView payMoney;
    private RelativeLayout aliPay;
    private RelativeLayout weiPay;
    private ImageView aliPayStatus;
    private ImageView weiPayStatus;
    private TextView pay;
    private OnPay onPay;
    private Dialog dialog;
    /**
     * Starts at 1 (WeChat, per OnPay) and changes only when the other row is tapped.
     */
    private int payStyle = 1;


    /**
     * Used by the system to rebuild a shown dialog after the activity is recreated. The builder's
     * data is gone then, so onCreate closes it.
     */
    public ShopPayDialog() {
    }

    /**
     * The context is kept for inflating here and for reading display metrics in onCreateDialog.
     */
    public ShopPayDialog(Context context, Buider buider) {
        this.money = buider.money;
        this.titleStr = buider.title;
        mContext = context;
        this.onPay = buider.onPay;
        view = LayoutInflater.from(mContext).inflate(R.layout.shop_pay_dialog, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is null only for the no-argument constructor, where onCreate already dismisses.
        if (view != null) {
            initView();
        }
        // The base returns no view, so the dialog keeps the layout set in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            // Turning off dialog mode keeps onCreateDialog, which needs view and mContext, from
            // running on a rebuilt instance.
            setShowsDialog(false);
            dismiss();
        }
    }

    private void initView() {
        title = ((TextView) view.findViewById(R.id.title));
        payMoney = ((TextView) view.findViewById(R.id.payMoney));
        aliPayStatus = ((ImageView) view.findViewById(R.id.aliPayStatus));
        weiPayStatus = ((ImageView) view.findViewById(R.id.weiPayStatus));
        pay = ((TextView) view.findViewById(R.id.pay));

        // The title gets a trailing colon; a title never set on the builder shows as "null:".
        title.setText(titleStr + ":");
        payMoney.setText(money);
        aliPay = ((RelativeLayout) view.findViewById(R.id.aliPay));
        weiPay = ((RelativeLayout) view.findViewById(R.id.weiPay));
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already selected row changes nothing.
                if (payStyle != 2) {
                    weiPayStatus.setVisibility(View.GONE);
                    aliPayStatus.setVisibility(View.VISIBLE);
                    payStyle = 2;
                }
            }
        });
        weiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payStyle != 1) {
                    aliPayStatus.setVisibility(View.GONE);
                    weiPayStatus.setVisibility(View.VISIBLE);
                    payStyle = 1;
                }
            }
        });
        pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                // onPay must have been set on the builder, or this call throws.
                onPay.onPay(payStyle);
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout from the constructor goes into a new Dialog; setCanceledOnTouchOutside lets a
        // tap outside close it.
        dialog = new Dialog(getActivity(), R.style.message_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // As in ShareDialog, a y offset of the full display height places the window at the bottom
        // edge.
        wl.y = mContext.getResources().getDisplayMetrics().heightPixels;

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }


    /**
     * build reads the builder's fields once, so changes made to the builder afterwards do not
     * reach the dialog.
     */
    public static class Buider {
        private String money;
        private String title;
        private OnPay onPay;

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

        public ShopPayDialog build(Context context) {
            return new ShopPayDialog(context, this);
        }
    }

    public interface OnPay {
        /**
         *
         * @param paystyle 支付方式 1 - 微信支付 2 - 支付宝支付
         */
        void onPay(int paystyle);
    }
}
