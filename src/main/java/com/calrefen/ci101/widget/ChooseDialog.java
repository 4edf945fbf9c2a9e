/*
 * Builds a bottom sheet of option buttons in code from a list of ChooseOption, under a cancel
 * button that comes from the inflated layout. The constructor builds every button at once, so the
 * list must hold at least one entry. showDialog then sets the content, window position and
 * animation, and shows the sheet. Option taps go to the onItemClick listener and leave the sheet
 * open. Cancel calls onCancle and then dismisses. A listener must be set, through the constructor
 * or setListener, before the user taps anything.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.util.Tools;

import java.util.List;

/**
 * 选择Dilaog
 *
 */

public class ChooseDialog extends Dialog {

    private Context mContext;
    private LinearLayout rootView;
    private LinearLayout view;
    /**
     * Top and bottom buttons read their option from this list when tapped, while middle buttons
     * keep the option they were built with.
     */
    private List<ChooseOption> list;
    private Button cancleButton;
    onItemClick onItemClick;

    public void setListener(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public ChooseDialog(Context context, List<ChooseOption> list) {
        this(context, list, null);
    }

    public ChooseDialog(Context context, List<ChooseOption> list, onItemClick onItemClick) {
        super(context, R.style.transparentFrameWindowStyle);
        mContext = context;
        this.list = list;
        this.onItemClick = onItemClick;
        // Content container and cancel button come from the inflated layout; only the option
        // buttons are added in code.
        rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.photo_choose_dialog, null);
        view = (LinearLayout) rootView.findViewById(R.id.content);
        cancleButton = (Button) rootView.findViewById(R.id.dialog_back);
        initView();
    }

    /**
     * Picks button shapes by list size. One option gives a single standalone button. Two give a
     * top and a bottom button. Four give a top button (index 0), middle buttons for 1 and 2, and a
     * bottom button (index 3).
     */
    private void initView() {
        if (list.size() == 1) {
            createSingle();
            createCancle();
            // A single option has no top or bottom shape, so the middle and bottom passes are
            // skipped.
            return;
        } else {
            createTop();
        }
        //如果条目不少于3
        if (list.size() >= 3) {
            // Starts at 1 and stops before the last index, because the first and last entries
            // already get the top and bottom buttons.
            for (int i = 1; i < list.size() - 1; i++) {
                createMiddle(list.get(i));
            }
        }
        createButtom();

        createCancle();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void createSingle() {
        Button button = new Button(mContext);
        button.setBackgroundResource(R.drawable.dialog_button);
        // Unlike the stacked buttons, the lone button uses tab_color text and the dialog_button
        // background.
        button.setTextColor(mContext.getResources().getColor(R.color.tab_color));
        button.setTextSize(18);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(52));
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(list.get(0));
            }
        });

        button.setText(list.get(0).cb_name);
        view.addView(button);


    }

    private void createTop() {
        Button button = new Button(mContext);
        button.setBackgroundResource(R.drawable.dialog_top);
        button.setTextColor(Color.BLACK);
        button.setTextSize(18);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(52));
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(list.get(0));
            }
        });

        button.setText(list.get(0).cb_name);
        // A 0.5dp divider follows the top button. Middle buttons add their own divider after
        // themselves and the bottom button adds none, so lines fall only between buttons.
        View view = getLine();

        this.view.addView(button);
        this.view.addView(view);


    }


    /**
     * Returns a new full-width divider on each call, since one view can have only one parent.
     */
    private View getLine() {
        View view = new View(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, .5f));
        view.setBackgroundColor(mContext.getResources().getColor(R.color.line));
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void createButtom() {
        Button button = new Button(mContext);
        button.setTextColor(Color.BLACK);

        button.setTextSize(18);
        button.setBackgroundResource(R.drawable.dialog_buttom);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(52));
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(list.get(list.size() - 1));
            }
        });
        button.setText(list.get(list.size() - 1).cb_name);
        this.view.addView(button);
    }

    private void createMiddle(final ChooseOption chooseOption) {
        Button button = new Button(mContext);
        button.setTextColor(Color.BLACK);
        button.setTextSize(18);
        button.setBackgroundResource(R.drawable.dialog_middle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(52));
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(chooseOption);
            }
        });
        button.setText(chooseOption.cb_name);


        this.view.addView(button);
        View view = getLine();
        this.view.addView(view);

    }

    private void createCancle() {
        // The listener goes on the layout's own button, so its look comes from the layout and only
        // its text is set here.
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancle runs before dismiss, so the listener sees the dialog still showing.
                onItemClick.onCancle();
                dismiss();
            }
        });
        // The label is prefixed with a no-break space.
        cancleButton.setText("\u00a0取消");
    }

    public interface onItemClick {
        void onClick(ChooseOption chooseOption);

        void onCancle();
    }

    public void showDialog() {

        // Content is attached here and not in the constructor, so showDialog, not a bare show(),
        // brings up the built sheet.
        setContentView(rootView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = getWindow(); // 得到对话框的窗口．
        window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0; // 设置x坐标
        // Setting y to the full screen height in pixels pushes the window toward the bottom edge;
        // width spans the screen and height wraps the buttons.
        wl.y = mContext.getResources().getDisplayMetrics().heightPixels; // 设置y坐标
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置对话框的宽度为屏幕宽度．
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置对话框的高度自适应．
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(true);
        show();
    }

}
