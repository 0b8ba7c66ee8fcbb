/*
 * Builds a centered white card in code, holding a title, a body text, a confirm button and an
 * optional cancel button, with every size a fraction of the card width. The constructor runs
 * _init, which builds the card and its two corner images. _init then calls getBodyLayout, which
 * builds the content column and stores the title, body and button views in fields. Subclasses then
 * assign the protected text fields and call refresh to push them into those views. Click handlers
 * go onto the button containers through the two setters. autoSplitText breaks text into lines by
 * measured glyph width.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;

/**
 * 用户协议、隐私政策页面的基本内容
 */
public class UserBaseLayout extends RelativeLayout {

    /**
     * Set only by refresh; it stays empty until then because getBodyLayout never gives it text.
     */
    private TextView notice;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private TextView title;
    /**
     * Both sizes are computed in _init before getBodyLayout runs, and getBodyLayout reads them, so
     * that order must hold.
     */
    private float textSizeL;
    private float textSizeM;
    /**
     * cancelButton and cancelTextView stay null when hasCancel is false, and refresh and
     * setCancelListener rely on their null checks for that case.
     */
    private RelativeLayout cancelButton;
    private RelativeLayout confirmButton;
    /**
     * Subclasses assign these fields and then call refresh. Assigning a field alone changes
     * nothing on screen, and the title shows this placeholder until refresh runs.
     */
    protected String titleText = "test123123";
    protected SpannableString body = new SpannableString("");
    protected String cancelText = "";
    protected String confirmText = "";
    protected boolean hasCancel = false;
    private FrameLayout bgView;

    /**
     * 构造函数,初始化基本页面信息
     * @param context 上下文
     * @param hasCancel 是否需要取消按钮
     */
    public UserBaseLayout(Context context, boolean hasCancel) {
        super(context);
        // Must be assigned before _init, because getBodyLayout reads it to decide whether to build
        // the cancel button.
        this.hasCancel = hasCancel;
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Runs inside the constructor, so subclass field initializers have not run yet. Values
        // they set reach the views only through refresh.
        this._init(context);
    }

