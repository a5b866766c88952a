/*
 * Builds a toolbar from one layout holding a back button, a title, right-hand text and image, and
 * a divider. All three constructors call init, which binds the views and makes the back button
 * finish the host Activity. When XML attributes are present, init also applies the title text and
 * size, the right text's text, color, size and visibility, the right image, and the divider's
 * color and height. A toolbar created in code without attributes keeps whatever the layout
 * defines.
 */
package com.rallefen.petition.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xylink.sdk.sample.R;

public class CustomToolBar extends LinearLayout {
    private Context context;

    private ImageView backButton; // 返回按钮
    private TextView titleView; // 标题
    private TextView rightText; // 右侧文字
    private ImageView rightImage; // 图片右侧图标
    private View divider; // 分割线

    private OnRightClickListener rightClickListener;

    public CustomToolBar(Context context) {
        super(context);
        this.context = context;
        // No attributes here, so init skips all styling.
        init(context, null, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout, so findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_common_toolbar, this);

        backButton = findViewById(R.id.tv_back);
        titleView = findViewById(R.id.tv_title);
        rightText = findViewById(R.id.tv_right);
        rightImage = findViewById(R.id.iv_right);
        divider = findViewById(R.id.line);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is the back button's own, R.id.tv_back, so a tap always reaches the
                // finish case.
                int id = backButton.getId();

                switch (id) {
                    // The context must be an Activity, or the cast throws on the tap.
                    case R.id.tv_back:
                        ((Activity) CustomToolBar.this.context).finish();
                        break;

                    default:
                        break;
                }
            }
        });

        if (attrs != null) {
            // 获取自定义属性的值
            TypedArray ta = context.obtainStyledAttributes(attrs, com.rallefen.videopetition.R.styleable.CustomToolBar);

            String titleText = ta.getString(com.rallefen.videopetition.R.styleable.CustomToolBar_titleText);

            // getDimension returns pixels and the size is applied with COMPLEX_UNIT_PX, so the
            // default of 30 means 30 px. titleSize also feeds the right text size below: when set,
            // both texts share one size; when unset, they get 30 and 16.
            float titleSize = ta.getDimension(com.rallefen.videopetition.R.styleable.CustomToolBar_titleSize, 30); // 标题文字大小
            ta.getResourceId(com.rallefen.videopetition.R.styleable.CustomToolBar_backIcon, 0); // 该属性读取后未使用
            int rightImageId = ta.getResourceId(com.rallefen.videopetition.R.styleable.CustomToolBar_rightImage, 0); // 右侧图标资源
            // The value goes straight into setVisibility, so the attribute must hold a View
            // constant: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE. The default 0 shows the text.
            int rightTextVisibility = ta.getInteger(com.rallefen.videopetition.R.styleable.CustomToolBar_rightTextVisibility, 0); // 右侧文字是否可见
            String rightText = ta.getString(com.rallefen.videopetition.R.styleable.CustomToolBar_rightText); // 右侧文字
            // Defaults to black when the attribute is absent.
            int rightTextColor = ta.getColor(com.rallefen.videopetition.R.styleable.CustomToolBar_rightTextColor, Color.BLACK); // 右侧文字颜色
            float rightTextSize = ta.getDimension(com.rallefen.videopetition.R.styleable.CustomToolBar_titleSize, 16);
            // The divider defaults to 1 px high and transparent.
            float dividerHeight = ta.getDimension(com.rallefen.videopetition.R.styleable.CustomToolBar_dividerHeight, 1); // 分割线高度
            int dividerColor = ta.getColor(com.rallefen.videopetition.R.styleable.CustomToolBar_dividerColor, Color.TRANSPARENT); // 分割线颜色

            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            this.rightText.setText(rightText);
            this.rightText.setTextColor(rightTextColor);
            this.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            // A resource id of 0, the default, leaves the image empty.
            rightImage.setImageResource(rightImageId);
            this.rightText.setVisibility(rightTextVisibility);

            divider.setBackgroundColor(dividerColor);
            ViewGroup.LayoutParams dividerLayoutParams = divider.getLayoutParams();
            // The cast truncates the height; for example, 2.5 px becomes 2.
            dividerLayoutParams.height = (int) dividerHeight;
            divider.setLayoutParams(dividerLayoutParams);
            // Called after all reads, since a TypedArray must not be used once it is recycled.
            ta.recycle();
        }
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }

    public interface OnRightClickListener {

    }
}
