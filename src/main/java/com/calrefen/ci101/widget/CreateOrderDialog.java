/*
 * Shows a bottom purchase sheet for one product. The nested Buider collects the title, prices,
 * icon, size list, button text and pay listener, and build passes them to the constructor, which
 * inflates the layout at once. onCreateDialog puts that view in a bottom-anchored dialog, and
 * onCreateView fills it through initView. State lives in pos, the selected size index, and in the
 * quantity text of num, which the plus and minus buttons parse and rewrite; picking a size resets
 * the quantity to 1. The buy button reports pos and the quantity to OnPay and leaves closing to
 * the caller.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.shop.bean.Size;
import com.calrefen.ci101.util.Tools;

import java.util.List;

public class CreateOrderDialog extends DialogFragment {
    private Context mContext;
    private View view;
    private ImageView goodsPic;
    private ImageView close;
    private FlexboxLayout lable;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView titleView;
    private TextView buy;
    private TextView subtract;
    private TextView num;
    private TextView add;
    private Dialog dialog;

    private String price;
    private String oldPrice;
    private String title;
    private int type;
    private String icon;
    private List<Size> list;

    private String btText;

    /**
     * Index into list of the selected size; it starts at 0, so the first chip is selected when the
     * sheet opens.
     */
    private int pos = 0;
    private OnPay onPay;
    private RequestManager glide;


    /**
     * Used by the system to rebuild a shown dialog after the activity is recreated. The builder's
     * data is gone then, so onCreate closes it.
     */
    public CreateOrderDialog() {
    }

    public CreateOrderDialog(Context con, Buider buider) {
        title = buider.title;
        oldPrice = buider.oldPrice;
        price = buider.price;
        icon = buider.icon;
        onPay = buider.onPay;
        list = buider.list;
        type = buider.type;
        btText = buider.btText;
        mContext = con;
        view = LayoutInflater.from(mContext).inflate(R.layout.buy_dialog, null);
        glide = Glide.with(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is skipped after a rebuild, where onCreate has already dismissed the fragment.
        if (view != null) {
            initView();
        }
        // The base onCreateView returns no view of its own, so the content shown is the view that
        // onCreateDialog already put in the dialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            // Turning off dialog mode keeps onCreateDialog from building a dialog around the null
            // view.
            setShowsDialog(false);
            dismiss();
        }

    }

    private void initView() {
        close = (ImageView) view.findViewById(R.id.close);
        goodsPic = (ImageView) view.findViewById(R.id.goodsPic);
        priceView = (TextView) view.findViewById(R.id.price);
        oldPriceView = (TextView) view.findViewById(R.id.oldprice);
        titleView = (TextView) view.findViewById(R.id.title);
        lable = (FlexboxLayout) view.findViewById(R.id.lable);
        subtract = (TextView) view.findViewById(R.id.subtract);
        num = (TextView) view.findViewById(R.id.num);
        add = (TextView) view.findViewById(R.id.add);
        buy = (TextView) view.findViewById(R.id.buy);
        // setFlags replaces the paint's flags with strike-through alone.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (!TextUtils.isEmpty(btText))
            buy.setText(btText);
        goodsPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                // Passes the selected size's image as the only entry of both the full and the
                // small image arrays.
                String[] mImgs = new String[]{
                        list.get(pos).address,
                };
                intent.putExtra("imgs", mImgs);
                intent.putExtra("miniimgs", mImgs);
                startActivity(intent);

            }
        });
        // Needs a non-null size list; an empty list simply yields no chips.
        for (int i = 0; i < list.size(); i++) {
            final Size size = list.get(i);
            final TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resets the chip at the old pos to gray before marking the tapped one red, so
                    // only one chip is highlighted.
                    TextView textView1 = (TextView) lable.getChildAt(pos);
                    textView1.setBackgroundResource(R.drawable.gray_15dp);
                    textView1.setTextColor(getResources().getColor(R.color.color_999999));
                    v.setBackgroundResource(R.drawable.red_15dp);
                    // textView is the same view as v, captured from the loop.
                    textView.setTextColor(Color.WHITE);
                    pos = finalI;
                    // Shows the new size's prices and picture and resets the quantity to 1, so a
                    // count from the old size is not carried over.
                    changeImg();

                }
            });
            // Only the chip at the initial pos starts highlighted.
            if (pos == i) {
                textView.setBackgroundResource(R.drawable.red_15dp);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_999999));
                textView.setBackgroundResource(R.drawable.gray_15dp);
            }
            textView.setPadding(Tools.dip2px(12), 0, Tools.dip2px(12), 0);
            // Chips wrap inside the flexbox at 32dp high, with gaps of 10dp on the right and 12dp
            // below.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, Tools.dip2px(32));
            layoutParams.setMargins(0, 0, Tools.dip2px(10), Tools.dip2px(12));
            textView.setText(size.spec);
            textView.setLayoutParams(layoutParams);
            lable.addView(textView);
        }
        titleView.setText(title);
        // With a non-empty size list, changeImg below overwrites these prices with the first
        // size's values, shown without the ￥ sign.
        priceView.setText("￥" + price);
        oldPriceView.setText("￥" + oldPrice);
        glide.load(icon).apply(new RequestOptions().override(Tools.dip2px(63), Tools.dip2px(63)).error(R.drawable.my_icon_user)).into(goodsPic);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity exists only as the text of num, so each tap parses it back.
                int n = Integer.parseInt(num.getText().toString());
                // Floors at 1. From 3 a tap shows 2; at 1 it stays 1 and grays the minus sign. The
                // gray is visual only, and the button still responds.
                if (n <= 1) {
                    num.setText("1");
                    subtract.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    num.setText("" + (n - 1));
                }
                // Any minus tap leaves room to add again, so the plus sign returns to dark.
                add.setTextColor(getResources().getColor(R.color.c333333));
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int n = Integer.parseInt(num.getText().toString());
                // Caps at the selected size's stock. With stock 2, taps go from 1 to 2, then stay
                // at 2 and gray the plus sign.
                if (n >= list.get(pos).stock) {
                    num.setText(n + "");
                    add.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    num.setText((n + 1) + "");
                }
                subtract.setTextColor(getResources().getColor(R.color.c333333));
            }
        });
        // Applies the initially selected size over the builder's price and icon.
        changeImg();
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = num.getText().toString();
                // The quantity is passed as the displayed text, not as a parsed number.
                onPay.onPay(pos, s);

            }
        });
    }

    private void changeImg() {
        // Returns with nothing changed when there are no sizes, which keeps the builder's values
        // on screen.
        if (list.size() <= 0 || list.size() < pos) {
            return;
        }
        Size size = list.get(pos);

        priceView.setText(size.price + "");
        oldPriceView.setText(size.oriprice + "");
        glide.load(size.address).apply(new RequestOptions().error(R.drawable.my_icon_user).override(Tools.dip2px(63), Tools.dip2px(63))).into(goodsPic);
        add.setTextColor(getResources().getColor(R.color.c333333));
        num.setText("1");
        // The quantity starts at its floor of 1, so minus starts gray and plus starts dark.
        subtract.setTextColor(getResources().getColor(R.color.color_999999));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.message_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 请求设置无标题
        // The view inflated in the constructor becomes the dialog content; it is the same view
        // that initView fills.
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); // 设置点击外部隐藏对话框
        Window window = dialog.getWindow(); // 得到对话框的窗口．
        window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0; // 设置x坐标
        // Setting y to the full screen height in pixels pushes the window toward the bottom edge.
        wl.y = mContext.getResources().getDisplayMetrics().heightPixels; // 设置y坐标
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置对话框的宽度为屏幕宽度．
        wl.height = Tools.dip2px(408); // 设置对话框的高度为408dp．
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public interface OnPay {
        void onPay(int selectPos, String num);
    }

    /**
     * Collects the sheet's inputs. build needs a Context for inflating and for Glide, and setList
     * must be called because initView iterates the list.
     */
    static public class Buider {

        private String price;
        private String oldPrice;
        private String title;
        private int type;
        private String icon;
        private OnPay onPay;
        private List<Size> list;
        private String btText;

        public Buider() {
        }


        public Buider setPrice(String price) {
            this.price = price;
            return this;
        }

        public Buider setOldPrice(String oldPrice) {
            this.oldPrice = oldPrice;
            return this;
        }

        public Buider setTitle(String title) {
            this.title = title;
            return this;
        }

        public Buider setTitle(int type) {
            this.type = type;
            return this;
        }

        public Buider setListener(OnPay onPay) {
            this.onPay = onPay;
            return this;
        }

        public Buider setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Buider setList(List<Size> list) {
            this.list = list;
            return this;
        }

        public CreateOrderDialog build(Context context) {
            return new CreateOrderDialog(context, this);
        }

        public Buider setBtonText(String btText) {
            this.btText = btText;
            return this;
        }
    }
}