    private void _init(Context context) {
        // 全屏背景
        // background
        // --白色背景
        // --background white
        bgView = new FrameLayout(context);
        // The card width is Util.getWidth for a factor of 0.4952. The height wraps the content,
        // and the card is centered in this layout.
        RelativeLayout.LayoutParams bgViewLayout = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.4952), ViewGroup.LayoutParams.WRAP_CONTENT);
        bgViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(bgViewLayout);
        //获取不同尺寸的字体大小
        textSizeL = Util.px2sp(context, (float) (bgView.getLayoutParams().width * 0.04));
        textSizeM = Util.px2sp(context, (float) (bgView.getLayoutParams().width * 0.035));

        // The white background's radius is 0.024 of the card width, which is 12 px for a 500 px
        // card.
        bgView.setBackground(Util.getButtonImg((int) (bgViewLayout.width * 0.024), "#FFFFFF"));

        // 背景图顶
        // --top block
        ImageView bgTop = new ImageView(context);
        // For a 500 px card, the top image is 350 x 63 px and pinned top-left. It gets a 40 px
        // radius in the first corner argument and zero in the other three.
        bgTop.setImageBitmap(Util.getRoundedCornerBitmap(context, Res.draw.HG_USER_PROTOCOL_BG_TOP,
                (int) (bgViewLayout.width * 0.08), 0, 0, 0));
        FrameLayout.LayoutParams bgTopLp = new FrameLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.7), (int) (bgView.getLayoutParams().width * 0.126));
        bgTopLp.gravity = Gravity.TOP | Gravity.LEFT;
        bgTop.setLayoutParams(bgTopLp);
        bgView.addView(bgTop);
        // background image bottom
        // 背景图底
        // --bottom block
        ImageView bgBottom = new ImageView(context);
        // For a 500 px card, the bottom image is 350 x 125 px and pinned bottom-end. Its radius
        // goes in the third corner argument.
        bgBottom.setImageBitmap(Util.getRoundedCornerBitmap(context, Res.draw.HG_USER_PROTOCOL_BG_BOTTOM,
                0, 0, (int) (bgViewLayout.width * 0.08), 0));
        FrameLayout.LayoutParams bgBottomLp = new FrameLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.7), (int) (bgView.getLayoutParams().width * 0.25));
        bgBottomLp.gravity = Gravity.BOTTOM | Gravity.END;
        bgBottom.setLayoutParams(bgBottomLp);
        bgView.addView(bgBottom);

        // 中间四个控件
        // --4 controls
        bgView.addView(getBodyLayout(context, bgView));
        this.addView(bgView);
    }

    /**
     * 获取中间四个控件整体区域
     * @param context 上下文
     * @param bgView Frame布局
     * @return 线性布局
     */
    private LinearLayout getBodyLayout(Context context, FrameLayout bgView) {
        // Besides returning the column, this fills the title, notice and button fields as a side
        // effect. It also reads textSizeL, textSizeM and hasCancel, so those must be set first.
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        bodyView.setGravity(Gravity.CENTER);
        // The column is 0.885 of the card width, which is 442 px for a 500 px card, and it is
        // centered.
        FrameLayout.LayoutParams bodyViewLayout = new FrameLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyViewLayout.gravity = Gravity.CENTER;
        bodyView.setLayoutParams(bodyViewLayout);

        // 协议title
        // --title
        title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(Color.parseColor("#000000"));
        title.setTextSize(textSizeL);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);

        bodyView.addView(title);

        // 设置分离块
        // --divider
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize(0, (int) (bgView.getLayoutParams().width * 0.0574));
        bodyView.setDividerDrawable(drawable);
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END);

        // 上分离块
        // --top block
        ImageView topBlockView = new ImageView(context);
        topBlockView.setBackgroundColor(Color.TRANSPARENT);
        topBlockView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (bgView.getLayoutParams().width * 0.0287)));
        bodyView.addView(topBlockView);

        // 协议内容
        // --content
        notice = new TextView(context);
        notice.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), ViewGroup.LayoutParams.WRAP_CONTENT));
        notice.setTextColor(Color.parseColor("#4D4D4D"));
        notice.setTextSize(textSizeM);
        notice.setGravity(Gravity.START);
        // Line spacing is 1.5 times the normal line height, with nothing added.
        notice.setLineSpacing(0, 1.5f);
        bodyView.addView(notice);

        // 下分离块
        // --bottom block
        ImageView bottomBlockView = new ImageView(context);
        bottomBlockView.setBackgroundColor(Color.TRANSPARENT);
        bottomBlockView.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), (int) (bgView.getLayoutParams().width * 0.0382)));
        bodyView.addView(bottomBlockView);

        // 选择按钮
        // --buttons
        RelativeLayout buttonLayout = new RelativeLayout(context);
        // Reuses the column's params object, so the button row gets the same 0.885 width.
        buttonLayout.setLayoutParams(bodyViewLayout);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.TRANSPARENT);
        buttonDrawable.setSize((int) (bgView.getLayoutParams().width * 0.034), 0);
        if (hasCancel) {
            cancelButton = new RelativeLayout(context);
            // Each button is 0.423 x 0.0945 of the width, which is 211 x 47 px at 500. Aligned to
            // start and end, the two buttons leave a gap of 0.039 of the width, about 19 px.
            RelativeLayout.LayoutParams cancelButtonLayout = new RelativeLayout.LayoutParams(
                    (int) (bgView.getLayoutParams().width * 0.423),
                    (int) (bgView.getLayoutParams().width * 0.0945)
            );
            cancelButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            cancelButton.setLayoutParams(cancelButtonLayout);
            cancelButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CANCEL);
            cancelTextView = new TextView(context);
            RelativeLayout.LayoutParams cancelTextViewLayout =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelTextViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            cancelTextView.setLayoutParams(cancelTextViewLayout);
            cancelTextView.setTextColor(Color.parseColor("#4D4D4D"));
            cancelTextView.setTextSize(textSizeM);
            cancelButton.addView(cancelTextView);
            buttonLayout.addView(cancelButton);
        }
        // The confirm button is always built and aligned to the end, so it stands alone on the
        // right when there is no cancel button.
        confirmButton = new RelativeLayout(context);
        RelativeLayout.LayoutParams confirmButtonLayout = new RelativeLayout.LayoutParams(
                (int) (bgView.getLayoutParams().width * 0.423),
                (int) (bgView.getLayoutParams().width * 0.0945)
        );
        confirmButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        confirmButton.setLayoutParams(confirmButtonLayout);
        confirmButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CONFIRM);
        confirmTextView = new TextView(context);
        RelativeLayout.LayoutParams confirmTextViewLayout =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmTextViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmTextView.setLayoutParams(confirmTextViewLayout);
        confirmTextView.setTextColor(Color.parseColor("#FFFFFF"));
        confirmTextView.setTextSize(textSizeM);
        confirmButton.addView(confirmTextView);
        buttonLayout.addView(confirmButton);

        bodyView.addView(buttonLayout);
        return bodyView;
    }

    /**
     * 刷新UI,将变量的值显示在TextView上
     */
    protected void refresh() {
        // The null checks let this run before the views exist. They also cover the missing cancel
        // label.
        if (title != null) {
            title.setText(titleText);
        }
        if (notice != null) {
            notice.setText(body);
            // LinkMovementMethod makes clickable spans in body respond to taps. It is reset on
            // every refresh together with the text.
            notice.setMovementMethod(new LinkMovementMethod());
        }
        if (cancelTextView != null) {
            cancelTextView.setText(cancelText);
        }
        if (confirmTextView != null) {
            confirmTextView.setText(confirmText);
        }
    }

    /**
     * 设置拒绝按钮监听
     * @param cancelListener 点击监听
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        // When the layout was built without a cancel button, the listener is silently dropped.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * 设置同意按钮监听
     * @param confirmListener 点击监听
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(confirmListener);
        }
    }

    public FrameLayout getBgView() {
        return bgView;
    }

    /**
     * 手动为超出TextView的协议内容换行
     * @param tv 内容展示控件
     * @return 处理后的内容
     */
    private CharSequence autoSplitText(TextView tv) {
        // Measures each glyph with the TextView's own Paint against its inner width, and inserts
        // line breaks where the width would be exceeded. Styled text keeps its spans; plain text
        // is rebuilt.
        CharSequence charSequence = tv.getText();
        final String rawText = tv.getText().toString();
        final Paint tvPaint = tv.getPaint();
        // This subtracts the left and right padding from the view width. The view width is zero
        // until the view has been laid out.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // Carriage returns are removed so that only "\n" separates the source lines.
        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                sbNewText.append(rawTextLine);
            } else {
                // Worked example with an inner width of 100 and every glyph measuring 30: "abcd"
                // sums to 30, 60 and 90, so "abc" is kept. At "d" the sum reaches 120, so a break
                // is appended and the sum reset.
                float lineWidth = 0;

                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back means the loop's ++cnt measures the same glyph again on
                        // the fresh line, so "d" starts the new line and the example gives
                        // "abc\nd".
                        --cnt;
                    }
                }
            }

            // Every source line, split or not, is closed with a newline here.
            sbNewText.append("\n");
        }
        // Drops the final newline added above when the source text did not end with one.
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        if (charSequence instanceof Spanned) {
            // Breaks are inserted into a copy of the styled text instead of using sbNewText, so
            // the spans stay attached.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
            charSequence = spannableStringBuilder;
            if (sbNewText.toString().contains("\n")) {
                String[] split = sbNewText.toString().split("\n");
                int tempIndex = 0;
                for (int i = 0; i < split.length; i++) {
                    // Only the first split.length - 3 segments get a break inserted after them.
                    // The running index adds each segment's length plus its index i.
                    if(i < split.length - 3) {
                        String s = split[i];
                        tempIndex = tempIndex + s.length() + i;
                        spannableStringBuilder.insert(tempIndex, "\n");
                    }
                }
            }
        } else {
            // Plain text is returned as the rebuilt builder itself.
            charSequence = sbNewText;
        }
        return charSequence;
    }

}
